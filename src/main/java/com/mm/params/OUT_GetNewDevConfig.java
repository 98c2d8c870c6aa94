/*
 * Both fields are public; outData is Object, so a struct or an array fits.
 */
package com.mm.params;

/** The struct (or array of structs) the config text is parsed into, and the error on failure (-1: text not parsed). */
public class OUT_GetNewDevConfig {
	public Object outData;
	public int nErrorCode;
}
