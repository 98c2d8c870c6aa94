/*
 * Shows a list of choices taken from the sense_types string array and hands the chosen position
 * back to the calling screen. Each row is tagged with its index; a click puts that index in the
 * "index" extra with RESULT_OK and finishes, while the back image finishes without setting a
 * result.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class SenseTypeActivity extends BaseActivity {
    private String[] mSenseResStr;
    /**
     * Six row ids and six text ids, matched by position; the string array must have at most six
     * entries, or the loop below runs past the end of these arrays.
     */
    private static final int LAYOUTRES[] = {R.id.sense_layout1, R.id.sense_layout2,
            R.id.sense_layout3, R.id.sense_layout4, R.id.sense_layout5, R.id.sense_layout6};
    private static final int TEXTRES[] = {R.id.sense_text1, R.id.sense_text2, R.id.sense_text3,
            R.id.sense_text4, R.id.sense_text5, R.id.sense_text6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sense_type);
        mSenseResStr = getResources().getStringArray(R.array.sense_types);
        int count = mSenseResStr.length;
        for (int i = 0; i < count; i++) {
            View layout = findViewById(LAYOUTRES[i]);
            // The tag is read back on click to know which row was chosen: the third row carries
            // tag 2, so clicking it returns "index" 2.
            layout.setTag(i);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    Intent intent = new Intent();
                    intent.putExtra("index", index);
                    setResult(RESULT_OK, intent);
                    exit();
                }
            });
            TextView text = (TextView) findViewById(TEXTRES[i]);
            text.setText(mSenseResStr[i]);
        }
        TextView title = (TextView) this.findViewById(R.id.title_center);
        title.setText(R.string.remote_detect_time);

        ImageView btnBack = (ImageView) this.findViewById(R.id.title_left_image);
        btnBack.setBackgroundResource(R.drawable.title_btn_back);
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no "index" extra.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void exit() {
        finish();
    }
}
