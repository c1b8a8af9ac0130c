/*
 * Runs an animated live wallpaper: an engine draws four image layers and two sprites at about 30
 * frames per second, and moves a turtle sprite between idle, pause and walking animations. Each
 * frame, drawFrame calls change(mode) to advance the state machine, paints the layers and then the
 * sprites into a locked canvas, reposts itself on the Handler while visible, and updates both
 * sprites with the current time. When the home screen scrolls, onOffsetsChanged moves each layer's
 * visible slice and shifts the turtle by the same amount, so it stays fixed against the wall. A
 * touch outside the turtle sets a walk target. Animation sprites are decoded on first use, cached
 * in fields and swapped into `turtle` as the state advances, carrying the x position across
 * through posX.
 */
package com.norteno.livew.smartthinglite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.webkit.WebView;

public class LiteThingShow extends WallpaperService {
	public final static String SHARED_PREFS_NAME = "smartthinglite_settings";
    /**
     * Shared by the engine, this Handler runs the frame loop on the thread that created the
     * service.
     */
    private final Handler mHandler = new Handler();
    @Override
    public Engine onCreateEngine() {
        return new LiteThingEngine();
    }
   /**
    * State machine: mode picks idle ('a'), walk right ('b') or walk left ('c'). Within a walk,
    * phase steps through start (1), walk (2) and stop (3). numsamp records which sprite of the
    * walk is installed, so each one is set up only once.
    */
   class LiteThingEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{
   	/**
   	 * Fraction of screen height used as the sprites' y; with hgt 1920 the turtle's y is
   	 * round(1017.6) = 1018.
   	 */
   	private final float kfc = 0.53f;
   	DisplayMetrics dm;
   	WebView mWebView;
   	
   	private Hero turtlenomove;
   	/**
   	 * turtle is the sprite drawn each frame and is reassigned to one of the cached sprites; lite
   	 * keeps the same sprite throughout.
   	 */
   	private Hero turtle,lite;
   	private Hero turtlemove;
   	private Hero turtlestart;
   	private Hero turtlestop;
   	private Hero turtlerazvorot;
   	private Hero turtlestartleft;
   	private Hero turtlemoveleft;
   	private Hero turtlepause;
   	private Hero turtlestopleft;
   	private Hero turtlerazvorotleft;
   	public background pesok,nebo,houses,wall, plan1,plan1night,pesoknight,bganight,zavodnight,wallnight,housesnight;
   	private int hgt, wdth;
   	/**
   	 * posX caches the turtle's x and is re-read before each sprite swap so the new sprite starts
   	 * where the old one stopped; pes is the sand layer's y.
   	 */
   	private int posX,posY,xdrive,tochx,pes;
   	
   	private int orientation;
   	
   	/**
   	 * pixoff is the distance in dp moved per frame while walking. iniz sets it to 3.
   	 */
   	private int rectwall,rect1plan,pixoff=0;
   	private float xoffs;
   	
   	int numsamp=0;
   	/**
   	 * The negated left edge of the wall's source rectangle, saved at the previous offset change.
   	 */
   	int step;
   	private float densit;
   	private boolean mVisible;
   	private final Runnable draw_frame = new Runnable() {
           public void run() {
           	drawFrame();
           }
       };
       private boolean animatA,animatB,animatBrev,turtleslidech=false;
       private int xp;
       private int delta;
       /**
        * Whole seconds since the epoch; timer1 marks when the last pause animation started.
        */
       private long timer1,timer2;
       private char mode='a';
       private int phase;
   	private SharedPreferences mPrefs;
   	
