/*
 * Holds one image layer: a bitmap, a source rectangle selecting the slice to show, and the (x, y)
 * where it is drawn. For a scrollable layer, setOffsetx maps the wallpaper's 0 to 1 scroll offset
 * onto the rectangle's left edge, and drawBitmap scales that slice into a screen-wide destination.
 */
package com.norteno.livew.smartthinglite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class background {
	Bitmap bitmap,bitmapRes;
	private Rect sourceRect;
	Paint paint;
	private int x, y ;
	private boolean animat;
	int wgth=0;
	int bitmapWidth,bitmapHeight,bgwidth,bgheight;
	int screenWidth,screenHeight;
	float coefficient,xOffset,t1,t2,t3;
	
	public background( Bitmap res, int x, int y, int scWidth, int scHeight, float coef, boolean animat) {
		coefficient=1.0f;
		t3=0.0f;
		bitmapHeight=0;
		paint = new Paint();
		this.x = x;
		this.y = y;
		this.animat=animat;
		coefficient=coef;
		bitmap=res;
 		
		bitmapWidth=bitmap.getWidth();
		bitmapHeight=bitmap.getHeight();
		screenWidth=scWidth; screenHeight=scHeight;
		// A bitmap narrower than the screen shows in full; otherwise the first screen-width slice
		// is shown.
		if (bitmap.getWidth() < screenWidth ) sourceRect= new Rect(0, 0, bitmapWidth,  bitmapHeight);
		else sourceRect= new Rect(0, 0, screenWidth,  bitmapHeight);
	}
	public void setSourceRect(int left, int top, int right, int bottom ){
		sourceRect= new Rect(left, top,right,  bottom);
		
	}
	public void setBitmap(Bitmap bmp){
		this.bitmap=bmp;
		bitmapWidth=bitmap.getWidth();
		bitmapHeight=bitmap.getHeight();
  	}
	public void setRect(int left, int top, int right, int bottom)
	{sourceRect.set(left, top,right,  bottom);}
	public void setOpacity(int op) {
     	paint.setAlpha(op);
  }

	public void setScreenHeight(int screenHeight){
		this.screenHeight=screenHeight; }
	public void setScreenWidth(int screenWidth){
		this.screenWidth=screenWidth;}
	public void setCoefficient(float coefficient){ this.coefficient=coefficient;}
	// scrolls the visible part of the bitmap with the wallpaper offset
	public void setOffsetx(float offset)
	{   xOffset=offset;
		if (animat){
			// With a 2000 px bitmap, a 1080 px screen and offset 0.5, coefficient 1 gives left
			// 460, right 1540. Coefficient 0.2 gives left 92, right 1172.
			sourceRect.left = (int) (offset * (bitmapWidth-screenWidth ) * coefficient);
			if (sourceRect.left<=0) {sourceRect.left=0;}
			// Clamps the slice at the bitmap's right end, or shows the whole bitmap when it is
			// narrower than the screen.
			if (bitmapWidth < sourceRect.left+ screenWidth)
			{ if (bitmapWidth<screenWidth) {sourceRect.right=bitmapWidth;} else
				{sourceRect.left=bitmapWidth -  screenWidth; sourceRect.right=bitmapWidth;} }
			else {
				sourceRect.right=sourceRect.left+screenWidth; }
		}
		}
	
public void setX(int x){this.x=x;}
	public void setY(int y){this.y=y;}
  public int getBgWidth(){return bitmapWidth;}
  public int getBgHeight(){return bitmapHeight;}
  public Bitmap getBitmap(){return bitmap;}
	public int getX(){return x;}
	public int getY(){return y;}
	public int getRectLeft() {return sourceRect.left;}
	public int getRectRight(){return sourceRect.right;}
	public void drawBitmap(Canvas c) {
		// The destination is a full screen width wide and as tall as the bitmap, so a narrower
		// slice gets stretched horizontally.
		Rect destination = new Rect(getX(), getY(),getX() + screenWidth, getY() + bitmapHeight);

		// If the slice starts left of 0 or ends short of the destination's right edge, the
		// destination falls back to the bitmap's own width. An 800 px bitmap on a 1080 px screen
		// is then drawn unscaled, from x to x+800.
		if ((sourceRect.left+x<destination.left) | (sourceRect.right+x<destination.right)) { destination.left =x; destination.right = x + bitmapWidth;}
		c.drawBitmap(bitmap, sourceRect, destination, paint);
	}
}
