/*
 * Output holder whose public fields are both written back by the call.
 */
package com.mm.params;

/** CommonConfigServer.getDevConfig: the SDK struct to fill, and the error on failure. */
public class OUT_GetDevConfig {
	public Object outData;
	public int nErrorCode;
}
