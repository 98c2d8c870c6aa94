/*
 * Shows the alarm-management screen with a title bar and two rows, one opening the alarm message
 * list and one opening per-device push settings. onCreate reads an optional "isPushEvent"
 * argument, and onCreateView builds the UI through InitUI and initTitle. When that flag is set,
 * onCreateView immediately opens the message screen with the fragment's arguments. Both rows and
 * the title's left icon only start activities or open the main menu, and no state is kept besides
 * the flag and the cached activity.
 */
package com.mm.android.direct.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

public class PushFragment extends BaseFragment {
    private Activity mActivity;
    private View mEventListBtn;
    private View mPushConfigBtn;
    private boolean mIsPushEvent;

    /**
     * Caches the host activity for later intents and click handlers; with no arguments, or without
     * the key, the flag stays false and the view opens normally.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsPushEvent = bundle.getBoolean("isPushEvent", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_fragment_layout, container,false);
        InitUI(view);

        // The flag is only true when arguments exist, so getArguments() is non-null here; all of
        // them are forwarded so the message screen gets the push payload, once.
        if (mIsPushEvent) {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            intent.setClass(mActivity, PushMessageActivity.class);
            startActivity(intent);
            // Clearing the flag means a later onCreateView on this same instance, for example when
            // its view is rebuilt, shows the list without relaunching the message screen.
            mIsPushEvent = false;
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both rows use the same item layout with identical child ids, so each label and icon is
     * looked up inside its own row view; a lookup from the root would only ever reach whichever
     * row comes first.
     */
    private void InitUI(View view) {
        initTitle(view);

        mEventListBtn = view.findViewById(R.id.event_list);
        TextView eventTextView = (TextView) mEventListBtn.findViewById(R.id.device_item_desc);
        ImageView eventImageView = (ImageView) mEventListBtn.findViewById(R.id.device_icon);

        mPushConfigBtn = view.findViewById(R.id.push_config);
        TextView configTextView = (TextView) mPushConfigBtn.findViewById(R.id.device_item_desc);
        ImageView configImageView = (ImageView) mPushConfigBtn.findViewById(R.id.device_icon);

        eventTextView.setText(R.string.fun_event_list);
        eventImageView.setBackgroundResource(R.drawable.push_body_alarmmessage);

        configTextView.setText(R.string.fun_push_config);
        configImageView.setBackgroundResource(R.drawable.push_body_pushsetting);

        mEventListBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, PushMessageActivity.class);
                startActivity(intent);
                // The slide animation is applied right after startActivity so it replaces the
                // default transition for that launch; the settings row below uses the same pair.
                mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });

        mPushConfigBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, DevicePushActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });
    }

    /**
     * The title container id comes from the zxing capture view resources while its children use
     * this app's ids, so the inflated layout must contain both; the left icon is made visible here
     * and opens the main menu.
     */
    private void initTitle(View view) {
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(com.zxing.captureview.R.id.title);
        ImageView leftImage = (ImageView) relativeLayout.findViewById(R.id.title_left_image);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtility.showLeftMainMenu(PushFragment.this);
            }
        });

        TextView titleCenter= (TextView) relativeLayout.findViewById(R.id.title_center);
        titleCenter.setText(R.string.fun_alarm_manager);
    }
}
