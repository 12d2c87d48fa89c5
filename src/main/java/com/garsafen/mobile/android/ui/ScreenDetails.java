package com.garsafen.mobile.android.ui;

import android.util.DisplayMetrics;

/**
 * The display the payment panel is shown on: its size in pixels, density and scaling. The panel
 * starts at nine tenths of the display's width and half its height, and is resized to the size its
 * page reports, which must stay within the display.
 */
public final class ScreenDetails {
	private int width;
	private int height;
	private int density;
	private float scaling;

	public ScreenDetails(DisplayMetrics metrics) {
		this.width = metrics.widthPixels;
		this.height = metrics.heightPixels;
		this.density = metrics.densityDpi;
		// density is the scale factor, for example 2.0 at 320 dpi, while densityDpi is the dots
		// per inch.
		this.scaling = metrics.density;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDensity() {
		return density;
	}

	public String getScaling() {
		return Float.toString(scaling);
	}

	public int getPanelWidth() {
		// Integer math, for example a 1080-pixel width gives 972 and a 1920-pixel height gives
		// 960.
		return width * 9 / 10;
	}

	public int getPanelHeight() {
		return height / 2;
	}

	public int getMaxWidth() {
		return width;
	}

	public int getMaxHeight() {
		return height;
	}

	/** A size the page gives in density-independent pixels, in the display's pixels. */
	public int scale(double size) {
		// Rounded, not truncated. For example, 300 dp at scaling 2.0 gives 600 pixels.
		return (int) Math.round(size * scaling);
	}
}
