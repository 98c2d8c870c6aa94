/*
 * A single public field that the caller sets before the query.
 */
package com.mm.params;

/** IO type: 1 alarm inputs, 2 alarm outputs. */
public class IN_QueryIOControlState {
	public int nEmType;
}
