package com.mm.params;

/**
 * Result of a rights check: the answer plus an error code.
 */
public class OUT_QueryRights {
	public boolean nHasRight;
	public int nErrorCode;
}