   	/**
   	 * iniz must run before the first frame, because drawFrame and change read the sprites and
   	 * layers it builds.
   	 */
   	LiteThingEngine() {
   		mPrefs = LiteThingShow.this.getSharedPreferences(LiteThingShow.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        mPrefs.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(mPrefs, null);
   		iniz();
   		timer1=(System.currentTimeMillis() / 1000);	timer2=timer1;

   	}
   	/**
   	 * All sizes are in dp scaled by density; with densit 2 the turtle is 356×268 px and starts at
   	 * x 140.
   	 */
   	public void iniz(){
   		pixoff=3;
   		posX=70; posY=250;
   		dm = getResources().getDisplayMetrics();
   		hgt=dm.heightPixels; wdth=dm.widthPixels;
   		densit = LiteThingShow.this.getResources().getDisplayMetrics().density;
  		
   		turtle = new Hero(BitmapFactory.decodeResource(getResources(), R.drawable.st14enterframe),
   				Math.round(posX * densit),Math.round(hgt*kfc), Math.round(178*densit), Math.round(134*densit), 50,1);	
   		// The idle sprite is the same object as the first turtle, so later position changes made
   		// through turtle also apply to it.
   		turtlenomove=turtle;
   		lite = new Hero(BitmapFactory.decodeResource(getResources(), R.drawable.lite),
   				Math.round(-100 * densit),Math.round(hgt-319*densit), Math.round(96*densit), Math.round(151*densit), 50,1);	
        // Places the sand layer 634 dp above the bottom; with hgt 1920 and densit 3 that is y 18.
        pes=(int) (hgt-634*densit);
 		nebo = new background(BitmapFactory.decodeResource(getResources(), R.drawable.nebozavod), 0,Math.round(0 * densit),wdth,hgt, 1f,false);
 		// The sky layer is not scrollable and shows a fixed slice 188 dp tall, centred on the
 		// bitmap; a 2000 px bitmap on a 1080 px screen shows columns 460 to 1540.
 		nebo.setRect( nebo.getBgWidth()/2 - wdth/2, 0 , nebo.getBgWidth()/2   + wdth/2, (int)(188 * densit));
 		
 		pesok = new background(BitmapFactory.decodeResource(getResources(), R.drawable.pesok), 0, pes,wdth,hgt, 1f,true);	
   		// Coefficient 0.2 makes the houses scroll at a fifth of the rate of the other layers.
   		houses = new background(BitmapFactory.decodeResource(getResources(), R.drawable.houses), 0,Math.round(99 * densit),wdth,hgt, 0.2f,true);
   		wall=new background(BitmapFactory.decodeResource(getResources(), R.drawable.wall), 0,Math.round(141 * densit),wdth,hgt, 1f,true);
   		

   	}
  
      @Override
      public void onCreate(SurfaceHolder surfaceHolder) {
          super.onCreate(surfaceHolder);
          // Android hands touches to the engine only once they are enabled.
          setTouchEventsEnabled(true);
      }
      @Override
      public void onDestroy() {
          super.onDestroy();
          // Drops any queued frame so the loop stops with the engine.
          mHandler.removeCallbacks(draw_frame);
      }
      @Override
      public void onVisibilityChanged(boolean visible) {
          mVisible = visible;
          if (visible) {
              drawFrame();
          } else {
              mHandler.removeCallbacks(draw_frame);
              // Hiding the wallpaper stops the loop and puts the state machine back to idle. The
              // turtle keeps its x, and numsamp 14 marks the idle sprite as installed.
              phase=0;animatA=false;animatB=false;animatBrev=false;turtleslidech=false;mode='a';
              posX=turtle.getX(); turtle=turtlenomove; turtle.setX(posX); numsamp=14;
              System.gc();
          }
      }
      @Override
      public void onSurfaceChanged(SurfaceHolder holder, int format,
              int width, int height) {
          super.onSurfaceChanged(holder, format, width, height);
          // orientation starts at 0, so the first surface change that reports a defined
          // orientation resizes the layers. After that, only a rotation resizes them.
          if (orientation!=getResources().getConfiguration().orientation)
          {
          	orientation=getResources().getConfiguration().orientation;
          	nebo.setScreenHeight(height);
          	nebo.setScreenWidth(width);
          	pesok.setScreenHeight(height);
          	pesok.setScreenWidth(width);
          	houses.setScreenHeight(height);
          	houses.setScreenWidth(width);
          	wall.setScreenHeight(height);
          	wall.setScreenWidth(width);
          }
          drawFrame();
      }
      @Override
      public void onSurfaceDestroyed(SurfaceHolder holder) {
          super.onSurfaceDestroyed(holder);
          mVisible = false;
          mHandler.removeCallbacks(draw_frame);
      }
      @Override
      public void onOffsetsChanged(float xOffset, float yOffset,
              float xOffsetStep, float yOffsetStep,
              int xPixelOffset, int yPixelOffset) {
    	  // xOffset runs from 0 at the leftmost home screen to 1 at the rightmost.
    	  xoffs=xOffset;
    	  nebo.setOffsetx(xoffs);
    	  pesok.setOffsetx(xoffs);
    	  houses.setOffsetx(xoffs);
    	  wall.setOffsetx(xoffs);
    	  rectwall=wall.getRectLeft();
    	  rect1plan=pesok.getRectLeft();
    	  // shift the turtle by how far the wall scrolled since the last offset
    	  xdrive=step-(rectwall* (-1));
    	  // Pins the lite sprite 197 dp short of the sand bitmap's right end, converted to screen
    	  // x.
    	  lite.setX( pesok.getBgWidth()-rect1plan-(int)(197 * densit));
   
          if (xdrive<0)  {turtle.setX(turtle.getX()+Math.abs(xdrive));}
          else {turtle.setX(turtle.getX()-Math.abs(xdrive));}
          posX=turtle.getX();
          saveRect( rectwall * (-1));
      }
      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
          }
      
