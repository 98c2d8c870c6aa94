/*
 * Checks the pure helpers of LocalConfigCapUtil without Robolectric: names from a size mask, a
 * bit-rate range, and the list of bit-rate strings.
 */
package com.mm.buss.encode;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;

public class LocalConfigCapUtilTest {

	@Test
	public void resolutionsOfSizeMask() {
		assertEquals(Arrays.asList("D1", "CIF", "720", "1080"),
				LocalConfigCapUtil.getResolutionType((1 << 0) | (1 << 3) | (1 << 17) | (1 << 18)));
	}

	@Test
	public void bitRateRange() {
		int[] range = new int[2];
		// The range is written into the array passed in. Changing only the fifth argument from 7
		// to 5 raises the low bound from 192 to 512.
		LocalConfigCapUtil.getBitRateScope(25, 50, 352, 288, 7, range);
		assertArrayEquals(new int[] { 192, 1024 }, range);
		LocalConfigCapUtil.getBitRateScope(25, 50, 352, 288, 5, range);
		assertArrayEquals(new int[] { 512, 1024 }, range);
		// The start passed is 192 - 320 = -128, yet the list still begins at 192 and ends at the
		// high bound of 1024.
		assertEquals(Arrays.asList("192", "224", "256", "300", "320", "384", "448", "512", "640", "768", "896", "1024"),
				LocalConfigCapUtil.getBitRateStrs(range[0] - 320, 300, range[1]));
	}
}
