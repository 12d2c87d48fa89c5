package com.paypal.android.a;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public final class AssetImages {
	/**
	 * A view showing the named image from the assets; it stays empty when the image can't be read.
	 */
	public static ImageView imageView(Context context, String name) {
		ImageView imageView = new ImageView(context);
		try {
			InputStream in = context.getAssets().open(name);
			try {
				// A bitmap that can't be decoded leaves the view empty as well.
				imageView.setImageBitmap(BitmapFactory.decodeStream(in));
			} finally {
				// Closed even when decoding throws.
				in.close();
			}
		} catch (IOException e) {
		}
		return imageView;
	}
}