   	public void saveRect(int step) {
          this.step=step;
 		}
   	/**
   	 * Runs once per frame. It first plans a walk back to the target band when the turtle is idle
   	 * outside it, then advances the animation for mode m.
   	 */
   	public void change(char m){
   		boolean offBand=false;
   	
   		// offBand is true when the turtle lies outside the band from 100 dp to 50 dp left of the
   		// screen center.
   		if ((posX < wdth/2 - 100 * densit) ||(posX > wdth/2 - 50*densit))  offBand=true; 
   	    if (mode=='a' & offBand & !animatA & !animatB & !animatBrev) {
   	    	   		// Both branches compute the same thing: steps of 36 dp from the band's left
   	    	   		// edge, truncated toward zero. With wdth 1080 and densit 3, posX 600 gives
   	    	   		// (600-240)/108 = 3, so mode 'c' walks left 3 steps; posX -200 gives -4, which
   	    	   		// becomes -5.
   	    	   		if (posX<wdth/2)  delta=(posX  - (wdth/2  - (int)(100 * densit)))/(int)(36 * densit);
       	    			else delta=(posX  - (wdth/2 - (int)(100 *   densit)))/(int)(36 * densit);
   	    	   		if (delta<0) {
   	    	   			mode='b';
   	    	   			if (delta<-2) {delta=delta-1;}
   	    	   		} else
   	    	   				if (delta>0) {
   	    	   								mode='c'; 
   	    	   							}
   	    	   		else mode='a'; 
   	    	   	
   	     	    	// When delta is 0 the mode stays 'a' and phase is still set to 1.
   	     	    	phase=1;
   	    }
   		
   	    switch(m) {
   	    case 'a' :
		    	// After more than 5 idle seconds, with no walk or slide running, the pause
		    	// animation takes over at the current x.
		    	if ((System.currentTimeMillis() / 1000 > (timer1+5)) & !turtleslidech & !animatB & !animatBrev) {
		    		posX= turtle.getX();
		    		if (turtlepause==null) turtlepause=new Hero(BitmapFactory.decodeResource(getResources(), R.drawable.st05pause),
		    				Math.round(70 * densit),Math.round(hgt*kfc), Math.round(178*densit), Math.round(134*densit), 3,3);
		    		turtle=turtlepause;
		    		turtle.setX(posX); 
		    		timer1=(System.currentTimeMillis() / 1000);
		    		animatA=true;
		    		turtle.setFrameend(false);
		    	}		    		
		    		
		    	// When the pause animation ends, the idle sprite returns at the same x and y.
		    	if (animatA & turtle.getFrameend()) {
				posX= turtle.getX(); posY=turtle.getY();
				turtle=turtlenomove;
				turtle.setX(posX);turtle.setY(posY);
				animatA=false;
				turtle.setFrameend(false);
		    										}
    	
    	break;
   	    case 'b' : 
   	    	// A walk requested during a pause waits until the pause animation ends, because the
   	    	// phases below need animatA to be false.
   	    	if (animatA & turtle.getFrameend()) {
   			 posX= turtle.getX();
   	    		turtle=turtlenomove;
   	    		turtle.setX(posX);
   	    		animatA=false;turtle.setFrameend(false);}
   			if (!animatA & !turtleslidech) {
   				switch (phase) {
   				case 1:
   					// The numsamp guard installs and rewinds the start sprite only once per walk,
   					// not on every frame of phase 1.
   					if (numsamp!=3) {
   						numsamp=3;
   						posX= turtle.getX();
   						if (turtlestart==null) turtlestart = new Hero(BitmapFactory.decodeResource(getResources(), R.drawable.st03start),
								Math.round(70 * densit),Math.round(hgt*kfc), Math.round(178*densit), Math.round(134*densit), 50,2);
   						turtle=turtlestart;
   						turtle.setX(posX);
   						turtle.setFrameend(false);
   						turtle.setFrameNr(0);
   					}
   					animatB=true;
   					// When the start animation ends, the walk-cycle sprite takes over and phase 2
   					// begins.
   					if (animatB & turtle.getFrameend()) {
   						animatB=false;
   						turtle.setFrameend(false);
   						if (turtlemove==null) turtlemove = new Hero(BitmapFactory.decodeResource(getResources(), R.drawable.st01movie),
								Math.round(70 * densit),Math.round(hgt*kfc), Math.round(178*densit), Math.round(134*densit), 15,6);
   						turtle=turtlemove;
   						turtle.setX(posX);
   						phase=2; 
   					}
   					break;
   				case 2:
   					
   					animatB=true;
   					// Each frame moves the turtle pixoff dp right. Each completed cycle uses up
   					// one step of delta, and when no steps remain, the stop sprite is installed
   					// for phase 3.
   					if (Math.abs(delta)>0& !turtle.getFrameend()) {
   						posX= turtle.getX(); turtle.setX(posX+(int)(pixoff * densit));
   					}
   					else if (Math.abs(delta)>0) {
   						posX= turtle.getX(); turtle.setFrameend(false);turtle.setX(posX+(int)(pixoff * densit));
   						// abs lets a negative delta count down too: -3 becomes 2, then 1, then 0.
   						delta=Math.abs(delta)-1;
   						if (delta<0) delta=0;
   					}else {
   						turtle.setFrameend(false);
   						animatB=false; phase=3;numsamp=2;
   						posX= turtle.getX();
   						if (turtlestop==null) turtlestop = new Hero(BitmapFactory.decodeResource(getResources(), R.drawable.st02stop),
								Math.round(70 * densit),Math.round(hgt*kfc), Math.round(178*densit), Math.round(134*densit), 50,2);
   						turtle=turtlestop;
   						turtle.setX(posX); 
   						
   					}
   					
   					break;
   				case 3:
   					animatB=true;
   					// Back to idle with mode 'a', so change() may plan the next walk.
   					if (animatB & turtle.getFrameend()) {
   						 numsamp=14;
   						posX= turtle.getX();
   						turtle=turtlenomove;
   						turtle.setX(posX);
   						// Resetting phase to 1 makes the next walk begin with the start animation.
   						animatB=false;turtle.setFrameend(false);mode='a';phase=1;
   						posX= turtle.getX(); posY=turtle.getY();
   					}
   				}
   			}
    	break;
    	
   	    case 'c' :
   	    	if (animatA & turtle.getFrameend()) {
				 posX= turtle.getX();
		    		turtle=turtlenomove;
		    		turtle.setX(posX);
		    		animatA=false;turtle.setFrameend(false);}
   			if (!animatA &!animatB & !turtleslidech) {
   				switch (phase) {
   				case 1:
   					
   					// The turn sprite is installed once, and numsamp 7 marks it.
   					if (numsamp!=4 & numsamp!=7) { 
   					posX= turtle.getX();
   					if (turtlerazvorot==null) turtlerazvorot = new Hero(BitmapFactory.decodeResource(getResources(), R.drawable.st04razvorot),
							Math.round(70 * densit),Math.round(hgt*kfc), Math.round(178*densit), Math.round(134*densit), 15,5);
					turtle=turtlerazvorot;
					turtle.setX(posX);numsamp=7; 
   					}
   						animatBrev=true;
   					if (animatBrev & turtle.getFrameend() & numsamp==4) {
   						turtle.setFrameend(false);
   						numsamp=7;
   					posX= turtle.getX();
   					if (turtlestartleft==null) turtlestartleft = new Hero(BitmapFactory.decodeResource(getResources(), R.drawable.st03startleft) ,
								Math.round(70 * densit),Math.round(hgt*kfc), Math.round(178*densit), Math.round(134*densit), 50,2);
							turtle=turtlestartleft;
							turtle.setX(posX); 
							animatBrev=false;
   					}
   					animatBrev=true;
   					// When the sprite finishes with numsamp 7, the left walk-cycle sprite takes
   					// over and phase 2 begins.
   					if (animatBrev & turtle.getFrameend() & numsamp==7) {
   						animatBrev=false;
   						turtle.setFrameend(false);
   					posX= turtle.getX();
   					if (turtlemoveleft==null) turtlemoveleft = new Hero(BitmapFactory.decodeResource(getResources(), R.drawable.st01movieleft) ,
								Math.round(70 * densit),Math.round(hgt*kfc), Math.round(178*densit), Math.round(134*densit), 15,6);
							turtle=turtlemoveleft;
						turtle.setX(posX);
   						phase=2; 
   					}
   					break;
   				case 2:
   					animatBrev=true;
   					// Same countdown as the right walk, except x decreases by pixoff dp per frame.
   					if (Math.abs(delta)>0& !turtle.getFrameend()) {
   						posX= turtle.getX(); turtle.setX(posX-(int)(pixoff * densit));
   					}
   					else if (Math.abs(delta)>0) {
   						posX= turtle.getX(); turtle.setFrameend(false);turtle.setX(posX-(int)(pixoff * densit));
   						delta=Math.abs(delta)-1;
   						if (delta<0) delta=0;
   					}else {turtle.setFrameend(false);
   						animatB=false; phase=3;numsamp=8;
   						posX= turtle.getX();
   						if (turtlestopleft==null) turtlestopleft = new Hero(BitmapFactory.decodeResource(getResources(), R.drawable.st02stopleft),
								Math.round(70 * densit),Math.round(hgt*kfc), Math.round(178*densit), Math.round(134*densit), 50,2);
						turtle=turtlestopleft;
						turtle.setX(posX);
   					}
   					
   					break;
   				case 3:
   					animatBrev=true;
   					// Once stopped, a second turn animation plays (numsamp 9). When that one ends,
   					// the idle sprite returns in mode 'a'.
   					if (animatBrev & turtle.getFrameend() & numsamp==8) {
   						animatBrev=false;
   						numsamp=9;
   					posX= turtle.getX();
   					if (turtlerazvorotleft==null) turtlerazvorotleft = new Hero(BitmapFactory.decodeResource(getResources(), R.drawable.st04razvorotleft),
								Math.round(70 * densit),Math.round(hgt*kfc), Math.round(178*densit), Math.round(134*densit), 15,5);
					turtle=turtlerazvorotleft;
					turtle.setX(posX);turtle.setFrameend(false);
   					}
   					animatBrev=true;
   					if (animatBrev & turtle.getFrameend() & numsamp==9) {
   						 numsamp=14;
   						posX= turtle.getX();
   						turtle=turtlenomove;
   						turtle.setX(posX);
   						animatBrev=false;turtle.setFrameend(false);mode='a';
   						posX= turtle.getX(); posY=turtle.getY();
   					}
   				}
   			}
   	    }
   	}
 

