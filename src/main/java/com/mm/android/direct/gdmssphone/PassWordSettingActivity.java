/*
 * Lets the user turn a launch password on or off and set or change it. The result is stored in the
 * "dss_password" shared preferences under "password" (null until first saved) and "isOpen" (1 on,
 * 0 off), which the splash screen reads at start. onCreate wires a toggle, an edit button and a
 * save button that show or hide the password table rows. Only the toggle and the save handler
 * write preferences, and turning protection on with no saved password only opens the table:
 * "isOpen" becomes 1 once a password is saved.
 */
package com.mm.android.direct.gdmssphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class PassWordSettingActivity extends BaseActivity {

    /**
     * Read once in onCreate; null means no password has ever been saved, which selects the
     * first-password path in both the toggle and the save handlers.
     */
    private String mPassword;
    private int mIsOpen = 0;
    /**
     * Kept as a field because the edit and toggle listeners, built earlier in onCreate, use it; it
     * is assigned before onCreate returns, so it is set by the time any click runs.
     */
    private Button mSaveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window for the soft keyboard so the password fields stay in view, and keeps
        // the keyboard hidden until a field is tapped.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.setContentView(R.layout.setting_layout_password);
        final ImageView title_left_image = (ImageView) this.findViewById(R.id.title_left_image);
        title_left_image.setBackgroundResource(R.drawable.title_btn_back);
        title_left_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the title back image always reports RESULT_OK, whether or not
                // anything was saved.
                PassWordSettingActivity.this.setResult(RESULT_OK, null);
                finish();
            }
        });
        TextView title = (TextView) this.findViewById(R.id.title_center);
        title.setText(R.string.local_cfg_pwd_protect);

        SharedPreferences preferences = getSharedPreferences("dss_password", MODE_PRIVATE);
        mPassword = preferences.getString("password", null);
        mIsOpen = preferences.getInt("isOpen", 0);
        final TableLayout tableLayout = (TableLayout) this.findViewById(R.id.password_confirm_table);
        final TableRow tableRow = (TableRow) this.findViewById(R.id.old_password_row);
        final TableRow newPsdRow = (TableRow) this.findViewById(R.id.new_password_row);
        final EditText oldText = (EditText) this.findViewById(R.id.old_password_edit);
        final EditText newText = (EditText) this.findViewById(R.id.new_password_edit);
        final EditText confirmText = (EditText) this.findViewById(R.id.password_confirm_edit);

        // Clears the mismatch error that the save handler puts on the confirm field once focus
        // leaves it.
        confirmText.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                //  hasFocus  true :获得焦点
                if (!hasFocus) {
                    confirmText.setError(null);
                }
            }
        });

        final Button passwordEditBtn = (Button) this.findViewById(R.id.edit_password);
        passwordEditBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The save button's visibility doubles as the open or closed state of the
                // change-password form: GONE means closed, so this click shows the old-password
                // row, the table and the save button; otherwise it hides all three.
                if (mSaveBtn.getVisibility() == android.view.View.GONE) {
                    tableRow.setVisibility(android.view.View.VISIBLE);
                    tableLayout.setVisibility(android.view.View.VISIBLE);
                    mSaveBtn.setVisibility(android.view.View.VISIBLE);

                } else {
                    tableRow.setVisibility(android.view.View.GONE);
                    tableLayout.setVisibility(android.view.View.GONE);
                    mSaveBtn.setVisibility(android.view.View.GONE);
                }
            }
        });
        final ImageView toggleBtn = (ImageView) this.findViewById(R.id.toggleButton1);
        // Restores the toggle from the stored flag; the edit button is only made visible here when
        // protection is on.
        if (mIsOpen == 0) {
            toggleBtn.setSelected(false);
        } else {
            toggleBtn.setSelected(true);
            passwordEditBtn.setVisibility(android.view.View.VISIBLE);
        }
        toggleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not selected means protection is currently off and is being turned on.
                if (!toggleBtn.isSelected()) {
                    // With no saved password the table and save button appear for a first password
                    // while the old-password row stays hidden, so the new-password row takes the
                    // first-item background. Nothing is written yet, so leaving without saving
                    // keeps "isOpen" at 0.
                    if (mPassword == null) {
                        tableLayout.setVisibility(android.view.View.VISIBLE);
                        mSaveBtn.setVisibility(android.view.View.VISIBLE);
                        newPsdRow.setBackgroundResource(R.drawable.table_first_item);
                    } else {
                        // With a password already saved, protection switches on at once by writing
                        // "isOpen" 1, and the edit button is shown so the user can change that
                        // password.
                        newPsdRow.setBackgroundResource(R.drawable.table_center_item);
                        passwordEditBtn.setVisibility(android.view.View.VISIBLE);
                        SharedPreferences preferences = getSharedPreferences("dss_password", MODE_PRIVATE);
                        Editor editor = preferences.edit();
                        editor.putInt("isOpen", 1);
                        editor.commit();
                    }

                    toggleBtn.setSelected(true);

                } else {
                    // Turning off hides the form and writes "isOpen" 0 but keeps the stored
                    // password, so switching on again later reuses it without asking for a new
                    // one.
                    passwordEditBtn.setVisibility(android.view.View.GONE);
                    tableLayout.setVisibility(android.view.View.GONE);
                    mSaveBtn.setVisibility(android.view.View.GONE);
                    SharedPreferences preferences = getSharedPreferences("dss_password", MODE_PRIVATE);
                    Editor editor = preferences.edit();
                    editor.putInt("isOpen", 0);
                    editor.commit();
                    toggleBtn.setSelected(false);
                }
            }
        });
        mSaveBtn = (Button) this.findViewById(R.id.password_save);
        mSaveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A first password only needs the new and confirm fields to match; two empty
                // fields count as matching.
                if (mPassword == null) {
                    if (!newText.getText().toString().equals(confirmText.getText().toString())) {
                        confirmText.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
                        confirmText.requestFocus();
                        return;
                    }
                } else {
                    // Changing a password first requires the old field to equal the stored one
                    // exactly, then the new and confirm fields to match; each failure marks its
                    // field with an error, focuses it and saves nothing.
                    if (!oldText.getText().toString().equals(mPassword)) {
                        oldText.requestFocus();
                        oldText.setError(getString(R.string.common_msg_pwd_modify_pwd_error));
                        return;
                    }

                    if (!newText.getText().toString().equals(confirmText.getText().toString())) {
                        confirmText.requestFocus();
                        confirmText.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
                        return;
                    }

                }

                SharedPreferences preferences = getSharedPreferences("dss_password", MODE_PRIVATE);
                Editor editor = preferences.edit();
                // The confirm text is stored, which equals the new text after the checks above;
                // saving also switches protection on.
                editor.putString("password", confirmText.getText().toString());
                editor.putInt("isOpen", 1);
                editor.commit();

                // The dialog can't be cancelled, so its confirm button is the only way out; it
                // returns RESULT_OK and finishes.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        PassWordSettingActivity.this);
                builder.setTitle(R.string.common_msg_title).setMessage(
                        R.string.common_msg_pwd_modify_success).setCancelable(false)
                        .setNegativeButton(R.string.common_confirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        PassWordSettingActivity.this.setResult(RESULT_OK, null);
                                        finish();
                                    }
                                }).show();
            }
        });
    }
}
