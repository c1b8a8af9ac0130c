/*
 * Checks, through the text record a Robolectric canvas keeps, where a background layer lands and
 * which part of its bitmap it crops.
 */
package com.norteno.livew.smartthinglite;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	// Draws a scrolling layer, 50 px tall at y 10, on a 320 px wide screen and tells how it was drawn.
	static String draw(int w, int x, float coef, float offset) {
		// The bitmap is blank, as only the recorded rectangles are compared.
		background b = new background(Bitmap.createBitmap(w, 50, Bitmap.Config.ARGB_8888), x, 10, 320, 470, coef, true);
		b.setOffsetx(offset);
		Canvas c = new Canvas();
		// One frame drawn straight onto a fresh canvas needs no surface or engine.
		b.drawBitmap(c);
		// describe is shared with the engine test, so both read draws in one format.
		return LiteThingShowTest.describe(c);
	}
	@Test
	public void layerDrawsItsCropUnstretched() {
		// A bitmap narrower than the screen neither scrolls nor stretches.
		assertTrue(draw(200, 0, 1f, 0.5f).endsWith(" at (0,10) with height=50 and width=200 taken from Rect(0, 0 - 200, 50)"));
		// A wider one, placed right of the edge and scrolled past its end, shows its last screen.
		assertTrue(draw(400, 100, 2f, 1f).endsWith(" at (100,10) with height=50 and width=320 taken from Rect(80, 0 - 400, 50)"));
	}
}
