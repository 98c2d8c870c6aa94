/*
 * A drop-down that lists the door devices from DeviceManager for the preview fragment and acts on
 * them through that fragment. refreshData reloads mDevData in place and redraws the adapter, which
 * shares that same list, so the two stay in step. Tapping a row starts preview of that device, the
 * row arrow opens the device detail editor, the title bar opens device-type selection, and a long
 * press deletes the device and its messages after confirmation. Each of these first dismisses the
 * popup, except deletion, which reloads the list instead. setEdit hides the title bar and the edit
 * arrows together.
 */
package com.mm.android.direct.door;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoorDeviceListPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private DeviceListAdapter mAdapter;

    ImageView mEmptyView, mLeftButton, mRightButton;
    RelativeLayout mTitleBar;
    private List<DoorDevice> mDevData;
    /**
     * When false, the title bar (add device) and each row's edit arrow are hidden; defaults to
     * true.
     */
    private boolean mEnableEdit = true;

    private Activity mContext;
    /**
     * Held weakly, so the popup does not keep the preview fragment alive; every action reads it
     * through get().
     */
    WeakReference<DoorPreviewFragment> mFragment;

    @SuppressWarnings("deprecation")
    public DoorDeviceListPopupWindow(DoorPreviewFragment fragment, View contentView, int width, int height) {
        super(contentView, width, height);
        // The content view must have been inflated from an Activity context, because the dialogs
        // and runOnUiThread below need an Activity.
        mContext = (Activity) contentView.getContext();
        mFragment = new WeakReference<DoorPreviewFragment>(fragment);
        mDevData = new ArrayList<DoorDevice>();
        initPopUpWindow(contentView);
        initUI(contentView);
    }

    public void setEdit(boolean enableEdit) {
        mEnableEdit = enableEdit;
        if (!mEnableEdit) {
            mTitleBar.setVisibility(View.GONE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    public void initPopUpWindow(View contentView) {
        // A background is needed for outside touches to dismiss the popup, and making it focusable
        // routes the back key to the popup so that key closes it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

         this.setFocusable(true);
    }

    /**
     * Call after adding or deleting devices; the empty view shows only when the reload yields no
     * devices.
     */
    public void refreshData() {
        setData();
        mAdapter.notifyDataSetChanged();
        if (mDevData.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    private void addDevice() {
        dismiss();
        // Dismisses first, then lets the fragment show its device-type chooser.
        mFragment.get().showPopDeviceType();
    }

    private void initUI(View contentView) {
        mTitleBar = (RelativeLayout) contentView.findViewById(com.zxing.captureview.R.id.title);
        mEmptyView = (ImageView) contentView.findViewById(R.id.emptyview);

        // 标题左侧图片
        mLeftButton = (ImageView) contentView.findViewById(R.id.title_left_image);

        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setBackgroundResource(R.drawable.door_menu_adddeviceicon);

        // A click anywhere on the title bar means add device.
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDevice();
            }
        });

        // The adapter gets mDevData itself, not a copy, which is why setData must clear and refill
        // the list rather than reassign it.
        mAdapter = new DeviceListAdapter(mContext, R.layout.door_device_item, mDevData);
        ListView lv = (ListView) contentView.findViewById(R.id.device_listview);
        lv.setAdapter(mAdapter);

        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);

    }

    public void gotoDeviceDetailPageByEdit(DoorDevice device) {
        Intent intent = new Intent();

        // The detail page opens in edit mode with the device's id, name and type, and its result
        // returns to the fragment's onActivityResult under request code 0x90.
        intent.putExtra("type", "edit");
        intent.putExtra("id", device.getId());
        intent.putExtra("name", device.getDeviceName());
        intent.putExtra("deviceType", device.getDeviceType());

        intent.setClass(mFragment.get().getActivity(), DoorDeviceDetailActivity.class);
        mFragment.get().startActivityForResult(intent, 0x90);
    }

    private void setData() {
        // Every device returned for argument 1 is cast to DoorDevice; any other entry would throw
        // ClassCastException here.
        List<Device> list = DeviceManager.instance().getAllDevice(1);
        mDevData.clear();
        for (Device device : list) {
            mDevData.add((DoorDevice) device);
        }
    }

    public void onClickEdit(DoorDevice device) {
        dismiss();
        gotoDeviceDetailPageByEdit(device);
    }

    public void startPrevieWithExit(int id) {
        dismiss();

        mFragment.get().playWithDeviceID(id);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // position indexes mDevData directly, which matches the rows because the adapter uses the
        // same list.
        DoorDevice device = mDevData.get(position);
        if (device != null) {
            startPrevieWithExit(device.getId());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        final DoorDevice device = mDevData.get(position);
        if (device != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(R.string.dev_msg_delete).setTitle(R.string.common_msg_title).setCancelable(false)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // A device with subscription flag 1 first needs a startPushAlarmCfg
                            // call with an empty alarm map over its login. That network work runs
                            // on a worker thread behind a progress dialog. Any other device is
                            // deleted at once on the UI thread.
                            if (device.getSubscribe() == 1) {
                                UIUtility.showProgressDialog(mContext, mContext.getString(R.string.common_msg_wait),
                                        false);
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
                                        // A login handle of 0 means no login, so the device is
                                        // kept and a toast is shown.
                                        if (0 == loginHandle.handle) {
                                            UIUtility.showToast(mContext, R.string.dev_msg_device_with_push);
                                        } else {
                                            boolean bStop = PushHelper.instance().startPushAlarmCfg(
                                                    loginHandle.handle,
                                                    PushHelper.instance().getRegisterID(mContext),
                                                    mContext.getPackageName(), 1000L,
                                                    new HashMap<String, ArrayList<Integer>>(), device.getUid(),
                                                    device.getDeviceName());
                                            // The device and its messages are removed only when
                                            // the push call reports success; the list redraw is
                                            // posted to the UI thread because views and adapters
                                            // must be touched there.
                                            if (bStop) {
                                                DeviceManager.instance().delDeviceById(device.getId());
                                                DoorMessageManager.instance().deleteMsgsByDeviceId(mContext,
                                                        device.getId());
                                                mContext.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        refreshData();
                                                    }
                                                });
                                            } else {
                                                UIUtility.showToast(mContext, R.string.dev_msg_device_with_push);
                                            }
                                        }
                                        // Reached after either branch, so the progress dialog is
                                        // closed whatever the outcome.
                                        UIUtility.hideProgressDialog();
                                    }
                                }).start();
                            } else {
                                DeviceManager.instance().delDeviceById(device.getId());
                                DoorMessageManager.instance().deleteMsgsByDeviceId(mContext, device.getId());
                                refreshData();
                            }
                        }
                    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
            // Returning true consumes the long press, so onItemClick does not also fire.
            return true;
        } else {
            return false;
        }
    }

    private class DeviceListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private int mResouce;
        private List<DoorDevice> mList;

        public DeviceListAdapter(Activity context, int textViewResourceId, List<DoorDevice> lists) {

            mInflater = LayoutInflater.from(context);
            mResouce = textViewResourceId;
            mList = lists;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holder reuse: a fresh row inflates and caches its two views in the tag, and a
            // recycled row reads them back.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(mResouce, null);
                viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_item_desc);
                viewHolder.editImage = (ImageView) convertView.findViewById(R.id.device_arrow);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DoorDevice dev = mList.get(position);
            viewHolder.deviceName.setText(dev.getDeviceName());

            // Visibility is reset to VISIBLE on every bind and then hidden if editing is off, so a
            // recycled row never keeps a stale state.
            viewHolder.editImage.setVisibility(View.VISIBLE);
            viewHolder.editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the device from the shared list at click time, using the position
                    // bound when the row was drawn.
                    DoorDevice device = mList.get(position);
                    if (device != null) {
                        onClickEdit(device);
                    }
                }
            });

            if (!mEnableEdit) {
                viewHolder.editImage.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView deviceName;
            ImageView editImage;
        }
    }
}
