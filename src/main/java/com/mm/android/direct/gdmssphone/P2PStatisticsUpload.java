package com.mm.android.direct.gdmssphone;

/**
 * One P2P traversal record of a device channel, kept by MyApplication until uploaded.
 */
public class P2PStatisticsUpload {
}
