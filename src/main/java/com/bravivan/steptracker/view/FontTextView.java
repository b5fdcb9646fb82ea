package com.bravivan.steptracker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.profile.FontLoader;
import app.profile.R;

public class FontTextView extends TextView {

  // Current font type; -1 until one is set.
  private int fontType = -1;

  // If |auto_size| is enabled, scale the text to fit the width of the text view.
  private boolean autoSize = false;

  // Normal text size, in px. Text view will default to this text size if the text view
  // width is greater than the length of the text at this font size.
  private int normalTextSize = 70;

  // Shrunken text size, in px. Text view will fall back to this text size if the text view
  // width is less than or equal to the length of the text at normal font size.
  private int shrunkTextSize = 50;

  // Whether to apply the custom font even when the font loader reports it as unsupported.
  private boolean forceCustomFont = false;

  // Optimization: Paint for measuring text, reused to avoid allocation per-operation
  private TextPaint measurePaint;

  public FontTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readAttributes(context, attrs);
  }

  public FontTextView(final Context context) {
    this(context, null /* attrs */, 0 /* defStyleAttr */);
  }

  public FontTextView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0 /* defStyleAttr */);
  }

  private void readAttributes(final Context context, final AttributeSet attrs) {
    if (attrs == null) {
      return;
    }

    final TypedArray attributes =
            context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
    // Falls back to type 3 when the attribute is absent.
    int type = attributes.getInt(R.styleable.FontTextView_fontType, 3);
    autoSize = attributes.getBoolean(R.styleable.FontTextView_autoSize, autoSize);
    // Sizes are converted to pixels. When an attribute is absent, the field keeps its current
    // pixel value.
    normalTextSize = attributes.getDimensionPixelSize(R.styleable.FontTextView_normalTextSize, normalTextSize);
    shrunkTextSize = attributes.getDimensionPixelSize(R.styleable.FontTextView_shrunkTextSize, shrunkTextSize);
    forceCustomFont = attributes.getBoolean(R.styleable.FontTextView_forceCustomFont, false);
    attributes.recycle();
    // Called only after forceCustomFont has been read, because setFontType checks it.
    setFontType(type);
  }

  public void setFontType(final int type) {
    if (type == fontType) {
      return;
    }

    // Without forceCustomFont, nothing changes when the loader reports fonts as unsupported.
    if (!forceCustomFont && !FontLoader.isFontSupported(getContext())) {
      return;
    }

    Typeface typeface = FontLoader.getTypeface(type);
    // A null typeface leaves both the current typeface and the font padding untouched.
    if (typeface != null) {
      setIncludeFontPadding(false);
      setTypeface(typeface);
      fontType = type;
    }
  }

  public int getFontType() {
    return fontType;
  }

  // Chooses the normal or shrunk text size depending on whether the text fits the given width.
  private void fitTextToWidth(final String text, final int targetWidth) {
    // Text is laid out inside the padding, so only the content width counts.
    final int availableWidth = targetWidth - getPaddingLeft() - getPaddingRight();
    if (availableWidth <= 0) {
      // Target width is not yet set, wait until we're laid out to render text at correct size.
      return;
    }

    int textSize = normalTextSize;

    // Measure with a copy of the view's paint so the paint in use is left unchanged.
    if (measurePaint == null) {
      measurePaint = new TextPaint();
    }

    // Copies the live paint so typeface and other settings match what will be drawn. Only the size
    // is then overridden.
    measurePaint.set(getPaint());
    measurePaint.setTextSize(textSize);
    final float requiredWidth = measurePaint.measureText(text);

    // If not enough room to fit text at normal size, choose a new, smaller text size.
    if (requiredWidth >= availableWidth) {
      textSize = shrunkTextSize;
    }

    // Both sizes are already in pixels. Without the unit, setTextSize would read the value as sp.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
  }

  @Override
  protected void onTextChanged(final CharSequence text, final int start,
                               final int lengthBefore, final int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    // During the TextView constructor this class's fields still hold their default values, so
    // autoSize is false and nothing is fitted yet. Before layout getWidth() is 0, and
    // fitTextToWidth returns early.
    if (autoSize && length() > 0) {
      fitTextToWidth(text.toString(), getWidth());
    }
  }

  @Override
  protected void onSizeChanged(final int targetWidth, final int targetHeight,
                               final int previousWidth, final int previousHeight) {
    super.onSizeChanged(targetWidth, targetHeight, previousWidth, previousHeight);
    // Only a width change can change which size fits.
    if (targetWidth != previousWidth) {
      if (autoSize && length() > 0) {
        fitTextToWidth(getText().toString(), targetWidth);
      }
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (autoSize && length() > 0) {
      fitTextToWidth(getText().toString(), getMeasuredWidth());
    }
  }
}
