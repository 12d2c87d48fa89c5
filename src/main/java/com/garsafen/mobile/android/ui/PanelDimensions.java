package com.garsafen.mobile.android.ui;

/**
 * A size of the payment panel, in pixels.
 */
public final class PanelDimensions {
	/**
	 * Applied as is to the web view's layout params by message 45.
	 */
	private int width;
	private int height;

	public PanelDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
