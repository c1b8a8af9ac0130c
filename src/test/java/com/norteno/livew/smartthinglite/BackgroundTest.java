package com.norteno.livew.smartthinglite;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	@Test
	public void layerNarrowerThanScreenNeitherScrollsNorStretches() {
		background b = new background(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888), 0, 10, 320, 470, 1f, true);
		b.setOffsetx(0.5f);
		Canvas c = new Canvas();
		b.drawBitmap(c);
		assertTrue(LiteThingShowTest.describe(c).endsWith(" at (0,10) with height=50 and width=200 taken from Rect(0, 0 - 200, 50)"));
	}
}
