/*
 * Shows a dialog without a window title that has a text body and can also show its own title, a
 * never-remind checkbox, and either one OK button or an OK/Cancel pair. The constructor builds the
 * views at once, so initUI sees only the field defaults, and each later setter both stores its
 * value and applies it to the live view. Button presses report to the PasswordDialogOnBtnClick
 * callback, if one is set, and then dismiss the dialog.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HintDialog extends Dialog{
	private TextView title,content;
	private TextView okBtn,okBtnTwo,cancelBtnTwo;
	/**
	 * -1 keeps the layout's own cancel text.
	 */
	private int cancelRes = -1;
	/**
	 * -1 means no title is shown.
	 */
	private int titleRes = -1;
	private String contentString = null;
	private CheckBox neverRemind;
	/**
	 * true shows the single OK button, false shows the two-button row.
	 */
	private boolean isOnBtn = true;
	private PasswordDialogOnBtnClick callback;
	private LinearLayout neverRemindLayout;
	private LinearLayout twoBtnLayout;
    public HintDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hint_dialog_layout);
        initUI();
    }
    
    public void setCallback(PasswordDialogOnBtnClick callback){
    	this.callback = callback;
    }
    
    private void initUI() {
    	title = (TextView) findViewById(R.id.title);
    	content = (TextView) findViewById(R.id.content);
    	okBtn = (TextView) findViewById(R.id.okBtn);
    	// Makes links in the body text clickable.
    	content.setMovementMethod(LinkMovementMethod.getInstance());
    	// At construction the fields still hold their defaults, so the title starts hidden and the
    	// single button starts shown.
    	if(titleRes == -1){
    		title.setVisibility(View.GONE);
    	} else {
    		title.setText(titleRes);
    		title.setVisibility(View.VISIBLE);
    	}
    	if(contentString != null){
    		content.setText(contentString);
    	}
    	neverRemindLayout = (LinearLayout) findViewById(R.id.never_remind_layout);
    	neverRemind = (CheckBox) findViewById(R.id.never_remind);
    	twoBtnLayout = (LinearLayout) findViewById(R.id.twoBtnLayout);
    	okBtnTwo = (TextView) findViewById(R.id.okBtn_two);
    	cancelBtnTwo = (TextView) findViewById(R.id.cancelBtn_two);
    	if(isOnBtn){
    		twoBtnLayout.setVisibility(View.GONE);
    		okBtn.setVisibility(View.VISIBLE);
    	} else {
    		twoBtnLayout.setVisibility(View.VISIBLE);
    		okBtn.setVisibility(View.GONE);
    	}
    	if(cancelRes != -1){
    		cancelBtnTwo.setText(cancelRes);
    	}
    	okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, for either OK button.
				if(callback != null){
					callback.DialogOkClick();
				}
				dismiss();
			}
		});
    	okBtnTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.DialogOkClick();
				}
				dismiss();
			}
		});
    	cancelBtnTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.DialogCancelClick();
				}
				dismiss();
			}
		});
    }
    
    public void setOkString(int okRes){
    	// Ids of zero or below are skipped; the id is not stored, only set on both OK buttons.
    	if(okRes > 0){
    		if(okBtn != null) {
    			okBtn.setText(okRes);
    		}
    		if(okBtnTwo != null) {
    			okBtnTwo.setText(okRes);
    		}
		} 
    }
    
    /**
     * Ids of zero or below are ignored, as in setOkString.
     */
    public void setCancelString(int cancelRes){
    	if(cancelRes > 0){
    		this.cancelRes = cancelRes;
    		if(cancelBtnTwo != null) {
    			cancelBtnTwo.setText(cancelRes);
    		}
    	} 
    }
    
    public void setContent(String text){
    	this.contentString = text;
    	if(content != null){
    		content.setText(text);
    	}
    }
    
    /**
     * 设置标题
     * */
    public void setTitle(int res){
    	// An id of zero or below keeps the earlier title id, and the title view is made visible
    	// either way.
    	if(res > 0){
    		this.titleRes = res;
    	}
    	if(title != null){
    		title.setText(titleRes);
    		title.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * 设置标题的是否隐藏
     * */
    public void setTitleVisibility(int visibility){
    	if(title != null){
    		title.setVisibility(visibility);
    	}
    }
    /**
     * 按钮的显示和隐藏
     * */
    public void setCancelBtnVisable(boolean visivable){
    	// isOnBtn is kept as the inverse so it matches the visibility set below.
    	isOnBtn = !visivable;
    	if(visivable){
			if(twoBtnLayout != null) {
	    		twoBtnLayout.setVisibility(View.VISIBLE);
			}
			if(okBtn != null) {
				okBtn.setVisibility(View.GONE);
			}
    	} else {
			if(twoBtnLayout != null) {
	    		twoBtnLayout.setVisibility(View.GONE);
			}
			if(okBtn != null) {
				okBtn.setVisibility(View.VISIBLE);
			}
    	}
    }
    
    /**
     * 勾选框
     * */
    public void setCheckVisable(int visable){
    	if(neverRemindLayout != null) {
    		neverRemindLayout.setVisibility(visable);
		}
    }
    
    public boolean getCheckBoxState(){
    	// Returns false when the checkbox view was not found.
    	return neverRemind != null ? neverRemind.isChecked() : false;
    }
    
    /**
     * Sets the text on the view directly and leaves contentString unchanged.
     */
    public void setContent(int id){
    	content.setText(id);
    }
    
    /**
     * OK is reported from either OK button, cancel only from the two-button row's cancel button.
     */
    public interface PasswordDialogOnBtnClick{
    	public void DialogOkClick();
    	
    	public void DialogCancelClick();
    }
}
