/*
 * Builds the side function menu as an expandable list and routes each pick to a screen or an
 * action. onCreateView parses the raw menu XML into maps. initData turns those maps into MenuItem
 * objects and sorts them into two groups by id, and the adapter draws them with one child
 * highlighted. A child click dispatches on group position and function id, mostly asking the
 * hosting CCTVMainActivity to swap in a new content fragment, and moves the highlight unless the
 * action refuses. The export entry asks for storage permission, builds a JSON backup on a worker
 * thread and reports back on the UI thread with a HintDialog.
 */
package com.mm.android.direct.gdmssphone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.emap.EMapGridtFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.more.MoreFragment;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utility.FileUtils;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能菜单
 */
@SuppressLint("UseSparseArrays")
public class FunctionListFragment extends BaseFragment {
    /**
     * One menu entry: id is the function number from the XML, which decides both its group and its
     * click action; imageID is a drawable resource id and title the already resolved display text.
     */
    class MenuItem {
        public int id;
        public int imageID;
        public String title;
    }

    /**
     * Two-level adapter over a list of group string ids and a map from group position to that
     * group's entries; it also remembers which child is highlighted.
     */
    class ExplandListAdapter extends BaseExpandableListAdapter {

        private List<Integer> mGroup;
        private Map<Integer, List<MenuItem>> mChildren;
        /**
         * Both at -1 means no child is highlighted; onCreateView sets 0,0 so the first entry
         * starts highlighted.
         */
        private int groupSelectItem = -1;
        private int childSelectItem = -1;

        public ExplandListAdapter(List<Integer> group, Map<Integer, List<MenuItem>> children) {
            super();
            this.mGroup = group;
            this.mChildren = children;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The map is keyed by group position (0 and 1 from initData), not by the group's
            // string id, so the position can be used directly as the key.
            return this.mChildren.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions. initData builds the lists once and this class never edits
            // them, so positions serve as the stable ids that hasStableIds promises.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A recycled row keeps its ChildHolder in the tag, so the child views are looked up
            // only when a row is first inflated.
            if (convertView == null) {
                ChildHolder childHolder = new ChildHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.slidingmenu_menu_child_item, null);
                childHolder.title = (TextView) convertView.findViewById(R.id.menu_child_name);
                childHolder.image = (ImageView) convertView.findViewById(R.id.menu_child_icon);
                convertView.setTag(childHolder);
            }
            ChildHolder holder = (ChildHolder) convertView.getTag();
            MenuItem item = (MenuItem) this.getChild(groupPosition, childPosition);
            holder.image.setImageResource(item.imageID);
            holder.title.setText(item.title);

            // The background is set on every call because a recycled row may still carry the
            // highlight of the entry it showed before.
            if (groupPosition == groupSelectItem && childPosition == childSelectItem) {
                convertView.setBackgroundResource(R.drawable.menu_body_bg_h);
            } else {
                convertView.setBackgroundResource(R.drawable.menu_body_bg_n);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.mChildren.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.mGroup.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.mGroup.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Only records the positions; callers must then invalidate the adapter so getChildView
         * repaints the row backgrounds.
         */
        public void setSelectItem(int groupSelectItem, int childSelectItem) {
            this.groupSelectItem = groupSelectItem;
            this.childSelectItem = childSelectItem;
        }
		
		   /**
		    * Groups have no visible title. contentView is never reused and a new bare View is made
		    * on each call. The first group gets no background, so nothing is drawn above it, while
		    * each later group draws the divider drawable as a separator line.
		    */
		   @Override
        public View getGroupView(int position, boolean isExpanded, View contentView, ViewGroup parent) {

            if (position == 0) {
                contentView = new View(mActivity);
            } else {
                contentView = new View(mActivity);
                AbsListView.LayoutParams p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentView.setLayoutParams(p);
                contentView.setBackgroundResource(R.drawable.menu_body_divideline_n);
            }

            return contentView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ChildHolder {
            TextView title;
            ImageView image;

        }

    }

    private RelativeLayout mParentView;
    private ExpandableListView mExpListView;
    private ExplandListAdapter exAdapter;
    /**
     * Group position to entries, filled by initData and shared with the adapter.
     */
    private HashMap<Integer, List<MenuItem>> mChildren;
    private List<Integer> mGroup;
    /**
     * Every parsed entry in XML order, before grouping.
     */
    private List<MenuItem> menuItemList;
    /**
     * Raw entries from parseMenuXml, each map holding "id" (Integer), "image" (Integer drawable
     * id) and "title" (String).
     */
    private List<Map<String, Object>> mDataList;
    /**
     * Cached in onCreate; parseMenuXml and the navigation methods rely on it, and the fragment
     * lifecycle runs onCreate before onCreateView.
     */
    private Activity mActivity;
    private Toast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        UIUtility.checkInit(mActivity);
    }

