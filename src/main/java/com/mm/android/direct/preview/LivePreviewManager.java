/*
 * Manages the live-preview grid on top of PlayWindowControl. It turns stored channels into live
 * cameras, plays them in windows, and switches the selected window between its live camera and a
 * playback "brother" camera. It also sends PTZ and door-open commands through INetSDK, saves and
 * restores the window layout, and forwards window events to a PreviewCallback. The live/playback
 * state is one flag and one index for the whole manager, so at most one playback session is
 * tracked at a time. The constructor registers the instance as the SDK message callback, so invoke
 * receives device messages for as long as the SDK keeps that registration.
 */
package com.mm.android.direct.preview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.widget.Configure;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.MemoryChannel;
import com.mm.db.MemoryChannelManager;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LivePreviewManager extends PlayWindowControl implements CB_fMessageCallBack {
    /**
     * Offset passed to addBrotherCamera when a playback camera is attached to a window.
     * getRealIndex treats any index at or above it as a brother index and subtracts it, e.g. 10003
     * maps back to window 3.
     */
    public static final int BASE_BROTHER_INDEX = 10000;

    /**
     * Positions of the three toolbar buttons, used with start/stopToolbarBtnFlash to make the
     * zoom, talk and record buttons blink while that feature is active.
     */
    public static final int TOOLBAR_EPTZ_INDEX = 0;
    public static final int TOOLBAR_TALK_INDEX = 1;
    public static final int TOOLBAR_RECORD_INDEX = 2;
    /**
     * 16 scaled by screen density and truncated by the int cast, e.g. density 1.5 gives 24 and
     * density 2.75 gives 44.
     */
    public static final int TEXTHEIGHT = (int) (16 * Configure.screenDensity);
    private static final String TAG = "LivePreviewManager";

    /**
     * Kept alongside the copy passed to super so this class can fire its own PreviewCallback
     * events. Every use checks it for null, and unInit clears it.
     */
    private PreviewCallback mCallback;

    /**
     * Used without a null check by onPlayFinished, so setHandler must be called before any
     * playback can finish.
     */
    private Handler mhandler;

    public void setHandler(Handler handler) {
        mhandler = handler;
    }

    /**
     * While true, saveAllPlayer returns without saving and onControlClick does not open the device
     * list.
     */
    private boolean mIsPushEvent = false;

    public void setPushEvent(boolean isPushEvent) {
        mIsPushEvent = isPushEvent;
    }

    /**
     * Set to true when the device list is requested from an empty window and cleared only through
     * setShowDevList. Repeated taps therefore do not open the list twice until the caller resets
     * it.
     */
    private boolean mIsShowDeviceList = false;

    /**
     * One flag for the whole manager, not per window. stopPlaybackAndStartPreView clears it
     * whatever index it is given.
     */
    private boolean mIsPlayback = false;

    private ExecutorService mExecutorService = null;

    /**
     * -1 means no playback window. onRealTimeClick and stopPlaybackAndStartPreView reset it, and
     * only setPlaybackIndex gives it another value.
     */
    private int mPlaybackIndex = -1;

    public LivePreviewManager() {
        super();

        // The pool serves the timed PTZ tasks so their 200 ms sleep runs off the caller's thread;
        // with 4 CPUs it holds 12 threads.
        mExecutorService = Executors.newFixedThreadPool(AppDefine.CPU_NUMS * 3);
        INetSDK.SetDVRMessCallBack(this);
    }

    @Override
    public void unInit() {

        // Cleared before super.unInit so events raised during teardown are not forwarded to a
        // callback that is going away.
        mCallback = null;
        super.unInit();
    }

    public void setCallBack(PreviewCallback cb) {
        super.setCallBack(cb);
        mCallback = cb;
    }

    public void setShowDevList(boolean isShow) {
        mIsShowDeviceList = isShow;
    }

    public boolean isPlayback() {
        return mIsPlayback;
    }

    public void setIsPlayback(boolean isPlayback) {
        this.mIsPlayback = isPlayback;
    }

    public int getPlaybackIndex() {
        return mPlaybackIndex;
    }

    public void setPlaybackIndex(int index) {
        mPlaybackIndex = index;
    }

    /**
     * Returns false only when the channel id is unknown. Otherwise it returns true at once,
     * because the stream starts asynchronously and its outcome arrives later through
     * onPlayerResult.
     */
    public boolean playChannel(int winIndex, int channelId) {
        boolean result = true;
        Channel channel = ChannelManager.instance().getChannelByID(channelId);
        if (channel == null) {
            result = false;
        } else {
            DirectRTCamera directRTCamera = transferDirCamera(channel);
            mPlayWindow.addCamera(winIndex, directRTCamera);

            // Each played window gets a fresh PreviewWinCell under the "winCell" flag.
            // getPreviewWinCell and isTalking read per-window state from it.
            PreviewWinCell winCell = new PreviewWinCell();
            mPlayWindow.addFlag(winIndex, "winCell", winCell);
            mPlayWindow.playAsync(winIndex);
            if (mCallback != null) {
                mCallback.onOpenEvent();
            }
        }
        return result;
    }

    /**
     * Puts channel i of the list into window i. An unknown id leaves its window empty and does not
     * shift later channels, e.g. ids [5, 99, 7] with 99 unknown fill windows 0 and 2.
     */
    public void playChannels(List<Integer> channelIds) {
        // stop
        stopPlaybackAndStartPreView(mPlaybackIndex, false);
        // The current page is stopped and every camera removed before adding, so cameras from the
        // previous layout cannot remain in windows the new list does not cover.
        mPlayWindow.stopCurPageAsync();
        mPlayWindow.clearCameras();
        // start
        for (int i = 0; i < channelIds.size(); i++) {
            Channel channel = ChannelManager.instance().getChannelByID(channelIds.get(i));
            if (channel != null) {
                DirectRTCamera directRTCamera = transferDirCamera(channel);
                mPlayWindow.addCamera(i, directRTCamera);
                PreviewWinCell winCell = new PreviewWinCell();
                mPlayWindow.addFlag(i, "winCell", winCell);
            }

        }
        // Starts only the windows on the current page, not each added camera one by one.
        mPlayWindow.playCurPageAsync();

        if (mCallback != null) {
            mCallback.onOpenEvent();
        }

    }

    /**
     * 开门，成功返回0，否则返回错误码
     */
    public int unLock(Device device, String pwd, int channelNum) {
        // A handle of 0 means the login failed, and the login's own error code is returned in
        // place of an SDK error.
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        if (loginHandle.handle == 0) {
            return loginHandle.errorCode;
        }

        NET_CTRL_ACCESS_OPEN accessOpen = new NET_CTRL_ACCESS_OPEN();
        accessOpen.nChannelID = channelNum;
        accessOpen.szTargetID = pwd;
        // Sends the command code 254 with the access-open structure, naming the channel and the
        // password as target, and waits up to 5000 ms for the device.
        boolean isUnlocked = INetSDK.ControlDevice(loginHandle.handle, 254, accessOpen, 5000);

        // Returns the login reference obtained from getLoginHandle, whether or not the door
        // opened.
        LoginManager.instance().release(String.valueOf(device.getId()));

        // 0 on success; otherwise the SDK's last error, read right after the failed call.
        return isUnlocked ? 0 : INetSDK.GetLastError();
    }

    /**
     * 获取窗口包含的信息
     * 
     * @param winIndex
     * @return
     */
    public PreviewWinCell getPreviewWinCell(int winIndex) {
        // Returns null when the window has no "winCell" flag, as for a window never opened through
        // playChannel or playChannels. Callers such as isTalking must handle that.
        return (PreviewWinCell) mPlayWindow.getFlag(winIndex, "winCell");
    }

    /**
     * 根据播放器状态设置窗口中心图标
     * 
     * @param winIndex
     */
    public void setCenterIcon(int winIndex) {
        // Player status codes map to icons: 0 playing, 1 normal, 3 progress, 4 refresh. Status 2
        // and any other value also show the normal icon.
        int status = mPlayWindow.getPlayerStatus(winIndex);

        switch (status) {
            case 0:
                // 根据一些状态来,进行设置提示信息
                setIconMode(WIN_STATES.PLAYING, winIndex, null);

                break;

            case 1:
                setIconMode(WIN_STATES.NORMAL, winIndex, null);

                break;

            case 3:
                setIconMode(WIN_STATES.PROGRESS, winIndex, null);
                break;

            case 4:
                setIconMode(WIN_STATES.REFRESH, winIndex, null);
                break;

            default:
                setIconMode(WIN_STATES.NORMAL, winIndex, null);
        }

    }

    /**
     * Returns a window to its idle look and stops all three toolbar flashes, so no button keeps
     * blinking from a previous stream.
     */
    public void showOpenWindow(int winIndex) {

        setIconMode(WIN_STATES.NORMAL, winIndex, null);

        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);

    }

    /**
     * Brings each toolbar flash in line with the window's current state: record from the player,
     * talk from the PreviewWinCell, and zoom from the scale.
     */
    public void showPlayingWindow(int winIndex) {
        setIconMode(WIN_STATES.PLAYING, winIndex, null);

        if (mPlayWindow.isRecording(winIndex)) {
            mPlayWindow.startToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        }
        if (isTalking(winIndex)) {
            mPlayWindow.startToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        }
        if (isEPTZing(winIndex)) {
            mPlayWindow.startToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        }

    }

    /**
     * Unlike showPlayingWindow, the waiting and refreshing views below stop every flash, since no
     * stream is running to record, talk on or zoom.
     */
    public void showWaitingWindow(int winIndex) {

        setIconMode(WIN_STATES.PROGRESS, winIndex, null);

        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);

    }

    public void showRefreshingWindow(int winIndex) {
        setIconMode(WIN_STATES.REFRESH, winIndex, null);

        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);

    }

    /**
     * 转化为直连摄像头
     * 
     * @param channel
     * @return
     */
    private DirectRTCamera transferDirCamera(Channel channel) {
        // Builds a live camera from the owning device's login parameters and forces P2P mode 3 on
        // them.
        DirectRTCamera directRTCamera = new DirectRTCamera();

        Device device = DeviceManager.instance().getDeviceByChannelID(channel.getId());
        LoginParam loginParam = LoginModule.instance().getLoginParam(device);
        directRTCamera.loginParam = loginParam;
        directRTCamera.loginParam.iP2PMode = 3;
        
        // A negative channel number is turned into a base channel index: with preview number 4 the
        // step is 4 and stream type 7, otherwise the step is 16 and stream type 10. For example
        // num -3 with preview 4 gives channel (3 - 1) * 4 = 8, and num -1 gives channel 0 either
        // way.
        if (channel.getNum() < 0) {
            if (channel.getPreviewNo() == 4) {
                directRTCamera.streamType = 7;
                directRTCamera.channel = (-channel.getNum() - 1) * 4;
            } else {
                directRTCamera.streamType = 10;
                directRTCamera.channel = (-channel.getNum() - 1) * 16;
            }
        } else {
            directRTCamera.channel = channel.getNum();
            // Non-negative numbers are used as-is, and the live stream type comes from the
            // device's preview type.
            directRTCamera.streamType = StreamTypeUtils.getRealPlayType(device.getPreviewType());
        }

        return directRTCamera;
    }

    /**
     * 从当前直播模式切换到回访模式
     * 
     * @param beforetime
     */
    public void onRealTimeClick(int beforetime) {

        // Works on the selected window only. A window with no camera is ignored.
        int curIndex = mPlayWindow.getSelectedWindowIndex();
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(curIndex);
        if (camera == null) {
            return;
        }

        // The zoom flash is stopped because the window's player is about to change.
        if (this.isEPTZing(curIndex)) {
            mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        }

        // The same click toggles: in playback it returns to live, and in live it starts playback.
        // When the window is neither in playback nor streaming, nothing happens.
        if (mIsPlayback) {
            // 此时转到直播
            stopPlaybackAndStartPreView(curIndex, true);
        } else if (mPlayWindow.isStreamPlayed(curIndex)) {
            // 直播中点击回放时
            mIsPlayback = true;
            mPlaybackIndex = -1;
            if (mCallback != null) {
                mCallback.onChangeMenuState(true, curIndex);

            }

            Camera brotherCamera = mPlayWindow.getBrotherCamera(curIndex);
            // Times are in seconds (they are multiplied by 1000 for Date), so curTime 1000 with
            // beforetime 30 plays back from 970 to 1000.
            long curTime = mPlayWindow.getCurTime(curIndex);
            // 录像兄弟摄像头不存在时
            if (brotherCamera == null) {
                // With no brother yet, a playback camera is built that copies the live camera's
                // login and channel and uses the playback stream type matching its live type.
                DirectPBCamera playbackCamera = new DirectPBCamera();
                playbackCamera.loginParam = camera.loginParam;
                playbackCamera.channel = camera.channel;
                playbackCamera.streamType = StreamTypeUtils.getPlayBackTypeByRealPlayType(camera.getStreamType());

                playbackCamera.beginTime = curTime - beforetime;
                playbackCamera.endTime = curTime;
                Date beginDate = new Date((curTime - beforetime) * 1000L);
                Date endDate = new Date(curTime * 1000L);

                mPlayWindow.addBrotherCamera(curIndex, BASE_BROTHER_INDEX, playbackCamera);
            } else {
                // An existing brother is reused; only its time range and stream type are
                // refreshed, and it is registered again under the same offset.
                DirectPBCamera playbackCamera = (DirectPBCamera) brotherCamera;

                Time beginTime = new Time(mPlayWindow.getCurTime(curIndex) - beforetime);
                Time endTime = new Time(mPlayWindow.getCurTime(curIndex));
                playbackCamera.beginTime = mPlayWindow.getCurTime(curIndex) - beforetime;
                playbackCamera.endTime = mPlayWindow.getCurTime(curIndex);
                playbackCamera.streamType = StreamTypeUtils.getPlayBackTypeByRealPlayType(camera.getStreamType());

                mPlayWindow.addBrotherCamera(curIndex, BASE_BROTHER_INDEX, playbackCamera);
            }

            // The window's player is switched and restarted asynchronously. In live mode this runs
            // only after the playback camera has been set up and registered.
            mPlayWindow.switchPlayer(curIndex, true);
            mPlayWindow.playAsync(curIndex);

        }

    }

    /**
     * 从回访跳转到直播
     */
    public void stopPlaybackAndStartPreView(int winIndex, boolean startPreview) {

        // This does nothing unless playback is active, so callers may call it freely; playChannels
        // passes mPlaybackIndex, which stays -1 until a playback has started.
        if (mIsPlayback) {
            // The menu is told to leave playback mode before the state is cleared.
            if (mCallback != null) {
                mCallback.onChangeMenuState(false, winIndex);

            }

            mIsPlayback = false;
            mPlaybackIndex = -1;

            // Any snapshot in progress is stopped when leaving playback.
            this.stopSnapShoting();

            // playChannels passes false, because it clears every camera right after, so restarting
            // the live player would be wasted.
            if (startPreview) {
                // 回到直播状态
                mPlayWindow.switchPlayer(winIndex, true);
                mPlayWindow.playAsync(winIndex);
            }

        }

    }

    /**
     * 云台，快速转动
     * 
     * @param index
     * @param t
     * @param p1
     * @param p2
     * 
     */
    public void onPTZControl(final int index, final int t, final byte p1, final byte p2) {

        // The task reads the camera and stream state when it runs, not when it is submitted. It
        // sends the command with the final flag false, waits 200 ms and sends it again with true,
        // giving a short burst of movement. The other overload names this flag stop.
        Runnable ptzRun = new Runnable() {

            @Override
            public void run() {
                int curIndex = index;
                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(curIndex);
                if (camera == null) {
                    return;
                }
                if (mPlayWindow.isStreamPlayed(curIndex)) {
                    LoginHandle loginHandle = getLoginHandleByIndex(curIndex);
                    if (loginHandle == null || loginHandle.handle == 0) {
                        return;
                    }

                    // Any interruption of the sleep is only printed, and the second command is
                    // still sent, so the movement is always ended.
                    INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, t, p1, p2, (byte) 0, false);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, t, p1, p2, (byte) 0, true);
                    // Returns the login reference taken by getLoginHandleByIndex. The early
                    // returns above happen before a usable handle exists.
                    LoginManager.instance().release(loginHandle.deviceId);
                }
            }
        };
        mExecutorService.submit(ptzRun);
    }

    /**
     * Synchronous overload that sends a single command with the caller's stop flag on the calling
     * thread. Like the timed version, it does nothing unless the window's stream is playing.
     */
    public void onPTZControl(final int index, final int t, final byte p1, final byte p2, boolean stop) {
        int curIndex = index;
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(curIndex);
        if (camera == null) {
            return;
        }
        if (mPlayWindow.isStreamPlayed(curIndex)) {
            LoginHandle loginHandle = getLoginHandleByIndex(curIndex);
            if (loginHandle == null || loginHandle.handle == 0) {
                return;
            }

            INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, t, p1, p2, (byte) 0, stop);
            LoginManager.instance().release(loginHandle.deviceId);
            
        }
    }

    /**
     * 保存当前所有窗口的通道和分割数
     * 
     * @param saveTour
     */
    public void saveAllPlayer(boolean saveTour) {

        // With saveTour true and no cameras, the saved layout is kept instead of being overwritten
        // by an empty one. With saveTour false, an empty layout is still stored.
        if (saveTour && mPlayWindow.isCameraMapEmpty()) {
            return;
        }
        if (mIsPushEvent) {
            // 如果在推送模式下,就不能再保存,不能再点鍵
            return;
        }
        MemoryChannel memory = new MemoryChannel();
        int split = mPlayWindow.getPageCellNumber();
        memory.setSplite(split);
        List<Integer> ids = new ArrayList<Integer>();
        Channel channel = null;
        // Channel ids are collected in the map's iteration order, and cameras that do not map to a
        // channel are skipped. On restore, playChannels puts them in consecutive windows, so
        // windows 0 and 2 come back as 0 and 1.
        Map<Integer, Camera> navigableMap = mPlayWindow.getAllCameras();
        Set<Integer> windowIndexs = navigableMap.keySet();
        for (Integer windowindex : windowIndexs) {
            channel = cameraToChannel((DirectBaseCamera) navigableMap.get(windowindex));
            if (channel != null) {
                ids.add(channel.getId());
            }
        }
        memory.setChannelIds(ids);
        // 数据库中没有一条纪录时,添加一条纪录,否则,就刷新对应的纪录
        if (MemoryChannelManager.instance().getMemoryChannel() == null) {
            MemoryChannelManager.instance().addMemoryChannel(memory);
        } else {
            MemoryChannelManager.instance().upDateMemoryChannel(memory);
        }

    }

    /**
     * Saves with saveTour true, so closing an already empty screen does not erase the stored
     * layout. The callback is told only after every window has closed.
     */
    public void saveAndcloseAll() {
        saveAllPlayer(true);

        super.closeAll();

        if (mCallback != null) {
            mCallback.onCloseAll();
        }

    }

    // 没有打开的窗口时恢复保存的通道，否则保存并关闭全部
    public void onMemorySwitchClick() {
        if (mPlayWindow.getAllCameras().size() == 0) {
            // Restoring requires a saved record. With none, the click does nothing.
            MemoryChannel memory = MemoryChannelManager.instance().getMemoryChannel();
            if (memory != null) {
                int split = memory.getSplite();

                List<Integer> ids = memory.getChannelIds();
                // 如果通道为0,就停止当前的一些动作
                if (ids.size() == 0) {
                    if (mCallback != null) {
                        // Passes 0 where invoke passes the SDK login id.
                        mCallback.onAutoTalkStop(0);
                    }

                } else {
                    // 显示当前分割的画面
                    if (mCallback != null) {
                        // The split is reported before playChannels so the grid has the saved cell
                        // count when the windows are filled.
                        mCallback.onChangeSplit(split);

                    }
                    this.playChannels(ids);

                }

            }

        } else {
            saveAndcloseAll();
        }

    }

    /**
     * 根据窗口索引，获取当的loginhandle
     * 
     * @param curIndex
     * @return
     */
    private LoginHandle getLoginHandleByIndex(int curIndex) {
        // Returns null for an empty window. A deviceID that is not numeric makes parseInt throw
        // NumberFormatException.
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(curIndex);
        if (camera == null) {
            return null;
        }
        Device device = DeviceManager.instance().getDeviceByID(Integer.parseInt(camera.loginParam.deviceID));
        return LoginModule.instance().getLoginHandle(device);
    }

    /**
     * 判断当前窗口的Index是否在当前的页面
     * 
     * @return
     */
    public boolean checkInCurrentPage(int winIndex) {
        // Brother indices are mapped back to their main window first.
        winIndex = getRealIndex(winIndex);

        if (mPlayWindow.getCamera(winIndex) == null) {
            return false;// 摄像头不存在,当然不在当前页面
        } else {
            int windowPos = mPlayWindow.getWinPosition(winIndex);
            int nCurPage = mPlayWindow.getCurrentPage();
            int nCurPageSplit = mPlayWindow.getPageCellNumber();
            // The position must fall in [page * split, (page + 1) * split), e.g. page 1 with split
            // 4 accepts positions 4 to 7.
            if ((windowPos >= (nCurPage * (nCurPageSplit))) && (windowPos < ((nCurPage + 1) * (nCurPageSplit)))) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * 只是此窗口才打开，其它地方的声音,全部关闭
     * 
     * @param winIndex
     */
    public void openAudio(int winIndex) {
        // Does nothing while sound is off. Otherwise all audio is closed first so only this window
        // is heard.
        if (mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            mPlayWindow.playAudio(winIndex);
        }

    }

    /**
     * 停掉Audio
     */
    public void stopAudio() {
        // Clears the sound flag, so a later openAudio stays silent until switchAudio turns sound
        // on again.
        if (mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            mIsSoundOn = false;
            if (mCallback != null) {
                mCallback.onAudioChange(mIsSoundOn);
            }
        }
    }

    /**
     * 根据是否需要打开，进行外部切换声音
     */
    @Override
    public void switchAudio(int winIndex) {
        // All audio is closed in both directions. Turning sound on then plays only the given
        // window, and the callback receives the new state.
        if (mPlayWindow != null) {
            mPlayWindow.closeAllAudio();
            if (mIsSoundOn) {
                mIsSoundOn = false;
                // do nothing
            } else {
                mIsSoundOn = true;
                mPlayWindow.playAudio(winIndex);
            }

            if (mCallback != null) {
                mCallback.onAudioChange(mIsSoundOn);
            }

        }

    }

    /**
     * 判断当前窗口是否在直播
     * 
     * @return
     */
    public boolean isPlaying() {
        // Reports the stream state of the selected window only.
        int curIndex = mPlayWindow.getSelectedWindowIndex();
        return mPlayWindow.isStreamPlayed(curIndex);
    }

    /**
     * 判断当前零窗口是否有画面，而不是黑屏
     * 
     * @return
     */
    public boolean isZeroWindow() {

        // False when the selected window has no channel or the channel's preview number is -1; any
        // other preview number counts as showing a picture.
        Channel channel = getChannelByCurWindow();
        if (channel != null) {
            if (channel.getPreviewNo() == -1) {
                return false;
            }

            return true;
        }

        return false;

    }

    /**
     * 判断当前窗口是否在录像中
     * 
     * @return
     */
    public boolean isRecording() {
        int curIndx = mPlayWindow.getSelectedWindowIndex();
        return mPlayWindow.isRecording(curIndx);
    }

    /**
     * 判断当前窗口是否在对讲中
     * 
     * @return
     */
    public boolean isTalking(int winIndex) {
        PreviewWinCell winCell = getPreviewWinCell(winIndex);
        if (winCell == null) {
            return false;
        } else {
            return winCell.isTalking();
        }

    }

    /**
     * 判断当前窗口是否处于Eptz状态
     * 
     * @return
     */
    public boolean isEPTZing(int winIndex) {
        // Zoom counts as active only above a scale of 1, so exactly 1.0 is not zoomed.
        return mPlayWindow.getScale(winIndex) > 1;
    }

    // 兄弟窗口索引换算为主窗口索引
    public int getRealIndex(int curWindow) {

        // e.g. 10002 returns 2, while 9999 is returned unchanged.
        if (curWindow >= BASE_BROTHER_INDEX) {
            return curWindow - BASE_BROTHER_INDEX;
        }

        return curWindow;
    }

    /**
     * 获取当前窗口的设备信息,可能为空，所以编码时要进行判断
     * 
     * @return
     */
    public Device getDevcieByCurWindow() {
        int choose = mPlayWindow.getSelectedWindowIndex();
        return getDevcieByWindowIndex(choose);
    }

    /**
     * 根据窗口索引获取Devier信息
     * 
     * @param winIndex
     * @return
     */
    public Device getDevcieByWindowIndex(int winIndex) {

        // Returns null for an empty window. Integer.valueOf throws NumberFormatException if the
        // stored deviceID is not numeric.
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
        if (camera == null) {
            return null;
        }

        int iDeviceId = Integer.valueOf(camera.loginParam.deviceID);
        Device d = DeviceManager.instance().getDeviceByID(iDeviceId);
        return d;
    }

    /**
     * 网络中断，把所有的指定id的相应窗口显示出断网的错误
     * 
     * @param deviceID
     */
    public void disconnect(int deviceID, Activity context) {
        // Only windows on the current page are checked: positions page * split up to, but not
        // including, (page + 1) * split, each turned into a window index with getWinIndex. Page 2
        // with split 4 checks positions 8 to 11.
        int nCurPage = mPlayWindow.getCurrentPage();
        int nCurPageSplit = mPlayWindow.getPageCellNumber();

        int beginIndex = nCurPageSplit * nCurPage;
        int endIndex = nCurPageSplit * (nCurPage + 1);
        for (int index = beginIndex; index < endIndex; index++) {
            int winIndex = mPlayWindow.getWinIndex(index);
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
            if (camera == null) {
                continue;
            }
            if (deviceID == Integer.parseInt(camera.loginParam.deviceID)) {
                // An unknown channel is reported as missing without stopping its stream. A known
                // channel is stopped and reported as disconnected with a "device-channel" label.
                // Both reports use error code 105 with the window index under "num" and the text
                // under "textName".
                Channel channel = getChannelByWindowIndex(winIndex);
                if (channel == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("num", winIndex);
                    bundle.putString("textName", context.getString(R.string.push_chn_not_exist));
                    if (mCallback != null) {
                        mCallback.onError(105, bundle);
                    }
                } else {
                    mPlayWindow.stopAsync(winIndex);
                    Device device = DeviceManager.instance().getDeviceByID(channel.getdId());
                    String deviceName = device.getDeviceName();
                    String channelName = channel.getName();
                    StringBuilder sb = new StringBuilder();
                    sb.append(deviceName);
                    sb.append("-");
                    sb.append(channelName);
                    String textName = sb.toString();

                    Bundle bundle = new Bundle();
                    bundle.putInt("num", winIndex);
                    bundle.putString("textName", context.getString(R.string.dev_state_disconnected) + " - " + textName);
                    if (mCallback != null) {
                        mCallback.onError(105, bundle);
                    }
                }
            }

        }

    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 以下功能为实现CallBack接口
     */
    // //////////////////////////////////////////////////////////////////////////////////////////////////////

    // 处理控件按钮事件
    @Override
    public void onControlClick(int nWinIndex, IWindowListener.ControlType type) {
        // The device list opens only outside push mode and only while it is not already shown. A
        // refresh request is forwarded without those checks.
        if (type == IWindowListener.ControlType.Control_Open) {
            // 调出设备树
            if (!mIsPushEvent && !mIsShowDeviceList) {
                mIsShowDeviceList = true;
                if (mCallback != null) // 打开通道树
                    mCallback.onOpenDeviceList(nWinIndex);
            }
        } else if (type == IWindowListener.ControlType.Control_Reflash) {
            // 处理刷新事件
            if (mCallback != null)
                mCallback.onReflash(nWinIndex);
        }
    }

    @Override
    public void onPlayerResult(int nWinIndex, int nStatus, int error) {
        // Logged at error level, then forwarded unchanged.
        Log.e("dev", "LivePreviewManager onPlayerResult");
        if (mCallback != null) {
            mCallback.onPlayerResult(nWinIndex, nStatus, error);
        }
    }

    @Override
    public void onSlippingBegin(IWindowListener.Direction em) {
        // This and the following window events let the base class update its own state first and
        // then forward the same arguments to the callback when one is set.
        super.onSlippingBegin(em);
        if (mCallback != null)
            mCallback.onSlippingBegin(em);
    }

    @Override
    public void onSlippingEnd(IWindowListener.Direction em) {
        super.onSlippingEnd(em);
        if (mCallback != null)
            mCallback.onSlippingEnd(em);
    }

    @Override
    public void onPTZZoomBegin(int nWinIndex) {
        super.onPTZZoomBegin(nWinIndex);
        if (mCallback != null)
            mCallback.onPTZZoomBegin(nWinIndex);
    }

    @Override
    public void onPTZZoomEnd(int nWinIndex, IWindowListener.ZoomType em) {
        super.onPTZZoomEnd(nWinIndex, em);
        if (mCallback != null)
            mCallback.onPTZZoomEnd(nWinIndex, em);
    }

    @Override
    public void onWindowSelected(int nWinIndex) {
        super.onWindowSelected(nWinIndex);
        if (mCallback != null) {
            mCallback.onWindowSelected(nWinIndex);
        }

    }

    @Override
    public void onSelectWinIndexChange(int nNewIndex, int nOldIndex) {
        super.onSelectWinIndexChange(nNewIndex, nOldIndex);
        if (mCallback != null) {
            mCallback.onSelectWinIndexChange(nNewIndex, nOldIndex);
        }

    }

    @Override
    public void onRecordStop(int nWinIndex, int reason) {
        super.onRecordStop(nWinIndex, reason);
        if (mCallback != null) {
            mCallback.onRecordStop(nWinIndex, reason);
        }
    }

    @Override
    public void onMoveWindowBegin(int nWinIndex) {
        super.onMoveWindowBegin(nWinIndex);
        // 没有摄像头的窗口不显示移动效果
        if (mPlayWindow.getCamera(nWinIndex) == null) {
            // The base class still sees the gesture; only the callback is kept out of moves on
            // empty windows.
            return;
        }
        if (mCallback != null)
            mCallback.onMoveWindowBegin(nWinIndex);
    }

    @Override
    public void onMovingWindow(int nWinIndex, float rawx, float rawy) {
        super.onMovingWindow(nWinIndex, rawx, rawy);

        // 没有摄像头的窗口不显示移动效果
        if (mPlayWindow.getCamera(nWinIndex) == null) {
            return;
        }
        if (mCallback != null)
            mCallback.onMovingWindow(nWinIndex, rawx, rawy);
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onMoveWindowEnd(int nWinIndex, float rawx, float rawy) {
        // 没有摄像头的窗口不显示移动效果
        if (mPlayWindow.getCamera(nWinIndex) == null) {
            // super.onMoveWindowEnd runs and decides the return value in both branches; only the
            // callback notification depends on the window having a camera.
            return super.onMoveWindowEnd(nWinIndex, rawx, rawy);
        }
        if (mCallback != null)
            mCallback.onMoveWindowEnd(nWinIndex, rawx, rawy);
        
        return super.onMoveWindowEnd(nWinIndex, rawx, rawy);
    }

    @Override
    public void onMaximineWindowSize(int nCurWinIndex, int nPrePage, int nPrePageSplit) {
        super.onMaximineWindowSize(nCurWinIndex, nPrePage, nPrePageSplit);
        if (mCallback != null) {
            mCallback.onMaximineWindowSize(nCurWinIndex, nPrePage, nPrePageSplit);
        }
    }

    @Override
    public void onResumeWindowSize(int nCurWinIndex, int nCurPage, int nCurPageSplit) {
        super.onResumeWindowSize(nCurWinIndex, nCurPage, nCurPageSplit);
        if (mCallback != null) {
            mCallback.onResumeWindowSize(nCurWinIndex, nCurPage, nCurPageSplit);
        }
    }

    @Override
    public boolean onWindowDBClick(int nWinIndex, int type) {
        // With no callback the answer is false; otherwise the callback's answer is returned
        // without involving the base class.
        return mCallback == null ? false : mCallback.onWindowDBClick(nWinIndex, type);
    }

    @Override
    public void onSwapCell(int nWinIndex1, int nWinIndex2) {
        super.onSwapCell(nWinIndex1, nWinIndex2);
        if (mCallback != null) {
            mCallback.onSwapCell(nWinIndex1, nWinIndex2);
        }
    }

    @Override
    public boolean onWindowLongPressBegin(int nWinIndex, IWindowListener.Direction dr) {
        return mCallback == null ? false : mCallback.onWindowLongPressBegin(nWinIndex, dr);
    }

    @Override
    public void onPlayFinished(final int winIndex) {
        super.onPlayFinished(winIndex);
        // Runs on the handler's thread. The finished index may be a brother index, so it is mapped
        // back before playback is stopped and live preview restarted there.
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                int windowIndex = getRealIndex(winIndex);
                stopPlaybackAndStartPreView(windowIndex, true);
            }
        });
    }

    @Override
    public void onSplitNumber(int nCurPageSplit, int nCurPage, int nPrePageSplit, int nPrePage) {
        if (mCallback != null) {
            mCallback.onSplitNumber(nCurPageSplit, nCurPage, nPrePageSplit, nPrePage);
        }
    }

    @Override
    public void onEZooming(int nWinIndex, float fScale) {
        // Checks the selected window's stream but sets the flash on the zooming window: a scale
        // above 1.0 starts the zoom flash, and 1.0 or less stops it.
        if (isPlaying()) {
            if (fScale <= 1.0f) {
                mPlayWindow.stopToolbarBtnFlash(nWinIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
            } else {
                mPlayWindow.startToolbarBtnFlash(nWinIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
            }
        }

    }

    @Override
    public void onEZoomEnd(int nWinIndex) {
        // Only delegates. The flash state was already set by onEZooming.
        super.onEZoomEnd(nWinIndex);
    }

    @Override
    public boolean invoke(int lCommand, long lLoginID, Object param, String pchDVRIP, int nDVRPort) {
        // Returns true only for command 12291, which is forwarded as onAutoTalkStop, and command
        // 12299, which is forwarded as onAutoTalkFalid, each with the login id. Every other
        // command returns false.
        boolean isReceive = false;
        switch (lCommand) {
            case 12291:
                if (mCallback != null) {
                    mCallback.onAutoTalkStop(lLoginID);
                }
                isReceive = true;
                break;
            case 12299:
                if (mCallback != null) {
                    mCallback.onAutoTalkFalid(lLoginID);
                }
                isReceive = true;
                break;
            default:
                isReceive = false;
                break;
        }

        return isReceive;
    }

}
