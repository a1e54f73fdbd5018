/*
 * An EditText for numeric PINs that draws its own content. The constructor reads sizes and
 * drawables from styled attributes, onMeasure sizes the view to fit one square box per digit, and
 * onDraw paints those boxes with a dot over each typed digit instead of the text. The length
 * filter set in the constructor keeps the typed length within the box count that onDraw relies on.
 * shakeIt plays a short sideways animation when called.
 */
package com.fendevo.android.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.welvodex.incrowd.android.framework.R;

/**
 * PIN entry: draws one box per digit (the next one to fill highlighted) and a dot for each digit
 * entered instead of the digits themselves.
 */
public class PinCodeText extends EditText {

    private final int mPinLength;
    private final float mDigitSize;
    private final float mDigitMargin;
    private final float mDotRadius;
    private final Drawable mDigitBackground;
    private final Drawable mDigitHighlight;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PinCodeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinCodeText);
        // Each attribute falls back to a default when it is absent: 5 digits, 40dp boxes, 8dp gaps
        // and 6dp dots, while the two drawables may stay null.
        mPinLength = a.getInt(R.styleable.PinCodeText_pinLength, 5);
        mDigitSize = a.getDimension(R.styleable.PinCodeText_digitSize, 40 * density);
        mDigitMargin = a.getDimension(R.styleable.PinCodeText_digitMargin, 8 * density);
        mDotRadius = a.getDimension(R.styleable.PinCodeText_digitDotRadius, 6 * density);
        mDigitBackground = a.getDrawable(R.styleable.PinCodeText_digitBackground);
        mDigitHighlight = a.getDrawable(R.styleable.PinCodeText_digitHighlight);
        a.recycle();

        setFilters(new InputFilter[] { new InputFilter.LengthFilter(mPinLength) });
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        setBackground(null);
        // The dot colour is taken once, here, from the text colour.
        mDotPaint.setColor(getCurrentTextColor());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the defaults at density 2 this is 5 * 80 + 4 * 16 = 464 px plus horizontal padding,
        // and resolveSize then lets the parent's constraint win.
        int width = (int) (mPinLength * mDigitSize + (mPinLength - 1) * mDigitMargin) + getPaddingLeft() + getPaddingRight();
        int height = (int) mDigitSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the typed characters themselves never appear.
        int entered = length();
        int top = getPaddingTop();
        for (int i = 0; i < mPinLength; i++) {
            int left = (int) (getPaddingLeft() + i * (mDigitSize + mDigitMargin));
            // The box right after the last entered digit is highlighted while focused; once all
            // digits are entered no index matches, so no box is highlighted.
            Drawable box = (i == entered && isFocused() && mDigitHighlight != null) ? mDigitHighlight : mDigitBackground;
            if (box != null) {
                box.setBounds(left, top, (int) (left + mDigitSize), (int) (top + mDigitSize));
                box.draw(canvas);
            }
            if (i < entered) {
                canvas.drawCircle(left + mDigitSize / 2, top + mDigitSize / 2, mDotRadius, mDotPaint);
            }
        }
    }

    /**
     * Shakes the view sideways, e.g. after a wrong PIN.
     */
    public void shakeIt() {
        Animation shake = new TranslateAnimation(-mDigitMargin, mDigitMargin, 0, 0);
        shake.setDuration(60);
        // Five repeats in reverse give six 60 ms sweeps between -margin and +margin, 360 ms in
        // all.
        shake.setRepeatCount(5);
        shake.setRepeatMode(Animation.REVERSE);
        startAnimation(shake);
    }
}
