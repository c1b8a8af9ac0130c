/*
 * Starts the wallpaper service in Robolectric, drives its engine with the host's lifecycle, offset
 * and touch calls, and reads frames back from canvas descriptions. start must run first: it fills
 * e and leaves a visible 320 x 470 surface. idle moves the main looper's clock so frames run,
 * while play also sleeps for real so sprite timing keeps pace.
 */
package com.norteno.livew.smartthinglite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/** Runs LiteThingShow as Android runs a live wallpaper; the default screen is 320 x 470 at mdpi. */
@RunWith(RobolectricTestRunner.class)
public class LiteThingShowTest {
	LiteThingShow.LiteThingEngine e;

	// The host's steps up to a shown wallpaper, with the surface ready for drawing.
	void start() {
		// setupService builds and creates the service; the engine it returns is the one under
		// test.
		e = (LiteThingShow.LiteThingEngine) Robolectric.setupService(LiteThingShow.class).onCreateEngine();
		e.onCreate(e.getSurfaceHolder());
		// A private framework field, set by reflection since no real host is present to set it.
		ReflectionHelpers.setField(e, "mDrawingAllowed", true);
		e.onSurfaceChanged(e.getSurfaceHolder(), 0, 320, 470);
		e.onVisibilityChanged(true);
	}
	static String describe(Canvas c) {
		// The shadow canvas keeps a text line per bitmap drawn, with drawable, position, size and
		// source rect; every check here parses it.
		return ((ShadowLegacyCanvas) Shadow.extract(c)).getDescription();
	}
	// What one frame draws: a line for each bitmap, in drawing order.
	String[] frame() {
		Canvas c = new Canvas();
		e.drawScreen(c);
		return describe(c).split("\n");
	}
	// The drawable that the turtle shows now, and where.
	String turtle() {
		// Index 4 is the fifth bitmap, the turtle; a line with "drawable/st05pause at (70,"
		// becomes "st05pause 70".
		return frame()[4].replaceAll(".*drawable/(\\w+) at \\((-?\\d+),.*", "$1 $2");
	}
	int turtleX() {
		return Integer.parseInt(turtle().split(" ")[1]);
	}
	// The surface keeps one canvas, whose description grows by a frame at each draw.
	int framesDrawn() {
		Canvas c = e.getSurfaceHolder().lockCanvas();
		e.getSurfaceHolder().unlockCanvasAndPost(c);
		// Each frame draws lite once, so its count is the number of frames; locking and posting
		// add none.
		return describe(c).split("drawable/lite").length - 1;
	}
	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	// Lets real time pass while the main looper runs the frames, and lists the sprites shown in
	// turn, until the last is the given one or the time is up.
	List<String> play(String until, long ms) throws InterruptedException {
		List<String> seen = new ArrayList<>();
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			// Each 33 ms round moves both clocks, about one frame at 30 fps.
			Thread.sleep(33);
			idle(33);
			String s = turtle().split(" ")[0];
			// Only changes are kept, so a sprite held for many frames is listed once.
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(s)) seen.add(s);
			// The size check lets play start on the until sprite; "none" never matches, so then it
			// watches for the whole time.
			if (s.equals(until) && seen.size() > 1) break;
		}
		return seen;
	}

	@Test
	public void listedInPicker() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PackageManager pm = ctx.getPackageManager();
		// Finds services that answer the wallpaper action in the app's manifest.
		List<ResolveInfo> found = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals("android.permission.BIND_WALLPAPER", found.get(0).serviceInfo.permission);
		// Reads the service's wallpaper meta-data, where label, author, description and thumbnail
		// come from.
		WallpaperInfo wi = new WallpaperInfo(ctx, found.get(0));
		assertEquals(LiteThingShow.class.getName(), wi.getServiceName());
		assertEquals("Turtle Wallpaper", wi.loadLabel(pm).toString());
		assertEquals("Norteno", wi.loadAuthor(pm).toString());
		assertTrue(wi.loadDescription(pm).toString().contains("turtle"));
		assertNotNull(wi.loadThumbnail(pm));
	}

	@Test
	public void drawsSceneAt30FramesWhileVisible() {
		start();
		String[] f = frame();
		String[] names = {"pesok", "nebozavod", "houses", "wall", "st14enterframe", "lite"};
		// Drawn back to front in this order, turtle fifth and lite last.
		for (int i = 0; i < names.length; i++) assertTrue(f[i], f[i].contains("drawable/" + names[i] + " at"));
		int n = framesDrawn();
		idle(1000);
		int perSecond = framesDrawn() - n;
		// At 33 ms a frame, a second of looper time gives about 30.
		assertTrue("" + perSecond, perSecond >= 29 && perSecond <= 31);

		// Hidden, the engine must draw nothing; shown again, it resumes.
		e.onVisibilityChanged(false);
		n = framesDrawn();
		idle(1000);
		assertEquals(n, framesDrawn());
		e.onVisibilityChanged(true);
		idle(1000);
		assertTrue(framesDrawn() > n + 25);

		// A lost surface stops drawing, and a visibility call before onDestroy must not restart
		// it.
		e.onSurfaceDestroyed(e.getSurfaceHolder());
		n = framesDrawn();
		idle(1000);
		assertEquals(n, framesDrawn());
		e.onVisibilityChanged(true);
		e.onDestroy();
		n = framesDrawn();
		idle(1000);
		assertEquals(n, framesDrawn());
	}

	@Test
	public void followsHomeScreenScrolling() {
		start();
		// Sand, houses and wall are 960 wide: 640 to scroll on a 320 screen.
		e.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		String[] f = frame();
		assertTrue(f[0], f[0].endsWith("taken from Rect(320, 0 - 640, 640)"));
		assertTrue(f[1], f[1].endsWith("taken from Rect(240, 0 - 560, 188)"));
		assertTrue(f[2], f[2].endsWith("taken from Rect(64, 0 - 384, 60)"));
		assertTrue(f[3], f[3].endsWith("taken from Rect(320, 0 - 640, 120)"));
		// The turtle stands at 70 and scrolls with the wall: half of 640 is 320, so 70 - 320.
		assertEquals(70 - 320, turtleX());
		assertTrue(f[5], f[5].contains("lite at (443,"));

		// A quarter offset moves the wall 160, half as far.
		e.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
		f = frame();
		assertTrue(f[3], f[3].endsWith("taken from Rect(160, 0 - 480, 120)"));
		assertEquals(70 - 160, turtleX());
		assertTrue(f[5], f[5].contains("lite at (603,"));
	}

	@Test
	public void layersTakeNewSurfaceSize() {
		start();
		// Landscape resources and a 470 x 320 surface: 960 - 470 leaves 490 to scroll, and half of
		// it is 245.
		RuntimeEnvironment.setQualifiers("+land");
		e.onSurfaceChanged(e.getSurfaceHolder(), 0, 470, 320);
		e.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		String[] f = frame();
		assertTrue(f[0], f[0].endsWith("width=470 taken from Rect(245, 0 - 715, 640)"));
		assertTrue(f[3], f[3].endsWith("width=470 taken from Rect(245, 0 - 715, 120)"));
		// The layers' own size fields follow the surface.
		assertEquals(470, e.houses.screenWidth);
		assertEquals(320, e.nebo.screenHeight);
	}

	@Test
	public void idleTurtlePausesAboutEveryFiveSeconds() throws Exception {
		start();
		long t = System.currentTimeMillis();
		// From idle the turtle pauses after more than 4.5 s, then returns to idle.
		assertEquals(List.of("st14enterframe", "st05pause"), play("st05pause", 8000));
		long waited = System.currentTimeMillis() - t;
		assertTrue("" + waited, waited > 4500);
		assertEquals(List.of("st05pause", "st14enterframe"), play("st14enterframe", 3000));
	}

	@Test
	public void turtleLeftOfItsBandWalksBackRight() throws Exception {
		start();
		// The wall scrolls 48 px, so the turtle stands at 22, a walk cycle left of its band
		// (60 to 110).
		e.onOffsetsChanged(0.075f, 0, 0.25f, 0, 0, 0);
		assertEquals(22, turtleX());
		// It starts, walks, stops and idles again, ending further right.
		assertEquals(List.of("st14enterframe", "st03start", "st01movie", "st02stop", "st14enterframe"), play("st14enterframe", 4000));
		assertTrue(turtle(), turtleX() > 22);
	}

	@Test
	@Config(qualifiers = "w200dp")
	public void turtleRightOfItsBandTurnsAndWalksBackLeft() throws Exception {
		start();
		// On a 200 wide screen the band runs from 0 to 50, and the turtle starts right of it, at 70.
		assertEquals(List.of("st04razvorot", "st01movieleft", "st02stopleft", "st04razvorotleft", "st14enterframe"), play("st14enterframe", 5000));
		assertTrue(turtle(), turtleX() < 70);
	}

	@Test
	public void touchBesideTheTurtleSendsItWalking() throws Exception {
		start();
		int flags = ReflectionHelpers.getField(e, "mWindowFlags");
		// Touch events must be enabled, which leaves FLAG_NOT_TOUCHABLE clear.
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		// The idle turtle spans 70 to 180.
		e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 300, 0));
		// A touch at 120 falls on the turtle and starts nothing for half a second.
		assertEquals(List.of("st14enterframe"), play("none", 500));
		// A touch at 10, left of the turtle, turns it and sends it walking left.
		e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		assertEquals(List.of("st04razvorot", "st01movieleft"), play("st01movieleft", 2000));
		// A touch during the walk is ignored: it goes on to the left.
		assertEquals(List.of("st01movieleft"), play("none", 100));
		int x = turtleX();
		e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
		assertEquals(List.of("st01movieleft"), play("none", 300));
		assertTrue(turtleX() < x);
	}
}
