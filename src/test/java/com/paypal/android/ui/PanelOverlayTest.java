package com.paypal.android.ui;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PanelOverlayTest {
	/**
	 * Builds a fresh activity for each call, so the qualifiers in force at that moment decide the
	 * padding. a() and b() are left empty.
	 */
	static PanelOverlay show(int server) {
		PayPal.initWithServer(server);
		PayPalActivity activity = Robolectric.buildActivity(PayPalActivity.class).setup().get();
		PanelOverlay panel = new PanelOverlay(activity) {
			@Override public void a() {}
			@Override public void b() {}
		};
		activity.setContentView(panel);
		return panel;
	}

	static void assertPadding(View view, int left, int top, int right, int bottom) {
		assertArrayEquals(new int[] { left, top, right, bottom }, new int[] { view.getPaddingLeft(),
				view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() });
	}

	@Test
	public void padsPanelByWindow() {
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
		// At mdpi, dp equals px. 1280x800 padded 240/80 leaves an 800x640 inner area, and 600x1000
		// padded 60/180 leaves 480x640. At 400x600 only the 10 px margin remains.
		assertPadding(show(1), 240, 80, 240, 80);
		RuntimeEnvironment.setQualifiers("w600dp-h1000dp-mdpi");
		assertPadding(show(1), 60, 180, 60, 180);
		RuntimeEnvironment.setQualifiers("w400dp-h600dp-mdpi");
		assertPadding(show(1), 10, 10, 10, 10);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-mdpi")
	public void repadsWhenMeasuredShorter() {
		PanelOverlay panel = show(1);
		// Measuring 500 high instead of the window's 800 changes only the bottom padding, which
		// drops to 10.
		panel.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		assertPadding(panel, 240, 80, 240, 10);
	}

	@Test
	public void addedViewsGoIntoInnerPanel() {
		PanelOverlay panel = show(1);
		View child = new View(panel.getContext());
		panel.addView(child);
		assertEquals(1, panel.getChildCount());
		// The overlay's only child is a ScrollView holding the inner panel. addView puts new views
		// into that inner panel rather than onto the overlay.
		assertTrue(panel.getChildAt(0) instanceof ScrollView);
		assertSame(panel.getChildAt(0), ((View) child.getParent()).getParent());
	}

	static int bannerColour(PanelOverlay panel) {
		// Servers 0 and 2 add a second child with the banner, while server 1 adds none. The colour
		// is read from the banner bitmap's top-left pixel.
		assertEquals(2, panel.getChildCount());
		ImageView banner = (ImageView) ((ViewGroup) panel.getChildAt(1)).getChildAt(0);
		return ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void bannerForSandboxAndDemo() {
		assertEquals(0xFFFF8C00, bannerColour(show(0)));
		assertEquals(0xFF1E64C8, bannerColour(show(2)));
	}
}
