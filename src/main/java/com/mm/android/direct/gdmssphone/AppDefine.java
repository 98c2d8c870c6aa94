/*
 * Holds the processor count, never below 1 even if the runtime reports fewer.
 */
package com.mm.android.direct.gdmssphone;

public class AppDefine {
	public static final int CPU_NUMS = Math.max(1, Runtime.getRuntime().availableProcessors());
}
