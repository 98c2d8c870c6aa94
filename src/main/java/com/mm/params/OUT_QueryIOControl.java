package com.mm.params;

/**
 * Result of an IO query: an error code, an IO type and an IO count.
 */
public class OUT_QueryIOControl {
	public int nErrorCode;
	public int nEmType;
	public int nIOCount;
}