    /**
     * Splits the entries by id: ids below 8 go to group 0, ids 8 and 9 go to group 1, and any
     * other id is dropped. Entries keep their XML order within a group. For example, ids 1, 3, 9
     * and 12 give group 0 = [1, 3] and group 1 = [9], and 12 appears nowhere.
     */
    private void initData() {
        menuItemList = new ArrayList<MenuItem>();
        for (int i = 0; i < mDataList.size(); i++) {
            MenuItem menuItem = new MenuItem();
            // Each entry must carry an id and an image, since the Integer values are unboxed into
            // int fields.
            menuItem.id = (Integer) mDataList.get(i).get("id");
            menuItem.imageID = (Integer) mDataList.get(i).get("image");
            menuItem.title = mDataList.get(i).get("title").toString();
            menuItemList.add(menuItem);
        }

        mGroup = new ArrayList<>();
        mGroup.add(R.string.fun_commonly_used);
        mGroup.add(R.string.fun_more);

        mChildren = new HashMap<>();

        for (int i = 0; i < mGroup.size(); i++) {
            List<MenuItem> childList = new ArrayList<>();

            for (int j = 0; j < menuItemList.size(); j++) {
                if (menuItemList.get(j).id < 8 && i == 0) {
                    childList.add(menuItemList.get(j));
                } else if ((menuItemList.get(j).id == 8 ||
                        menuItemList.get(j).id == 9) && i == 1) {
                    childList.add(menuItemList.get(j));
                }
            }
            // Every group position gets a list, possibly empty, so the adapter's lookups by
            // position always find one.
            mChildren.put(i, childList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the XML must be parsed and grouped before the adapter is built from
        // mGroup and mChildren.
        View v = inflater.inflate(R.layout.main, container, false);
        mDataList = parseMenuXml();
        initData();
        mParentView = (RelativeLayout) v.findViewById(R.id.main_view);
        mExpListView = (ExpandableListView) v.findViewById(R.id.mainmenu_leftmenu);
        exAdapter = new ExplandListAdapter(mGroup, mChildren);
        exAdapter.setSelectItem(0, 0);
        mExpListView.setAdapter(exAdapter);
        mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Stays true for every entry except playback, whose check can refuse; when it is
                // false the old highlight stays.
                boolean change = true;
                MenuItem menuItem = (MenuItem) exAdapter.getChild(groupPosition, childPosition);
                int functionID = menuItem.id;
                // Dispatch uses the group position and the entry's function id; an id with no case
                // here, such as 0, runs nothing but still moves the highlight.
                switch (groupPosition) {
                    case 0:
                        switch (functionID) {
                            case 1:
                                goPreviewFragment();
                                break;
                            case 2:
                                change = goPlaybackFragment();
                                break;
                            case 3:
                                goDeviceManagerFragment();
                                break;
                            case 4:
                                goLocalFileFragment();
                                break;
                            case 5:
                                goEmapFragment();
                                break;
                            case 6:
                                goFavoriteFragment();
                                break;
                            case 7:
                                goPushConfigFragment();
                                break;
                        }
                        break;
                    case 1:
                        switch (functionID) {
                            case 8:
                                goMoreFragment();
                                break;
                            case 9:
                                exportDevices();
                                break;
                        }
                        break;
                }
                if (change) {
                    exAdapter.setSelectItem(groupPosition, childPosition);
                    exAdapter.notifyDataSetInvalidated();
                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
        // Consuming group clicks keeps the user from collapsing groups, which are all expanded
        // just below and have no visible header.
        mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        for (int i = 0; i < mGroup.size(); i++) {
            mExpListView.expandGroup(i);
        }
        ImageView selfImage = (ImageView) v.findViewById(R.id.home_icon);
        return v;
    }

    /**
     * Reads the raw menu resource with the android.sax listener API. The text of each image and
     * title tag is resolved as a resource name, the id text is parsed as an integer, and at the
     * end of each item the gathered values are copied into the result. When UIUtility returns an
     * array of function ids, only items whose id string equals one of them are kept; a null array
     * keeps every item. Any read or parse error is rethrown unchecked, so a bad menu file stops
     * onCreateView.
     */
    private List<Map<String, Object>> parseMenuXml() {
        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // One map is reused for all items, so a tag missing from an item leaves the value from the
        // previous item in place.
        final Map<String, Object> currentItem = new HashMap<String, Object>();
        final String[] functionItems = UIUtility.getFunctionItems(mActivity.getApplicationContext());
        RootElement root = new RootElement("items");
        Element item = root.getChild("item");
        item.setEndElementListener(new EndElementListener() {
            public void end() {
                if (functionItems != null) {
                    boolean sewViewItem = false;
                    for (int i = 0; i < functionItems.length; i++) {
                        // Needs an id tag in this item or an earlier one, since the filter reads
                        // the stored id.
                        if (functionItems[i].equals(currentItem.get("id").toString())) {
                            sewViewItem = true;
                            break;
                        }
                    }
                    if (!sewViewItem)
                        return;
                }
                // A copy is added because currentItem is overwritten by the next item's tags.
                items.add(new HashMap<String, Object>(currentItem));
            }
        });
        item.getChild("image").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // getIdentifier gets no default type and only the app package, so the tag text
                // must name the type too, as in type/name; getIdentifier returns 0 when no
                // resource matches.
                int id = getResources().getIdentifier(body, null, mActivity.getPackageName());
                currentItem.put("image", id);
            }
        });
        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                int id = getResources().getIdentifier(body, null, mActivity.getPackageName());
                String title = getString(id);
                currentItem.put("title", title);
            }
        });
        item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Integer.parseInt throws on non-numeric text, and that ends up in the
                // RuntimeException below.
                currentItem.put("id", Integer.parseInt(body));
            }
        });

        // try-with-resources closes the stream whether parsing succeeds or throws.
        try (InputStream in = this.getResources().openRawResource(R.raw.menu_listitems)) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return items;
    }

    /**
     * 跳转到实况
     */
    private void goPreviewFragment() {
        // Like every go method here, it does nothing when the fragment is detached or the host is
        // not a CCTVMainActivity; otherwise the host gets a fresh fragment instance on each call.
        if (mActivity != null) {
            Fragment fragment = new LivePreviewFragment();
            if (mActivity instanceof CCTVMainActivity) {
                CCTVMainActivity cctvMainActivity = (CCTVMainActivity) mActivity;
                cctvMainActivity.switchContent(fragment);
            }
        }
    }

    /**
     * 跳转到设备管理
     */
    private void goDeviceManagerFragment() {
        if (mActivity != null) {
            Fragment fragment = new DeviceManagerFragment();
            if (mActivity instanceof CCTVMainActivity) {
                CCTVMainActivity cctvMainActivity = (CCTVMainActivity) mActivity;
                cctvMainActivity.switchContent(fragment);
            }
        }
    }

    /**
     * 跳转到回放
     */
    private boolean goPlaybackFragment() {
        // Returns true when the SD card check passes, even if the host cannot switch, and false
        // when the check fails or the fragment is detached; the click handler uses this to decide
        // whether to move the highlight.
        boolean change = false;
        if (mActivity != null) {
            if (!UIUtility.checkSDCard()) {
                showToast(getString(R.string.common_msg_sdcard_full));
            } else {
                Fragment fragment = new PlayBackTabFragment();
                if (mActivity instanceof CCTVMainActivity) {
                    CCTVMainActivity cctvMainActivity = (CCTVMainActivity) mActivity;
                    cctvMainActivity.switchContent(fragment);
                }
                change = true;
            }
        }
        return change;
    }

    /**
     * 跳转到favorite
     */
    private void goFavoriteFragment() {
        if (mActivity != null) {
            Fragment fragment = new FavoriteListFragment();
            if (mActivity instanceof CCTVMainActivity) {
                CCTVMainActivity cctvMainActivity = (CCTVMainActivity) mActivity;
                cctvMainActivity.switchContent(fragment);
            }
        }
    }

    /**
     * 跳转到本地文件
     */
    private void goLocalFileFragment() {
        if (mActivity != null) {
            Fragment fragment = new LocalFileFragment();
            if (mActivity instanceof CCTVMainActivity) {
                CCTVMainActivity cctvMainActivity = (CCTVMainActivity) mActivity;
                cctvMainActivity.switchContent(fragment);
            }
        }
    }

    /**
     * 跳转到PushConfig
     */
    private void goPushConfigFragment() {
        if (mActivity != null) {
            Fragment fragment = new PushFragment();
            if (mActivity instanceof CCTVMainActivity) {
                CCTVMainActivity cctvMainActivity = (CCTVMainActivity) mActivity;
                cctvMainActivity.switchContent(fragment);
            }
        }
    }

    /**
     * 跳转到PushMessage
     */
    private void goPushMessageFragment() {
        if (mActivity != null) {
            // Opens the same PushFragment as goPushConfigFragment.
            Fragment fragment = new PushFragment();
            if (mActivity instanceof CCTVMainActivity) {
                CCTVMainActivity cctvMainActivity = (CCTVMainActivity) mActivity;
                cctvMainActivity.switchContent(fragment);
            }
        }
    }

    /**
     * 跳转到电子地图
     */
    private void goEmapFragment() {
        if (mActivity != null) {
            Fragment fragment = new EMapGridtFragment();
            if (mActivity instanceof CCTVMainActivity) {
                CCTVMainActivity cctvMainActivity = (CCTVMainActivity) mActivity;
                cctvMainActivity.switchContent(fragment);
            }
        }
    }

    /**
     * 跳转到更多
     */
    private void goMoreFragment() {
        if (mActivity != null) {
            Fragment fragment = new MoreFragment();
            if (mActivity instanceof CCTVMainActivity) {
                CCTVMainActivity cctvMainActivity = (CCTVMainActivity) mActivity;
                cctvMainActivity.switchContent(fragment);
            }
        }
    }

    /**
     * 导出设备
     */
    private void exportDevices() {
        // Asks for external storage write permission first; only onGuarantee acts, so closing or
        // denying the prompt does nothing.
        HiPermission.create(getActivity())
                .msg(getString(R.string.permission_write_msg))
                .title(getString(R.string.permission_wirte_title))
                .checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        // The progress dialog opens on the UI thread before the worker starts and
                        // is closed from the posted runnable after the worker ends.
                        showProgressDialog(R.string.common_msg_wait, false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The backup is a JSON object with "devices" and "groups" arrays;
                                // a null array leaves its key out, so if both are null the export
                                // is {}.
                                JSONObject object = new JSONObject();
                                JSONArray deviceInfo = FileUtils.getDeviceInfo();

                                try {
                                    if (deviceInfo != null) {
                                        object.put("devices", deviceInfo);
                                    }
                                    JSONArray groupInfo = FileUtils.getGroupInfo();
                                    if (groupInfo != null) {
                                        object.put("groups", groupInfo);
                                    }
                                } catch (Exception e) {
                                    // A failure while adding only logs the stack trace, and any
                                    // keys added before it are still exported.
                                    e.printStackTrace();
                                }
                                // The same text is written both as plain JSON and through the
                                // AES-256 export; only the second result decides which dialog
                                // follows.
                                FileUtils.wirteJsonToFile(object.toString());
                                final boolean backUp = FileUtils.encryptAES256AndExport(object.toString());
                                // A screen left meanwhile has no dialog to close or show.
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                // The dialog calls touch views, so they are posted back to the UI
                                // thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hindProgressDialog();
                                        if (backUp) {
                                            showBackUpOkDialog();
                                        } else {
                                            // A failed encrypted export goes straight to the
                                            // download page instead of the success dialog.
                                            forceOpenAndExit();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
    }
    /**
     * One-button dialog that back and outside touches cannot dismiss, so the OK press, which opens
     * the download page through forceOpenAndExit, is the only way out; the cancel callback stays
     * empty because its button is hidden.
     */
    private void showBackUpOkDialog() {
        HintDialog dialog = new HintDialog(getActivity());
        dialog.setCancelBtnVisable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContent(getString(R.string.backUp_ok_hint));
        dialog.setOkString(R.string.backUp_download);
        dialog.setCallback(new HintDialog.PasswordDialogOnBtnClick() {

            @Override
            public void DialogOkClick() {
                forceOpenAndExit();
            }

            @Override
            public void DialogCancelClick() {

            }
        });
        dialog.show();
    }


    /**
     * 跳转到应用市场下载页
     */
    private void forceOpenAndExit() {
        // Opens the download page in whatever app handles a view intent; this fragment keeps
        // running.
        String strUrl = "https://play.google.com/store/apps/details?id=com.example.mobileviewer";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
    }

    /**
     * Tears down in this order: logOutAll, unregister the app-wide network receiver, stop the
     * pre-login service and clean up the network SDK. System.exit then ends the process, so
     * nothing runs after it.
     */
    private void exit() {
        LoginModule.instance().logOutAll();
        Log.i("stt", "unregisterReceiver NetWorkRececiver");
        MyApplication.getInstance().unregisterReceiver(MyApplication.getNetWorkRececiver());
        INameSolution.instance().stopPreLoginService();
        INetSDK.Cleanup();
        System.exit(0);
    }
    /**
     * Clears and then reassigns the same background drawable so the view applies and draws it
     * again; mParentView exists only after onCreateView.
     */
    public void refresh() {  
        Drawable d = mParentView.getBackground();  
        mParentView.setBackgroundDrawable(null);  
        mParentView.setBackgroundDrawable(d);  
    }

    /**
     * Takes group and child positions, not function ids, and repaints so the highlight moves
     * without a click; the adapter must already exist, so call this only after onCreateView.
     */
    public void setSelectedMenu(int groupId, int childId) {
        exAdapter.setSelectItem(groupId, childId);
        exAdapter.notifyDataSetInvalidated();
    }
}
