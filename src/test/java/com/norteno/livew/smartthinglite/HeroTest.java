/*
 * Drives Hero with hand-picked game times and reads back the frame draw crops, showing the strict
 * period, the wrap that raises frameend and the rewind.
 */
package com.norteno.livew.smartthinglite;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeroTest {
	// The crop that draw takes from the strip.
	static String crop(Hero h) {
		Canvas c = new Canvas();
		h.draw(c);
		String d = LiteThingShowTest.describe(c);
		// Cuts the description down to the source crop, dropping position and size.
		return d.substring(d.indexOf("Rect("));
	}

	@Test
	public void stepsByFpsWrapsWithFrameendAndRewinds() {
		// Three 100 px frames shown at 10 fps, so a step comes after more than 100 ms.
		Hero h = new Hero(Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888), 5, 6, 150, 25, 10, 3);
		Canvas c = new Canvas();
		h.draw(c);
		assertTrue(LiteThingShowTest.describe(c).endsWith(" at (5,6) with height=25 and width=150 taken from Rect(0, 0 - 100, 50)"));
		// frameTicker starts at 0, so 1000 is past 0 + 100 and steps to frame 1; 1100 is not past
		// 1000 + 100 and holds.
		h.update(1000);
		assertEquals("Rect(100, 0 - 200, 50)", crop(h));
		h.update(1100);
		assertEquals("Rect(100, 0 - 200, 50)", crop(h));
		h.update(1101);
		assertEquals("Rect(200, 0 - 300, 50)", crop(h));
		assertFalse(h.getFrameend());
		// 1202 passes 1101 + 100, so the step after frame 2 wraps to 0 and raises frameend.
		h.update(1202);
		assertEquals("Rect(0, 0 - 100, 50)", crop(h));
		assertTrue(h.getFrameend());
		// The flag stays up until the engine clears it.
		h.update(1303);
		assertTrue(h.getFrameend());
		// 1303 had moved on to frame 1; rewinding by hand brings back the first crop.
		h.setFrameNr(0);
		assertEquals("Rect(0, 0 - 100, 50)", crop(h));
	}
}
