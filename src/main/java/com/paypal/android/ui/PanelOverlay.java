/*
 * Abstract full-window overlay that dims the screen and centres a rounded, gradient-filled
 * scrolling panel in a 480x640 or 640x800 box, chosen from the display size and turned to match
 * the orientation. The constructor sets the padding and calls buildPanel, which creates the
 * ScrollView and its vertical inner layout and may pin a banner image in the bottom-right corner.
 * addView then sends every child a subclass adds into that inner layout. onMeasure recalculates
 * the padding on each pass and shrinks the bottom padding when the available height falls well
 * below the display height.
 */
package com.paypal.android.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.a.AssetImages;

public abstract class PanelOverlay extends RelativeLayout {

	private ScrollView scrollView;
	private LinearLayout innerLayout;

	public PanelOverlay(Context context) {
		super(context);

		WindowManager windowManager = PayPalActivity.getInstance()
				.getWindowManager();
		int windowWidth = windowManager.getDefaultDisplay().getWidth();
		int windowHeight = windowManager.getDefaultDisplay().getHeight();
		int sWidth = 480;
		int sHeight = 640;
		// The larger box is used only when the shorter side of the display is at least 800 pixels,
		// so a square display always gets the smaller one.
		if ((windowWidth > windowHeight && windowHeight >= 800)
				|| (windowHeight > windowWidth && windowWidth >= 800)) {
			sWidth = 640;
			sHeight = 800;
		}

		// In landscape the box is sHeight wide and sWidth tall: a 1280x800 display gets the
		// 640x800 box, with padding of 240 left and right and 80 top and bottom, leaving an
		// 800x640 panel.
		if (windowWidth > windowHeight && windowHeight > sWidth) {
			setPadding((windowWidth - sHeight) / 2, (windowHeight - sWidth) / 2,
					(windowWidth - sHeight) / 2, (windowHeight - sWidth) / 2);
		} else if (windowHeight > windowWidth && windowWidth > sWidth) {
			setPadding((windowWidth - sWidth) / 2, (windowHeight - sHeight) / 2,
					(windowWidth - sWidth) / 2, (windowHeight - sHeight) / 2);
		} else {
			// Displays no larger than the box on their short side, and square ones, get a fixed
			// 10-pixel margin instead.
			setPadding(10, 10, 10, 10);
		}
		// Half-transparent black (alpha 0x7F) dims whatever shows through the padding around the
		// panel.
		setBackgroundColor(0x7F000000);

		// This call runs before any subclass constructor body, so an override of buildPanel cannot
		// rely on the subclass's own fields yet.
		buildPanel(context);
	}

	public abstract void a();

	protected void buildPanel(Context context) {
		scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		GradientDrawable background = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFFFFFFF,
						0xFFF0EDDB, 0xFFF0EDDB, 0xFFF0EDDB });
		background.setCornerRadius(10f);
		background.setGradientRadius(10f);
		scrollView.setBackgroundDrawable(background);
		scrollView.setFillViewport(true);
		// super.addView is needed here, because this class's addView forwards to innerLayout,
		// which does not exist yet.
		super.addView(scrollView);

		innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		innerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		innerLayout.setBackgroundColor(0x00000000);
		scrollView.addView(innerLayout);
		// When getServer() returns 0 or 2, an image from banner-sandbox.png or banner-demo.png is
		// added to the outer layout over the panel's bottom-right corner. Any other value adds no
		// banner.
		if (PayPal.getInstance().getServer() == 0) {

			LinearLayout lv = new LinearLayout(PayPalActivity.getInstance());
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lv.setLayoutParams(layoutParam);
			lv.addView(AssetImages.imageView(context, "banner-sandbox.png"));
			super.addView(lv);

		} else if (PayPal.getInstance().getServer() == 2) {
			LinearLayout lv = new LinearLayout(PayPalActivity.getInstance());

			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lv.setLayoutParams(layoutParam);
			lv.addView(AssetImages.imageView(context, "banner-demo.png"));

			super.addView(lv);
		}
	}

	@Override
	public void addView(View child) {
		// Requires buildPanel(Context) to have run, which the constructor does.
		innerLayout.addView(child);
	}

	public abstract void b();

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		WindowManager windowManager = PayPalActivity.getInstance()
				.getWindowManager();
		int windowHeight = windowManager.getDefaultDisplay().getHeight();
		int sWidth = 480;
		int sHeight = 640;
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// true when the available height is much smaller than the display (e.g. a soft keyboard is shown)
		boolean ishide = (windowHeight - height)>100?true:false;
		if ((width > windowHeight && windowHeight >= 800)
				|| (windowHeight > width && width >= 800)) {
			sWidth = 640;
			sHeight = 800;
		}

		// Uses the measured width but the display height, so the top padding stays as in the
		// constructor. A display 800 high measured at 600 differs by 200, which is over 100, so
		// the bottom padding drops to 10.
		if (width > windowHeight && windowHeight > sWidth) {
			setPadding((width - sHeight) / 2, (windowHeight - sWidth) / 2,
					(width - sHeight) / 2, ishide?10:(windowHeight - sWidth)/ 2);
		} else if (windowHeight > width && width > sWidth) {
			setPadding((width - sWidth) / 2, (windowHeight - sHeight) / 2,
					(width - sWidth) / 2, ishide?10:(windowHeight - sHeight) / 2);
		} else {

			setPadding(10, 10, 10, 10);
		}

		// The padding is set before super.onMeasure so that this same pass measures the children
		// with it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

}
