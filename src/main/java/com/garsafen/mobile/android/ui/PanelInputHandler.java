package com.garsafen.mobile.android.ui;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * The page's input bridge ("inputHandler" in its script): hands what the user typed, by the name of
 * the input, on to the handler.
 */
public final class PanelInputHandler {
	/** The message that carries an input: its obj is {name, value}. */
	public static final int INPUT_RECEIVED = 115;

	private Handler viewAnimatorHandler;

	public PanelInputHandler(Handler viewAnimatorHandler) {
		this.viewAnimatorHandler = viewAnimatorHandler;
	}

	@JavascriptInterface
	public void submitInput(String name, String value) {
		// Page scripts call this off the main thread. Posting through the handler moves the input
		// onto the handler's thread.
		viewAnimatorHandler.obtainMessage(INPUT_RECEIVED, new String[] { name, value }).sendToTarget();
	}
}
