/*
 * Applies a font from FontsManager to text, both when measuring and when drawing, and wraps a
 * whole string in such a span; with no font loaded, the paint is left as it is.
 */
package com.welvodex.android.cdac.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * An specialized {@link MetricAffectingSpan} that allows customizing the font's properties for an associated text.
 * 
 */
public class CDTypefaceSpan extends MetricAffectingSpan {

	/**
	 * Null when FontsManager returns no font, for example for an empty name or a failed load; both
	 * update methods then change nothing.
	 */
	private Typeface mTypeface;

	public CDTypefaceSpan(final Context context, final String typefaceName) {
		this.mTypeface = FontsManager.getFont( context, typefaceName );
	}

	@Override
	public void updateMeasureState(final TextPaint p) {
		if ( null != mTypeface ) {
			// The same typeface and flag are set here and in updateDrawState, so measured widths
			// match the drawn glyphs.
			p.setTypeface( mTypeface );
			p.setFlags( p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG );
		}
	}

	@Override
	public void updateDrawState(final TextPaint tp) {
		if ( null != mTypeface ) {
			tp.setTypeface( mTypeface );
			tp.setFlags( tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG );
		}
	}

	public static SpannableString createString(final Context c, final String input, final String fontName) {
		// A null input returns null. A null font name becomes an empty one, so FontsManager gives
		// no font and the span has no effect.
		SpannableString s = null;
		if ( null != input ) {
			final String fName = ( null == fontName ) ? "" : fontName;
			s = new SpannableString( input );
			s.setSpan( new CDTypefaceSpan( c, fName ), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		}
		return s;
	}
}
