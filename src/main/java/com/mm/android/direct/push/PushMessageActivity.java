/*
 * Lists the stored alarm messages and sends a chosen one into the main activity. Each message is a
 * string split on "::": field 0 is the device name, 1 the device id, 2 the zero-based channel
 * number, 3 the alarm type, 4 the time as year-month-day hour:minute:second, 6 the push type, and
 * the last field the read flag. onResume registers this activity with CCTVDataCenter and reloads
 * the list, and onPause unregisters it, so onReceive refreshes only a visible list. Both routes,
 * live and playback, build a Bundle for a fragment, hand it to CCTVMainActivity.instance and close
 * this activity.
 */
package com.mm.android.direct.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.c2dm.C2DMReciveListenter;
import com.mm.android.direct.c2dm.CCTVDataCenter;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.playback.PlaybackFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.utility.StringUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;

/**
 * The CCTV alarm list (PushMessageManager), newest first, refreshed while open as alarms come in.
 * A pushed alarm (extras isPushEvent, isGoToPushTab, msg, pushType) opens its channel's live
 * preview at once; a tapped alarm is marked read and opens its channel live or played back around
 * the alarm time.
 */
public class PushMessageActivity extends BaseActivity implements C2DMReciveListenter {
    /** Seconds played back before and after the alarm time. */
    private static final int PLAYBACK_MARGIN = 30;
    /**
     * Holds the raw message strings; getView formats each one into its row.
     */
    private MessageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_message_layout);
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_center)).setText(R.string.fun_event_list);

        ListView listView = (ListView) findViewById(R.id.push_message_list);
        // The empty view is shown whenever refresh leaves the adapter without items.
        listView.setEmptyView(findViewById(R.id.push_message_empty));
        mAdapter = new MessageAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw stored string is passed on, read flag included, because readMessage
                // needs its key field.
                onMessageClick(mAdapter.getItem(position));
            }
        });

        Intent intent = getIntent();
        // Both flags must be set, so any other launch only shows the list. An absent pushType
        // defaults to 2. openLivePreview finishes the activity, so in that case the list closes at
        // once.
        if (intent.getBooleanExtra("isPushEvent", false) && intent.getBooleanExtra("isGoToPushTab", false)) {
            openLivePreview(intent.getStringExtra("msg"), intent.getIntExtra("pushType", 2));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause. An alarm that arrives
        // while the list is hidden is picked up by the refresh in the next onResume.
        CCTVDataCenter.instance().setReciveListener(this);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CCTVDataCenter.instance().setReciveListener(null);
    }

    @Override
    public void onReceive() {
        // The reload is posted to the main thread, so the adapter is only changed there, whatever
        // thread calls onReceive.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        // The adapter is cleared and then filled from storage, so read flags and new messages
        // always match the stored state.
        mAdapter.clear();
        mAdapter.addAll(PushMessageManager.instance(this).getMessages());
    }

    /** Storage alarms concern the device, not a channel. */
    private static boolean isChannelAlarm(String alarmType) {
        // Types such as StorageNotExist, StorageLowSpace and StorageFailure have no channel. Every
        // other type is treated as a channel alarm.
        return !alarmType.startsWith("Storage");
    }

    private void onMessageClick(String message) {
        // The message is marked read before anything else, so a storage alarm is marked read even
        // though it opens no dialog.
        final String msg = PushMessageManager.instance(this).readMessage(message);
        // The row loses its bold label and unread marker straight away.
        refresh();
        final String[] fields = msg.split("::");
        if (!isChannelAlarm(fields[3])) {
            return;
        }
        String[] choices = {getString(R.string.fun_preview), getString(R.string.fun_playback)};
        new AlertDialog.Builder(this).setTitle(fields[0]).setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The marked copy from readMessage is passed on, and field 6 gives the push
                    // type.
                    openLivePreview(msg, Integer.parseInt(fields[6]));
                } else {
                    openPlayback(fields);
                }
            }
        }).show();
    }

    /** The arguments LivePreviewFragment.checkPush reads. */
    private void openLivePreview(String msg, int pushType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPushEvent", true);
        bundle.putString("msg", msg);
        bundle.putInt("pushType", pushType);
        showInMain(new LivePreviewFragment(), bundle);
    }

    /** The arguments PlaybackFragment.checkPush reads: the channel around the alarm time, within its day. */
    private void openPlayback(String[] fields) {
        // Field 1 (device id) and field 2 (channel number) look up the channel. If the channel has
        // since been removed, the user gets a toast and nothing opens.
        Channel channel = ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(fields[1]),
                Integer.parseInt(fields[2]));
        if (channel == null) {
            showToast(R.string.push_chn_not_exist);
            return;
        }
        // Splitting on dash, space or colon yields six parts: year, month, day, hour, minute and
        // second.
        String[] time = fields[4].split("[- :]");
        // The time becomes seconds since midnight; for example, 01:02:05 gives 3725.
        int second = Integer.parseInt(time[3]) * 3600 + Integer.parseInt(time[4]) * 60 + Integer.parseInt(time[5]);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPushEvent", true);
        bundle.putInt("channelId", channel.getId());
        bundle.putInt("year", Integer.parseInt(time[0]));
        bundle.putInt("month", Integer.parseInt(time[1]));
        bundle.putInt("day", Integer.parseInt(time[2]));
        // The start is clamped to midnight; an alarm at 00:00:10 (10 s) starts at 0, not at -20.
        putTime(bundle, "start", Math.max(0, second - PLAYBACK_MARGIN));
        // The end is clamped to 86399, the last second of the day; an alarm at 23:59:50 (86390)
        // ends at 23:59:59 instead of 86420.
        putTime(bundle, "end", Math.min(24 * 3600 - 1, second + PLAYBACK_MARGIN));
        showInMain(new PlaybackFragment(), bundle);
    }

    private static void putTime(Bundle bundle, String prefix, int second) {
        // The seconds value is split into hour, minute and second keys under the prefix; for
        // example, 3725 gives 1, 2 and 5.
        bundle.putInt(prefix + "Hour", second / 3600);
        bundle.putInt(prefix + "Minute", second / 60 % 60);
        bundle.putInt(prefix + "Second", second % 60);
    }

    private void showInMain(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        // The fragment is shown by the main activity, and this list closes rather than staying on
        // the back stack.
        CCTVMainActivity.instance.switchContent(fragment);
        finish();
    }

    private class MessageAdapter extends ArrayAdapter<String> {
        MessageAdapter() {
            // The layout and the push_msg_type text view let the base class inflate or reuse rows;
            // getView then overwrites the text it puts there.
            super(PushMessageActivity.this, R.layout.push_message_item, R.id.push_msg_type);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class puts the raw string into push_msg_type, and the next lines replace it
            // with the localised alarm label.
            convertView = super.getView(position, convertView, parent);
            String[] fields = getItem(position).split("::");
            // Only a last field of exactly "0" counts as unread; any other value shows the row as
            // read.
            boolean unread = "0".equals(fields[fields.length - 1]);
            TextView type = (TextView) convertView.findViewById(R.id.push_msg_type);
            type.setText(StringUtility.getAlarmStringByType(PushMessageActivity.this, fields[3]));
            // Unread rows get a bold label and a visible marker. Both are set in both cases
            // because recycled rows keep their earlier state.
            type.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
            convertView.findViewById(R.id.push_msg_unread).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
            String device = fields[0];
            if (isChannelAlarm(fields[3])) {
                // The channel is shown one-based, so a stored field 2 of "0" appears as channel 1.
                device += "  " + getString(R.string.remote_chn_num) + " " + (Integer.parseInt(fields[2]) + 1);
            }
            ((TextView) convertView.findViewById(R.id.push_msg_device)).setText(device);
            ((TextView) convertView.findViewById(R.id.push_msg_time)).setText(fields[4]);
            return convertView;
        }
    }
}
