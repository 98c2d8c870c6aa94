package com.mm.android.direct.door;

/**
 * Callbacks from the door preview, keyed by device id. onAutoTalkFalid takes a long id.
 */
public interface  DoorPreviewCallback {

   
    void onStartFlashBtn(final int deviceID);
    void onOpenDeviceList(final int deviceID);
    void onRecordStop(final int deviceID,final int channelID);
    void onRemoveCamera(int index,boolean checkAll);
    void vtoHangUp();
    void onAutoTalkFalid(long deviceId);
}
