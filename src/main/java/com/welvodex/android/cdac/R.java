package com.welvodex.android.cdac;

public final class R {

	public static final class styleable {
		public static final int[] CDFontAttrs = new int[] {
			com.welvodex.android.cdac.R.attr.customFont
		};
		public static final int CDFontAttrs_customFont = 0;
	};
	
	public static final class attr {
		public static final int customFont = 0x7f010003;
	};
	
}