   	@Override
       public void onTouchEvent(MotionEvent event) {
			tochx =(int)event.getX();
   			switch( event.getAction()) {
   			
   			case MotionEvent.ACTION_DOWN:
   				// Touches within 110 dp to the right of the turtle's x, or during a walk, are
   				// ignored.
   				if ((!animatB & !animatBrev) & (tochx<turtle.getX() || tochx>(turtle.getX() + 110 * densit) )) {  
   					mode='b';
   					// Steps are 18 dp, measured from the turtle to 65 dp left of the touch. With
   					// densit 3 and the turtle at 300, a tap at 900 gives 405/54 = 7 (walk right)
   					// and a tap at 100 gives -7 (walk left). The walk phases count down the
   					// absolute value.
   					delta=(tochx-(int)(65 * densit) - turtle.getX())/(int)(18 * densit);
   					if (delta<0) mode='c'; else mode='b';
   					phase=1;
   				} 
   			}
           super.onTouchEvent(event);
       }
       
   	
   	/**
   	 * change runs before drawing so this frame shows the current state. The finally block posts
   	 * the canvas even if drawing throws.
   	 */
   	void drawFrame() {
    
 		change(mode);
           final SurfaceHolder holder = getSurfaceHolder();
           Canvas c = null;
           try {
             c = holder.lockCanvas();
             if (c != null) {
                 drawScreen(c);
             }
           } finally {
               if (c != null) holder.unlockCanvasAndPost(c);
           }
           // drawFrame is also called from the visibility and surface callbacks, so any queued
           // frame is removed first to keep only one in the queue; the interval is 1000/30 = 33
           // ms.
           mHandler.removeCallbacks(draw_frame);
           if (mVisible) {
               mHandler.postDelayed(draw_frame, 1000 / 30);
           }
		    turtle.update(System.currentTimeMillis());
		    lite.update(System.currentTimeMillis());
      }
   	/**
   	 * Painted back to front, so each later layer and sprite covers the earlier ones.
   	 */
   	void drawScreen(Canvas c) {
	    pesok.drawBitmap(c);
	    nebo.drawBitmap(c);
	    houses.drawBitmap(c);
	    wall.drawBitmap(c);
	    turtle.draw(c);
	    lite.draw(c);
	}
     
   }
   
}
