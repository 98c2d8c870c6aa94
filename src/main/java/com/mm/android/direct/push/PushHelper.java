/*
 * Builds and sends push-alarm subscriptions for devices and keeps small push-related settings in
 * one shared preference file. getPushMap turns the stored push items and channels of a device into
 * a map from alarm type to channel numbers, and getVTOPushMap and getDoorPushMap return fixed
 * maps. startPushAlarm and the two Cfg variants copy a map into an IN_PushAlarm and hand it to
 * PushConfigServer; startPushAlarm also picks the server address and the call from the device's
 * capability flags. The preference helpers store a one-time notice flag and a colon-separated list
 * of device ids still awaiting a re-push.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushHelper {

    /**
     * One preference file holds the notice flag, the re-push id list and, under each device id as
     * key, the period read by getPeriodDay.
     */
    private static final String PREFERENCE = "com.google.android.c2dm";
    private static final String PREKEY = "dm_registration";
    private static final String PRENOTICEREPUSH = "notice_repush";
    private static final String PREREPUSHDID = "repush_devid";
    private static final String PRETIME = "time";
    /**
     * The key is sent in the developer-email field of every subscription request built here.
     */
    private static final String APIKEY = OEMConfig.instance().getApiKey();
    private static final String PUSH_SERVER_ADDRESS = "https://fcm.googleapis.com/fcm/send";
    private static final String PUSH_SERVER_ADDRESS_MAIN = "https://fcm.googleapis.com/fcm/send";
    /**
     * Replaces both server addresses in startPushAlarm when the device's fourth capability flag is
     * false.
     */
    private static final String PUSH_SERVER_DAHUA_ADDRESS = "https://fcmcellphonepush.push-relay.example/fcm/send";
    public static final String PUSH_TYPE_RROFILEALARM_TRANSMIT = "ProfileAlarmTransmit";
    private static final String PUSH_TYPE_CALL_NOANSWERED = "CallNoAnswered";
    private static final String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";
    private static final String PUSH_TYPE_VIDEO_BLIND = "VideoBlind";
    private static final String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";
    private static final String PUSH_TYPE_NOANSWER_CALL = "NoAnswerCall";
    private static final String PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist";
    private static final String PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";
    private static final String PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";


    private Event mEvent;
    private static PushHelper pushHelper;

    /**
     * Order matters: getPushMap treats indices 0 to 3 as per-channel types and 4 to 6 (the storage
     * types) as device-wide types.
     */
    private static final String[] PUSHTYPE = {PUSH_TYPE_VIDEO_MOTION, PUSH_TYPE_VIDEO_BLIND, PUSH_TYPE_ALARM_LOCAL,
            PUSH_TYPE_NOANSWER_CALL, PUSH_TYPE_STORAGE_NOT_EXIST, PUSH_TYPE_STORAGE_LOW_SPACE,
            PUSH_TYPE_STORAGE_FAILURE};// 报警类型

    private static final String SENDER_ID = OEMConfig.instance().getSender_ID();

    /**
     * Lazily creates the shared instance; synchronized so two first callers on different threads
     * cannot each build one, though the public constructor still allows extra instances.
     */
    public static synchronized PushHelper instance() {
        if (null == pushHelper) {
            pushHelper = new PushHelper();
        }

        return pushHelper;
    }

    public PushHelper() {
        mEvent = new Event(false);
    }

    /**
     * The context argument is ignored; the token comes straight from Firebase Instance ID.
     */
    public String getRegisterID(Context context) {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Defaults to true until setHasNoticedRePush stores false, and nothing here sets it back.
     */
    public boolean isNoticeRePush(Context context) {
        SharedPreferences registration = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return registration.getBoolean(PRENOTICEREPUSH, true);
    }

    public void setHasNoticedRePush(Context context) {
        SharedPreferences registration = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = registration.edit();
        editor.putBoolean(PRENOTICEREPUSH, false);
        editor.commit();
    }

    /**
     * Decodes the colon-separated list, for example "3:7:12" gives [3, 7, 12]. A key never written
     * returns null while an empty string returns an empty list, so callers can tell the two apart.
     * A non-numeric piece throws NumberFormatException.
     */
    public ArrayList<Integer> getRePushDeviceID(Context context) {
        SharedPreferences registration = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String rePushDid = registration.getString(PREREPUSHDID, null);
        if (null == rePushDid) {
            return null;
        } else if (rePushDid.equals("")) {
            return new ArrayList<Integer>();
        } else {
            ArrayList<Integer> rePushDidList = new ArrayList<Integer>();
            String[] rePush = rePushDid.split(":");
            int len = rePush.length;
            for (int i = 0; i < len; ++i) {
                rePushDidList.add(Integer.parseInt(rePush[i]));
            }

            return rePushDidList;
        }
    }

    /**
     * @param context 设备id更新，防止重复提交
     * @param hasPushedDid
     */
    public void updateRePushDeviceID(Context context, ArrayList<Integer> hasPushedDid) {
        // A null or empty input changes nothing. When the key is still absent it is only
        // initialised to an empty string and nothing is subtracted.
        if (null != hasPushedDid && !hasPushedDid.isEmpty()) {
            SharedPreferences registration = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = registration.edit();
            try {
                if (null == registration.getString(PREREPUSHDID, null)) {
                    editor.putString(PREREPUSHDID, "");
                    editor.commit();
                } else {
                    StringBuffer sb = new StringBuffer();
                    // 把所有的设备id取出来，减去已报警的设备，其余的保存
                    ArrayList<Integer> allPushDid = getRePushDeviceID(context);
                    // removeAll drops every occurrence of each pushed id: stored "3:7:12" with [7]
                    // pushed leaves "3:12".
                    allPushDid.removeAll(hasPushedDid);
                    for (Integer integer : allPushDid) {
                        sb.append(integer).append(":");
                    }
                    // Cuts the trailing colon; when every id was removed the buffer is empty, the
                    // substring call throws and the catch below stores an empty string.
                    String remainDid = sb.substring(0, sb.length() - 1);

                    editor.putString(PREREPUSHDID, remainDid);
                    editor.commit();
                }
            } catch (Exception e) {
                editor.putString(PREREPUSHDID, "");
                editor.commit();
            }
        }
    }

    /**
     * Uses the same colon format as getRePushDeviceID; a null or empty list stores an empty
     * string, which reads back as an empty list and not as null.
     */
    public void setRePushDeviceID(Context context, ArrayList<Integer> rePushedDids) {
        SharedPreferences registration = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = registration.edit();
        if (null != rePushedDids && !rePushedDids.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (Integer integer : rePushedDids) {
                sb.append(integer).append(":");
            }
            String rePushDids = sb.substring(0, sb.length() - 1);

            editor.putString(PREREPUSHDID, rePushDids);
            editor.commit();
        } else {
            editor.putString(PREREPUSHDID, "");
            editor.commit();
        }


    }

    /**
     * 查询一台设备所有支持推送的报警类型以及包含的通道
     */
    public HashMap<String, ArrayList<Integer>> getPushMap(int devID) {
        // Push items refer to channels by database id, so the channel list is needed to translate
        // each id into the channel number sent to the device.
        List<Channel> chnList = ChannelManager.instance().getChannelsByDid(devID);
        List<PushItem> pushFromDev = PushManager.instance().getPushItemsByDid(devID);

        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
        // 针对7类推送的遍历
        for (int i = 0; i < PUSHTYPE.length; i++) {
            // 后三类不需要通道区分
            if (i > 3) {
                // 摄像无关的推送
                for (PushItem pushItem : pushFromDev) {
                    if (pushItem.getType().equals(PUSHTYPE[i])) {
                        pushMap.put(PUSHTYPE[i], null);
                        break;
                    }
                }

            } else {
                // 摄像有关推送
                ArrayList<Integer> oneChannelList = new ArrayList<Integer>();
                // Each matching item adds the number of every channel whose id equals its channel
                // id, so duplicate items give duplicate numbers: two VideoMotion items both on the
                // channel with id 12 and number 3 give [3, 3].
                for (PushItem pushItem : pushFromDev) {
                    if (pushItem.getType().equals(PUSHTYPE[i])) {
                        for (Channel chn : chnList) {
                            if (chn.getId() == pushItem.getChannelId()) {
                                oneChannelList.add(chn.getNum());
                            }
                        }
                    }
                }
                // A channel-based type with no resolved channel is left out of the map altogether,
                // not stored with an empty list.
                if (oneChannelList.size() > 0) {
                    pushMap.put(PUSHTYPE[i], oneChannelList);
                }
            }
        }
        //打印log
        Iterator<Map.Entry<String, ArrayList<Integer>>> iterator = pushMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, ArrayList<Integer>> entry = iterator.next();
            String pushType = entry.getKey();
            ArrayList<Integer> listChn = entry.getValue();
            if(listChn == null) listChn = new ArrayList<Integer>();
            Log.d("PushHelper", "pushType:"+pushType+":"+listChn.toString());
        }
        return pushMap;
    }

    /**
     * @return 获取门口机门铃报警配置 获取到添加的报警类型与通道
     */
    public HashMap<String, ArrayList<Integer>> getVTOPushMap() {
        // Always returns CallNoAnswered on channel 0, without reading any stored configuration.
        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
        ArrayList<Integer> chnCallNoAnswered = new ArrayList<Integer>();
        chnCallNoAnswered.add(0);
        pushMap.put(PUSH_TYPE_CALL_NOANSWERED, chnCallNoAnswered);
        return pushMap;
    }

    /**
     * @return 获取门禁报警配置 获取到添加的报警类型与通道
     */
    public HashMap<String, ArrayList<Integer>> getDoorPushMap() {
        // Adds ProfileAlarmTransmit with a null list on top of the VTO map, the same shape
        // getPushMap uses for device-wide types.
        HashMap<String, ArrayList<Integer>> pushMap = getVTOPushMap();
        pushMap.put(PUSH_TYPE_RROFILEALARM_TRANSMIT, null);
        return pushMap;
    }

    /**
     * @Description:启动推送报警
     */
    public boolean startPushAlarm(long userID, String registerId, long time, HashMap<String, ArrayList<Integer>> pushMap, String mdevUid, String devName) {
        IN_PushAlarm inParam = new IN_PushAlarm();

        // Protocol version 1 sends no config name or app id, unlike the two Cfg variants below.
        inParam.nProtocolVersion = 1;
        inParam.strRegisterId = registerId;
        inParam.strDeveloperEmail = APIKEY;
        inParam.strDeveloperPassword = null;

        inParam.strPushServerAddress = PUSH_SERVER_ADDRESS;
        inParam.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        inParam.nPeriodOfValidity = time;
        inParam.mapPushList = pushMap;
        inParam.strDevID = mdevUid;
        inParam.strDevName = devName;
        int nRet;

        // Indices 0 to 3 of the capability array are read, so it must have at least four entries.
        boolean[] isCaps = PushConfigServer.instance().getCaps(userID);
        //不支持一体化推送
        if (!isCaps[3]) {
            inParam.strPushServerAddress = PUSH_SERVER_DAHUA_ADDRESS;
            inParam.strPushServerAddressMain = PUSH_SERVER_DAHUA_ADDRESS;
        }
        // An empty map means removing the subscription: delNotification when the third flag is
        // set, otherwise the empty map is sent through startPushAlarm.
        if (pushMap.isEmpty()) {
            if (isCaps[2]) {
                return PushConfigServer.instance().delNotification(userID, inParam);
            } else {
                nRet = PushConfigServer.instance().startPushAlarm(userID, inParam);
            }
        } else if (isCaps[0] && isCaps[1]) {
            boolean result = PushConfigServer.instance().enablePush(userID, true);
            return result ? PushConfigServer.instance().addNotification(userID, inParam) : false;
        } else {
            nRet = PushConfigServer.instance().startPushAlarm(userID, inParam);
        }
        // Only the startPushAlarm paths reach here, and a return code of 0 counts as success.
        return nRet == 0 ? true : false;
    }

    /**
     * 统一配置推送
     */
    public boolean startPushAlarmCfg(long userID, String registerId, String appId, long time, HashMap<String, ArrayList<Integer>> pushMap, String mdevUid, String devName) {
        IN_PushAlarm inParam = new IN_PushAlarm();

        // The config name joins token and app id with "+", so "tok" and "app" give "tok+app",
        // while startNewPushAlarmCfg would give "tokapp".
        inParam.strConfigName = registerId + "+" + appId;
        inParam.nProtocolVersion = 2;
        inParam.strRegisterId = registerId;
        inParam.strDeveloperEmail = APIKEY;
        inParam.strDeveloperPassword = null;

        inParam.strPushServerAddress = PUSH_SERVER_ADDRESS;
        inParam.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        inParam.nPeriodOfValidity = time;
        inParam.mapPushList = pushMap;
        inParam.strDevID = mdevUid;
        inParam.strDevName = devName;
        inParam.strAppID = appId;
        inParam.strNoAnsweredNumbers = "";

        // Unlike startPushAlarm, no capability flags are read and the main addresses are always
        // used.
        int nRet = PushConfigServer.instance().startPushAlarm(userID, inParam);
        return nRet == 0;
    }

    /**
     * 统一配置推送(新接口)
     */
    public boolean startNewPushAlarmCfg(long userID, String registerId, String appId, long time, HashMap<String, ArrayList<Integer>> pushMap, String mdevUid, String devName) {
        IN_PushAlarm inParam = new IN_PushAlarm();

        // Same fields as startPushAlarmCfg except the config name has no separator, and the
        // server's boolean result is returned directly.
        inParam.strConfigName = registerId + appId;
        inParam.nProtocolVersion = 2;
        inParam.strRegisterId = registerId;
        inParam.strDeveloperEmail = APIKEY;
        inParam.strDeveloperPassword = null;

        inParam.strPushServerAddress = PUSH_SERVER_ADDRESS;
        inParam.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        inParam.nPeriodOfValidity = time;
        inParam.mapPushList = pushMap;
        inParam.strDevID = mdevUid;
        inParam.strDevName = devName;
        inParam.strAppID = appId;
        inParam.strNoAnsweredNumbers = "";

        return PushConfigServer.instance().startNewPushAlarm(userID, inParam);
    }

    /**
     * @Description:停止推送报警
     */
    public boolean stopPushAlarm(long userID, String registerId) {
        // Only the register id is set here, while stopPushAlarmCfg also sets protocol version 2
        // and the app id.
        IN_PushAlarmStop ptr = new IN_PushAlarmStop();
        ptr.strRegisterID = registerId;

        return PushConfigServer.instance().stopPushAlarm(userID, ptr) == 0;
    }

    /**
     * 统一配置推送
     */
    public boolean stopPushAlarmCfg(long userID, String appId, String registerId) {
        IN_PushAlarmStop ptr = new IN_PushAlarmStop();
        ptr.nProtocolVersion = 2;
        ptr.strRegisterID = registerId;
        ptr.strAppID = appId;

        return PushConfigServer.instance().stopPushAlarm(userID, ptr) == 0;
    }

    /**
     * Reads the value stored under the device id as text, so device 7 reads key "7"; a missing or
     * empty value gives 0 and non-numeric text throws NumberFormatException.
     */
    public int getPeriodDay(Context context, int devID) {
        SharedPreferences registration = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String day = registration.getString(String.valueOf(devID), null);
        if (day == null || day.equals("")) {
            return 0;
        } else {
            return Integer.parseInt(day);
        }
    }

}
