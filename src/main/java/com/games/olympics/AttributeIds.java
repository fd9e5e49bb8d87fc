package com.games.olympics;

/** Styled attributes that the editor reads from its theme. */
public class AttributeIds {
	/** Read by FrameAdapter: entry 0 is the thumbnail background. */
	public static final int[] attrIdsLowerFGroup0 = { android.R.attr.galleryItemBackground };
}
