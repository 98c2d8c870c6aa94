package com.mm.android.direct.door;

/**
 * Callbacks from DoorPreviewManager to the door preview: window indexes, the record icon's message
 * code and the talk's login handle.
 */
public interface  DoorPreviewCallback {

   
    void onStartFlashBtn(final int taskId);
    void onOpenDeviceList(final int winIndex);
    void onRecordStop(final int winIndex,final int error);
    void onRemoveCamera(int winIndex,boolean isRecording);
    void vtoHangUp();
    void onAutoTalkFalid(long loginHandle);
}
