/*
 * Hosts the door-station screens in one activity: a title bar whose center text or arrow opens a
 * drop-down menu, and a content area where gotoFragment swaps in the preview (page 0), local-file
 * (page 1) or message-list (page 2) fragment. The start page comes from the launching intent, a
 * new intent returns to the preview, and menu taps pick pages. mCurrentFragment tracks the shown
 * page so the back key can ask it first through OnKeyDownListener, before an exit dialog offers to
 * log out and end the process. initUI must run before any page switch, because it binds the title
 * views that gotoFragment and the menu use.
 */
package com.mm.android.direct.door;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.door.eventmassage.DoorMessageFragment;
import com.mm.android.direct.door.localfile.DoorLocalFileTabFragment;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.buss.login.LoginModule;

public class DoorActivity extends BaseFragmentActivity {
	private TextView mCenterTile;
	private ImageView mTitleLeft;
	private ImageView mTitleImage;
	private PopupWindow mPopupWindow;
	public static DoorActivity instance = null;

	private Fragment mCurrentFragment;
	private ImageView mRightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static handle to the live activity; exit() and onDestroy reset it to null.
		instance = this;
		setContentView(R.layout.door_activity);
		initUI();
		// The extra defaults to true when absent, so a plain launch opens the preview; only an
		// explicit false opens the message list (page 2).
		boolean isVto = getIntent().getBooleanExtra("NoAnswerCall", true);
		Bundle bundle = getIntent().getExtras();
		if (isVto) {
			gotoFragment(0, bundle);
		} else {
			gotoFragment(2, bundle);
		}
	}

	@Override
	protected void onResume() {
		SharedPreferUtility.setInMemoryPosition(getApplicationContext(),
				"DOOR");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the handle only if it still points at this activity, since onCreate of a newer
		// DoorActivity overwrites it unconditionally and must not be wiped by an older one being
		// destroyed.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Bundle bundle = getIntent().getExtras();
		// A new intent replaces the stored one and shows the preview page whatever its
		// NoAnswerCall extra says, passing its extras as the fragment's arguments.
		gotoFragment(0, bundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bStopExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A page implementing OnKeyDownListener sees the back key first: if it returns false
			// the key is consumed here with no dialog, and if it returns true the exit
			// confirmation follows.
			if (mCurrentFragment != null
					&& mCurrentFragment instanceof OnKeyDownListener) {
				bStopExit = ((OnKeyDownListener) mCurrentFragment).onKeyDown(
						keyCode, event);
				if (!bStopExit) {
					return true;
				}
			}
			new AlertDialog.Builder(this)
					.setMessage(R.string.common_msg_exit_app)
					.setTitle(R.string.common_msg_title)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Lets the current page run its own teardown before the whole
									// app is shut down.
									if (mCurrentFragment != null
											&& mCurrentFragment instanceof CCTVMainActivity.OnExitListener) {
										((CCTVMainActivity.OnExitListener) mCurrentFragment)
												.onExit();
									}
									exit(true);
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).show();
			// The back key is consumed here whether or not the user confirms, so default back
			// handling never finishes this activity.
			bStopExit = true;
		} else {
			bStopExit = super.onKeyDown(keyCode, event);
		}
		return bStopExit;
	}

	/**
	 * Acts only when bLogout is true: it logs out every device session before the network SDK is
	 * cleaned up, finishes this and the main activity, then ends the process with System.exit, so
	 * no code after this call runs.
	 */
	private void exit(boolean bLogout) {
		if (bLogout) {
			LoginModule.instance().logOutAll();
			instance = null;
			INetSDK.Cleanup();
			finish();
			Activity activity = MyApplication.getInstance().getMainActivity();
			if (activity != null) {
				activity.finish();
			}
			System.exit(0);
		}
	}

	public interface OnKeyDownListener {
		boolean onKeyDown(int keyCode, KeyEvent event);
	}

	public void setCurFragment(Fragment fragment) {
		this.mCurrentFragment = fragment;
	}

	/**
	 * Builds a new fragment instance on each call; the preview page also hides the right title
	 * image, which the other pages leave as it was. Indexes outside 0–2 yield null.
	 */
	private BaseFragment getFragment(int index) {
		BaseFragment fragment = null;
		if (index == 0) {
			fragment = new DoorPreviewFragment();
			mRightView.setVisibility(View.INVISIBLE);
		} else if (index == 1) {
			fragment = new DoorLocalFileTabFragment();
		} else if (index == 2) {
			fragment = new DoorMessageFragment();
		}
		return fragment;
	}

	/**
	 * index is a page index (0–2). It selects both the fragment and the title
	 * text.
	 */
	public void gotoFragment(int index, Bundle bundle) {
		Fragment fragment = getFragment(index);
		// Pages opened from the drop-down menu pass null here, so they get no intent extras as
		// arguments.
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		switchFragment(fragment, R.id.content);
		setTitleText(index);
		// Remembered so that onKeyDown and the exit dialog address the page just shown.
		setCurFragment(fragment);
	}

	public void setTitleText(int index) {
		if (mTitleLeft != null) {
			mTitleLeft.setVisibility(View.VISIBLE);
		}

		switch (index) {
		case 0:
			mCenterTile.setText(getResources().getString(R.string.fun_preview));
			break;
		case 1:
			mCenterTile.setText(getResources()
					.getString(R.string.fun_playback));
			break;
		case 2:
			mCenterTile.setText(getResources().getString(
					R.string.fun_event_list));
			break;
		}
	}

	/**
	 * Time of the last popup dismissal in milliseconds; the dismiss listener writes it and
	 * onClickChooseMenu reads it.
	 */
	long popTime = 0;

	public void onClickChooseMenu() {

		// Compared against popTime: a dismiss at 5000 ms and a tap at 5060 ms differ by 60 ms,
		// which is under the 100 ms limit, so the tap is dropped.
		long now = System.currentTimeMillis();

		// ignore clicks that come right after the popup was dismissed
		if (now - popTime < 100) {
			return;
		}

		final RelativeLayout titleLayout = (RelativeLayout) findViewById(com.zxing.captureview.R.id.title);
		// Flips the title arrow to its up state while the menu is open; the dismiss listener flips
		// it back.
		mTitleImage
				.setBackgroundResource(R.drawable.door_livepreview_title_up_h);
		mPopupWindow.showAsDropDown(titleLayout, 0, 0);
	}

	public void initChoosePopMenu() {
		final View view = View.inflate(this, R.layout.door_choosemenu, null);

		// 创建一个PopupWindow
		mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A non-null background together with outside touchability lets the popup close when the
		// user touches outside it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						mTitleImage
								.setBackgroundResource(R.drawable.door_livepreview_title_down_n);
						popTime = System.currentTimeMillis();
					}
				});

		ImageView previewView = (ImageView) view.findViewById(R.id.bar_preview);
		previewView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu item closes the popup first, then switches page with no arguments.
				mPopupWindow.dismiss();
				gotoFragment(0, null);

			}
		});
		ImageView recordView = (ImageView) view.findViewById(R.id.bar_record);
		recordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				gotoFragment(1, null);
			}
		});
		ImageView alarmView = (ImageView) view.findViewById(R.id.bar_msg);
		alarmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();

				gotoFragment(2, null);
			}
		});
	}

	/**
	 * 切换fragment
	 */
	public void switchFragment(Fragment targetFragment, int resViewId) {
		if (null != targetFragment) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// replace removes whatever fragment the container held, so only one page is attached
			// at a time; a null target does nothing.
			ft.replace(resViewId, targetFragment);
			ft.commit();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 判断横竖屏
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mPopupWindow.dismiss();
		}
	}

	public void initUI() {
		// The popup is built first so mPopupWindow exists before any title click; its dismiss
		// listener uses mTitleImage only when it fires, after the assignment below.
		initChoosePopMenu();
		mCenterTile = (TextView) findViewById(R.id.title_center);
		// 标题右侧图片
		mTitleImage = (ImageView) findViewById(R.id.title_center_image);
		mTitleImage.setVisibility(View.VISIBLE);

		mTitleImage
				.setBackgroundResource(R.drawable.door_livepreview_title_down_n);

		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeft
				.setBackgroundResource(R.drawable.door_livepreview_title_mainmenu_n);
		mTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left title image closes only this activity, without the logout done on the
				// back-key exit path.
				DoorActivity.this.finish();
				System.gc();
			}
		});

		mRightView = (ImageView) findViewById(R.id.title_right_image);
		// 标题右侧图片
		mTitleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickChooseMenu();
			}
		});

		// Both the center text and the arrow open the same menu.
		mCenterTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickChooseMenu();
			}
		});
	}
}
