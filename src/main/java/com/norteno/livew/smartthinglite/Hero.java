/*
 * Keeps the frame index in step with the game time given to update, and draw crops whatever frame
 * the last update or setFrameNr left.
 */
package com.norteno.livew.smartthinglite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * One animated sprite: a strip of frameCount frames side by side, shown one at a time at x, y,
 * width by height. update() steps to the next frame every 1000 / fps ms; after the last frame it
 * starts again at the first and raises frameend, which the engine clears itself.
 */
public class Hero {
	private Bitmap bitmap;
	private int x, y, width, height;
	private int frameNr, frameCount, framePeriod;
	private long frameTicker;
	private boolean frameend;

	public Hero(Bitmap bitmap, int x, int y, int width, int height, int fps, int frameCount) {
		this.bitmap=bitmap;
		this.x=x; this.y=y;
		this.width=width; this.height=height;
		this.frameCount=frameCount;
		// Integer division: 10 fps gives 100 ms and 3 fps gives 333; zero fps throws
		// ArithmeticException.
		framePeriod=1000/fps;
	}
	public int getX(){return x;}
	public void setX(int x){this.x=x;}
	public int getY(){return y;}
	public void setY(int y){this.y=y;}
	public boolean getFrameend(){return frameend;}
	public void setFrameend(boolean frameend){this.frameend=frameend;}
	public void setFrameNr(int frameNr){this.frameNr=frameNr;}

	public void update(long gameTime) {
		// The test is strict: with the ticker at 1000 and a 100 ms period, 1100 holds the frame
		// and 1101 steps.
		if (gameTime > frameTicker + framePeriod) {
			frameTicker=gameTime;
			frameNr++;
			if (frameNr>=frameCount) {frameNr=0; frameend=true;}
		}
	}
	public void draw(Canvas c) {
		// Frame width is rounded down: a 300 px strip of 3 frames gives 100, so frame 2 is cropped
		// from 200 to 300.
		int fw=bitmap.getWidth()/frameCount;
		Rect src=new Rect(frameNr*fw, 0, (frameNr+1)*fw, bitmap.getHeight());
		c.drawBitmap(bitmap, src, new Rect(x, y, x+width, y+height), null);
	}
}
