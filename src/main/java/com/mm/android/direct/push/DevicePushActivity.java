/*
 * Lists the CCTV devices, each with a switch icon that is on when any PushItem is stored for it. A
 * tap opens a dialog of alarm types. When a channel alarm is chosen and the device has two or more
 * channels, a channel dialog follows. save turns the choices into PushItems, and PushTask stores
 * them and subscribes or unsubscribes the phone through PushHelper, putting the old items back if
 * that fails. A re-push runs PushTask with no items for each id in the re-push list, resending
 * what is already stored.
 */
package com.mm.android.direct.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.StringUtility;
import com.mm.buss.base.BaseTask;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Alarm push per CCTV device: a tapped device gets its alarm types and then (for the channel
 * alarms of a device with several channels) its channels chosen; they are stored as PushItems and
 * the phone is subscribed on the device (unsubscribed when nothing is chosen). With the extra
 * isAutoRePush the devices of PushHelper's re-push list are subscribed again.
 */
public class DevicePushActivity extends BaseActivity {
    /**
     * Order matters, because the first CHANNEL_ALARM_TYPES entries are the per-channel alarms. The
     * strings are the type names stored in PushItems and compared in chooseTypes.
     */
    private static final String[] ALARM_TYPES = {"VideoMotion", "VideoBlind", "AlarmLocal", "NoAnswerCall",
            "StorageNotExist", "StorageLowSpace", "StorageFailure"};
    /** The first ALARM_TYPES are per channel; the storage alarms are stored on every channel. */
    private static final int CHANNEL_ALARM_TYPES = 4;
    /** How long the device keeps the subscription, in seconds. */
    private static final long PERIOD_OF_VALIDITY = 365L * 24 * 3600;
    private List<Device> mDevices;
    private ArrayAdapter<Device> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_push_layout);
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_center)).setText(R.string.fun_push_config);

        // 0 is the CCTV device type, the same value DeviceTalkActivity passes.
        mDevices = DeviceManager.instance().getAllDevice(0);
        ListView listView = (ListView) findViewById(R.id.device_push_list);
        // When the device list is empty, the empty view is shown in its place.
        listView.setEmptyView(findViewById(R.id.device_push_empty));
        mAdapter = new DeviceAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseTypes(mDevices.get(position));
            }
        });

        // Runs after the list is set up, because rePush reads mDevices.
        if (getIntent().getBooleanExtra("isAutoRePush", false)) {
            rePush();
        }
    }

    private static boolean isChannelAlarm(String type) {
        // VideoBlind is index 1 and counts as a channel alarm; StorageLowSpace is index 5 and does
        // not. An unknown type gives index -1, which is below the limit too, so it also counts as
        // a channel alarm.
        return Arrays.asList(ALARM_TYPES).indexOf(type) < CHANNEL_ALARM_TYPES;
    }

    private void chooseTypes(final Device device) {
        // The stored items are read once here and passed on to preselect the channels.
        final List<PushItem> items = PushManager.instance().getPushItemsByDid(device.getId());
        final boolean[] types = new boolean[ALARM_TYPES.length];
        String[] labels = new String[ALARM_TYPES.length];
        for (int i = 0; i < ALARM_TYPES.length; i++) {
            labels[i] = StringUtility.getAlarmStringByType(this, ALARM_TYPES[i]);
            for (PushItem item : items) {
                // A type starts checked when any stored item has it, on any channel.
                types[i] |= item.getType().equals(ALARM_TYPES[i]);
            }
        }
        new AlertDialog.Builder(this).setTitle(device.getDeviceName())
                .setMultiChoiceItems(labels, types, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Keeps the array in step with each tap; chooseChannels reads it on
                        // confirm.
                        types[which] = isChecked;
                    }
                }).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel discards the choices, and nothing is stored or sent.
                        chooseChannels(device, items, types);
                    }
                }).setNegativeButton(R.string.common_cancel, null).show();
    }

    /** Preselects the channels of the stored channel alarms, or all channels when there are none. */
    private void chooseChannels(final Device device, List<PushItem> items, final boolean[] types) {
        final List<Channel> channels = ChannelManager.instance().getChannelsByDid(device.getId());
        final boolean[] chosen = new boolean[channels.size()];
        String[] labels = new String[channels.size()];
        boolean stored = false;
        for (int j = 0; j < channels.size(); j++) {
            labels[j] = channels.get(j).getName();
            for (PushItem item : items) {
                // Only a stored channel alarm marks a channel. Storage alarms are stored on every
                // channel, so they do not mark one.
                chosen[j] |= isChannelAlarm(item.getType()) && item.getChannelId() == channels.get(j).getId();
            }
            stored |= chosen[j];
        }
        if (!stored) {
            // With no stored channel alarm, such as on a first setup, every channel starts chosen.
            Arrays.fill(chosen, true);
        }
        boolean channelAlarm = false;
        for (int i = 0; i < CHANNEL_ALARM_TYPES; i++) {
            channelAlarm |= types[i];
        }
        // The channel dialog is skipped when no channel alarm is chosen or the device has at most
        // one channel, and the preselection is used as it stands. For one channel with nothing
        // stored, chosen is {true}; with no channels, no items are made.
        if (!channelAlarm || channels.size() < 2) {
            save(device, types, channels, chosen);
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.push_choose_channels)
                .setMultiChoiceItems(labels, chosen, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        chosen[which] = isChecked;
                    }
                }).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save(device, types, channels, chosen);
                    }
                }).setNegativeButton(R.string.common_cancel, null).show();
    }

    private void save(Device device, boolean[] types, List<Channel> channels, boolean[] chosen) {
        List<PushItem> items = new ArrayList<PushItem>();
        for (int i = 0; i < ALARM_TYPES.length; i++) {
            // The inner loop runs only for chosen types. Channel alarms go on the chosen channels,
            // and alarms from index 4 on go on every channel. For example, VideoMotion and
            // StorageFailure on 3 channels with channel 2 unchosen give 2 + 3 = 5 items.
            for (int j = 0; j < channels.size() && types[i]; j++) {
                if (chosen[j] || i >= CHANNEL_ALARM_TYPES) {
                    PushItem item = new PushItem();
                    item.setChannelId(channels.get(j).getId());
                    item.setType(ALARM_TYPES[i]);
                    // NoAnswerCall gets push type 3 and every other type gets 2.
                    item.setPushType("NoAnswerCall".equals(ALARM_TYPES[i]) ? 3 : 2);
                    items.add(item);
                }
            }
        }
        // An empty list is still passed, so clearing every choice replaces the stored items with
        // none.
        new PushTask(device, items).execute();
    }

    /** Subscribes again each device of the re-push list; the list starts as the devices with PushItems. */
    private void rePush() {
        PushHelper helper = PushHelper.instance();
        // A null list means no re-push list has been saved yet. One is built from the devices that
        // have PushItems and saved before it is used.
        ArrayList<Integer> ids = helper.getRePushDeviceID(this);
        if (ids == null) {
            ids = new ArrayList<Integer>();
            for (Device device : mDevices) {
                if (!PushManager.instance().getPushItemsByDid(device.getId()).isEmpty()) {
                    ids.add(device.getId());
                }
            }
            helper.setRePushDeviceID(this, ids);
        }
        for (Integer id : ids) {
            Device device = DeviceManager.instance().getDeviceByID(id);
            // Ids whose device is no longer stored are skipped but stay in the list.
            if (device != null) {
                // With null items, the task resends the stored subscription without storing
                // anything.
                new PushTask(device, null).execute();
            }
        }
    }

    /**
     * Stores the items (none given: keeps the stored ones and is a re-push) and sends the device's
     * push map, or stops the push when the map is empty; a refused subscription restores the
     * previous items.
     */
    private class PushTask extends BaseTask {
        private final List<PushItem> mItems;

        PushTask(Device device, List<PushItem> items) {
            // Set on the inherited mLoginDevice, which doTask and onPostExecute read for the
            // device.
            mLoginDevice = device;
            mItems = items;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.common_msg_wait, false);
        }

        @Override
        protected Integer doTask(LoginHandle loginHandle, String... params) {
            int id = mLoginDevice.getId();
            // The previous items are read before the update, so a refused subscription can put
            // them back.
            List<PushItem> old = PushManager.instance().getPushItemsByDid(id);
            if (mItems != null) {
                PushManager.instance().updatePushItemsByDid(id, mItems);
            }
            PushHelper helper = PushHelper.instance();
            String token = helper.getRegisterID(DevicePushActivity.this);
            HashMap<String, ArrayList<Integer>> map = helper.getPushMap(id);
            // The map is read after the new items are stored. An empty map stops the push;
            // otherwise the device is subscribed for PERIOD_OF_VALIDITY seconds.
            boolean ok = map.isEmpty() ? helper.stopPushAlarm(loginHandle.handle, token)
                    : helper.startPushAlarm(loginHandle.handle, token, PERIOD_OF_VALIDITY, map,
                            mLoginDevice.getUid(), mLoginDevice.getDeviceName());
            if (!ok) {
                PushManager.instance().updatePushItemsByDid(id, old);
            }
            // 0 means success and -1 failure; onPostExecute tests only for 0.
            return ok ? 0 : -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            hindProgressDialog();
            if (result != 0) {
                showToast(R.string.push_config_failed);
                return;
            }
            // Only a re-push (null items) passes this device's id, alone, to updateRePushDeviceID.
            if (mItems == null) {
                PushHelper.instance().updateRePushDeviceID(DevicePushActivity.this,
                        new ArrayList<Integer>(Collections.singletonList(mLoginDevice.getId())));
            }
            showToast(R.string.push_config_success);
            // Redraws the rows so the device's switch icon matches the items now stored.
            mAdapter.notifyDataSetChanged();
        }
    }

    private class DeviceAdapter extends ArrayAdapter<Device> {
        DeviceAdapter() {
            // Backed by mDevices itself, so row positions match the indexes the click handler
            // uses.
            super(DevicePushActivity.this, R.layout.device_push_item, R.id.device_push_name, mDevices);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            Device device = getItem(position);
            ((TextView) convertView.findViewById(R.id.device_push_name)).setText(device.getDeviceName());
            // The switch shows on when any PushItem is stored for the device; storage is read
            // again each time a row is drawn.
            boolean on = !PushManager.instance().getPushItemsByDid(device.getId()).isEmpty();
            ((ImageView) convertView.findViewById(R.id.device_push_state)).setImageResource(
                    on ? R.drawable.common_body_switchon_n : R.drawable.common_body_switchoff_n);
            return convertView;
        }
    }
}
