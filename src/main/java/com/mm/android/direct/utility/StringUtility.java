/*
 * Maps alarm and sensor type names to localised labels, using two parallel arrays where TYPES[i]
 * is labelled by LABELS[i].
 */
package com.mm.android.direct.utility;

import android.content.Context;

import com.mm.android.direct.gdmssphone.R;

/**
 * Localised labels for the alarm types and door sensor types that pushes carry.
 */
public class StringUtility {
	private static final String[] TYPES = {"VideoMotion", "VideoBlind", "AlarmLocal", "NoAnswerCall",
			"CallNoAnswered", "StorageNotExist", "StorageLowSpace", "StorageFailure", "ProfileAlarmTransmit",
			"DoorMagnetism", "PassiveInfrared", "GasSensor", "SmokingSensor", "WaterSensor", "ActiveGrating"};
	/**
	 * Must stay in the same order and length as TYPES; a new type needs its label at the same
	 * index.
	 */
	private static final int[] LABELS = {R.string.alarm_type_video_motion, R.string.alarm_type_video_blind,
			R.string.alarm_type_local, R.string.alarm_type_no_answer_call, R.string.alarm_type_call_no_answered,
			R.string.alarm_type_storage_not_exist, R.string.alarm_type_storage_low_space,
			R.string.alarm_type_storage_failure, R.string.alarm_type_profile, R.string.sense_door_magnetism,
			R.string.sense_passive_infrared, R.string.sense_gas, R.string.sense_smoke, R.string.sense_water,
			R.string.sense_active_grating};

	/** An unknown type is shown as it came; a missing one as a plain "Alarm". */
	public static String getAlarmStringByType(Context context, String type) {
		if (type == null) {
			return context.getString(R.string.fun_alarm_manager);
		}
		for (int i = 0; i < TYPES.length; i++) {
			// Matching is exact and case-sensitive; for example, "VideoBlind" matches index 1 and
			// returns the video-blind label, while "videoblind" is returned unchanged.
			if (TYPES[i].equals(type)) {
				return context.getString(LABELS[i]);
			}
		}
		return type;
	}
}
