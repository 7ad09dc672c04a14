/*
 * Draws a span of text in a font loaded from the app's assets and in a fixed colour. Fonts are
 * loaded once per asset path and shared by all spans through a static cache read under a
 * class-level lock. When a font cannot be loaded, the span keeps the paint's typeface and still
 * sets the colour.
 */
package com.melralor.appcore.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;

import java.util.HashMap;

/**
 * Span with a font from the assets and a text colour.
 */
public class TypefaceSpanCustom extends MetricAffectingSpan {

	/**
	 * Keyed by asset path; a failed load is not stored, so each new span for that path tries
	 * again.
	 */
	private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

	private final Typeface typeface;
	private final int color;

	public TypefaceSpanCustom(Context context, String fontAsset, int color) {
		this.typeface = getTypeface(context, fontAsset);
		this.color = color;
	}

	private static synchronized Typeface getTypeface(Context context, String fontAsset) {
		Typeface typeface = typefaceCache.get(fontAsset);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontAsset);
				typefaceCache.put(fontAsset, typeface);
			} catch (RuntimeException e) {
				Log.d(TypefaceSpanCustom.class.getSimpleName(), "Cannot load the font " + fontAsset);
			}
		}
		return typeface;
	}

	@Override
	public void updateMeasureState(TextPaint textPaint) {
		apply(textPaint);
	}

	@Override
	public void updateDrawState(TextPaint textPaint) {
		apply(textPaint);
		// Colour is set only for drawing, because measuring text depends on the font alone.
		textPaint.setColor(color);
	}

	private void apply(TextPaint textPaint) {
		if (typeface != null) {
			textPaint.setTypeface(typeface);
			// Keeps the subpixel rendering for the custom font.
			textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}
}
