package com.welvodex.android.cdac.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.welvodex.android.cdac.R;

/**
 * CDAC custom {@link ToggleButton} that knows to extract the given special styling attribute
 * {@link com.welvodex.android.cdac.R.attr#customFont}.
 * 
 */
public class CDToggleButton extends ToggleButton {

	/** @{inheritDoc} */
	public CDToggleButton(final Context context) {
		// Code-only construction has no attributes, so no custom font is applied here. Call
		// setCustomFont(Context, String) afterwards.
		super( context );
	}

	/** @{inheritDoc} */
	public CDToggleButton(final Context context, final AttributeSet attrs) {
		super( context, attrs );
		setCustomFont( context, attrs );
	}

	/** @{inheritDoc} */
	public CDToggleButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super( context, attrs, defStyle );
		setCustomFont( context, attrs );
	}

	private void setCustomFont(final Context ctx, final AttributeSet attrs) {

		// Looks up the customFont attribute from the XML attributes and theme.
		final TypedArray a = ctx.obtainStyledAttributes( attrs, R.styleable.CDFontAttrs );
		if ( a.hasValue( R.styleable.CDFontAttrs_customFont ) ) {
			final String customFont = a.getString( R.styleable.CDFontAttrs_customFont );
			setCustomFont( ctx, customFont );
		}
		// The TypedArray must be recycled once read. It is released whether or not the attribute
		// was present.
		a.recycle();
	}

	/**
	 * Initializes the font for the widget based on the provided {@link Context} and input font asset's name
	 * 
	 * @param ctx
	 *            the {@link Context} to use for getting the font
	 * @param asset
	 *            the font's asset name
	 * 
	 * @return {@code true} if the font could be loaded and false otherwise
	 */
	public boolean setCustomFont(final Context ctx, final String asset) {
		boolean result = false;
		// Skipped in the layout editor, where loading font assets is not attempted. In that case
		// the method returns false.
		if ( !isInEditMode() ) {
			// The paint flags are applied even when the font then fails to load and false is
			// returned.
			setPaintFlags( getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
			final Typeface font = FontsManager.getFont( ctx, asset );
			if ( null != font ) {
				setTypeface( font );
				result = true;
			}
		}
		return result;
	}
}
