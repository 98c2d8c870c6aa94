/*
 * Turns a width and height into the size label shown for it.
 */
package com.mm.buss.encode;

import com.mm.params.VideoStandar;

/** Image sizes as the labels of LocalConfigCapUtil.RSNAME. */
public class ResolutionTransform {

	/** The RSNAME label of the size, or "width*height" for a size it does not list. */
	public static String getImageSizeStr(int width, int height) {
		int index = LocalConfigCapUtil.resolutionInttoSize(width, height, new VideoStandar());
		// Index 0 stands both for the first label and for no match. Only 704 by 576 or 480 keeps
		// the label, so 123 by 45 gives "123*45".
		if (index == 0 && !(width == 704 && (height == 576 || height == 480))) {
			return width + "*" + height;
		}
		return LocalConfigCapUtil.RSNAME[index];
	}
}
