/*
 * Runs an Android live wallpaper whose engine paints a background image, sparkle stars that follow
 * the finger, rockets launched by taps and the bursts they leave behind. A Handler drives the
 * loop: each message 0 draws one frame, and drawFrame queues the next message frameDelay ms later,
 * but only after a canvas was locked and posted. Touch events fill the particle lists, each frame
 * advances and fades what they hold, and spent items move to "finished" lists that the next touch
 * clears. Preferences read in onCreate and watched by the change listener pick the background,
 * star colour, burst style and which effects run; three of these settings live in static fields of
 * the service.
 */
package com.ralrodor.newyear2024;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import app.fireworks.Firework;
import app.fireworks.Rocket;
import app.fireworks.Spark;

public class SunsetClock extends WallpaperService {

	/**
	 * Static, so each new engine's constructor overwrites them with the display size it reads from
	 * the display metrics.
	 */
	public static int screenWidth, screenHeight;
    /**
     * Holds only the engine from the latest onCreateEngine call; it is cleared when the service is
     * destroyed.
     */
    private SunsetEngine engine;
    public static Context appContext;
    
    /**
     * Static settings copied from the "sparks", "sparktype" and "sparks_sound" preferences in
     * onCreate and refreshed by onSharedPreferenceChanged; sparkType selects the branch in
     * drawEmbers, where a value other than "0" to "5" draws no bursts at all.
     */
    public static boolean sparksEnabled = true;
	public static String sparkType = "0";
	public static boolean sparksSound = true;
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {
        // A new engine is built for each request, and the field keeps only the newest one.
        this.engine = new SunsetEngine();
        return this.engine;
    }

    @Override
    public void onDestroy() {
        this.engine = null;
        super.onDestroy();
    }

	/**
	 * Draws the wallpaper and keeps its particle state; it listens to gestures, which only onDown
	 * answers with true, and to preference changes, which reload the resources each setting
	 * selects.
	 */
	public class SunsetEngine extends Engine implements GestureDetector.OnGestureListener,
			SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * starPaint draws the rocket bitmap at each rocket's alpha, and sparkPaint draws the star
		 * sparkles at each star's alpha.
		 */
		private Paint starPaint, sparkPaint;
		/**
		 * background is stretched over the whole canvas, or the canvas is filled green while it is
		 * null; fireBitmap is the rocket image, cut to a quarter of its width and a third of its
		 * height in onCreate.
		 */
		private Bitmap background, fireBitmap;

		/**
		 * Both hold preference strings such as "0" that are used directly as switch keys when
		 * loading bitmaps.
		 */
		private String backgroundId, starsColor;

		private SharedPreferences prefs;
		/**
		 * loadBackground writes the id it loaded back under "back_ground" through this editor, so
		 * the editor must exist before the first background load.
		 */
		private SharedPreferences.Editor prefEditor;

		// Fireworks
		private ArrayList<Rocket> fireworks = new ArrayList<Rocket>();
		/**
		 * Rockets that burst are moved here out of fireworks, and the next touch with sparks
		 * enabled empties this list.
		 */
		private ArrayList<Rocket> finishedFireworks = new ArrayList<Rocket>();
		/**
		 * Bursts created where a rocket reached its target; drawEmbers draws them and moves each
		 * one that is no longer visible to finishedEmbers.
		 */
		private ArrayList<Firework> embers = new ArrayList<Firework>();
		private ArrayList<Firework> finishedEmbers = new ArrayList<Firework>();
		// STARS
		private boolean starsEnabled;
		/**
		 * Live stars are drawn each frame; a star whose alpha falls to zero moves to
		 * finishedStars, and the size of that list slows how many stars the next touch-move adds.
		 */
		private ArrayList<Spark> starParticles = new ArrayList<Spark>();
		private ArrayList<Spark> finishedStars = new ArrayList<Spark>();
		// STARS
		private Bitmap[] sparkleBitmaps = new Bitmap[4];
		
		/**
		 * Gets every touch event at the end of onTouchEvent.
		 */
		private GestureDetector gestureDetector;
		
		/**
		 * Milliseconds between the end of one frame and the start of the next, so at most about 33
		 * frames a second.
		 */
		private int frameDelay = 30;
		
		/**
		 * Last touch position; during ACTION_MOVE it also serves as the moving point from which
		 * stars are placed along the finger's path.
		 */
		Point touchPoint = new Point();
		/**
		 * Mirrors the last onVisibilityChanged value; drawFrame skips all drawing while it is
		 * false, and burst styles "2" to "5" pause instead of drawing.
		 */
		private boolean visible = true;
		/**
		 * frameCounter wraps to 0 on reaching 10000 in drawStars, and tickCount wraps to 0 after
		 * passing 20000 in advanceTick.
		 */
		private int frameCounter = 0;
		private int tickCount = 0;

		@SuppressLint("HandlerLeak")
		@SuppressWarnings("deprecation")
		private Handler drawHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only message 0 is handled, and drawFrame itself queues the next one.
				if (msg.what == 0) {
					try {
						drawFrame();
						advanceTick();
					} catch (NullPointerException e) {
						drawFrame();
					}
				}
			}
		};

		/**
		 * Records the application context and the display size in the static fields when the
		 * engine is built.
		 */
		SunsetEngine() {
            SunsetClock.appContext = getApplicationContext();

			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

			screenWidth = displaymetrics.widthPixels;
			screenHeight = displaymetrics.heightPixels;
        }
		
		/**
		 * Layers are painted back to front, so background, stars, rockets and then bursts each
		 * cover what came before; if lockCanvas gives null the finally block queues no next tick,
		 * and the loop waits for onSurfaceCreated or onVisibilityChanged to send a new message 0.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				if (canvas != null && visible) {
					drawBackground(canvas);
					drawStars(canvas);
					drawFireworks(canvas);
					drawEmbers(canvas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null)
					try {
						holder.unlockCanvasAndPost(canvas);
						drawHandler.sendEmptyMessageDelayed(0, frameDelay);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}

		/**
		 * The source rectangle is the whole bitmap and the target is the whole canvas, so the
		 * image is scaled to fit without keeping its aspect ratio.
		 */
		private void drawBackground(Canvas canvas) {
			if (background != null)
				canvas.drawBitmap(
						background,
						new Rect(0, 0, background.getWidth(), background
								.getHeight()),
						new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),
						null);
			else
				canvas.drawColor(Color.GREEN);

		}

		/**
		 * Each star is advanced, then faded while its age is from 51 to 107: it loses 25.5 alpha
		 * on ages divisible by 5, 4, 3 or 2 for speed level 3, 2, 1 or 0. From alpha 255, ten cuts
		 * reach 0: at level 0 on ages 52, 54 up to 70, and at level 3 on ages 55, 60 up to 100.
		 */
		private void drawStars(Canvas canvas) {
			frameCounter++;
			if (frameCounter >= 10000)
				frameCounter = 0;
			
			if (starsEnabled) {
				try {
					for (int i = 0; i < starParticles.size(); i++) 
					{
						Spark star = starParticles.get(i);
						star.advance();
						if (star.age < 108 && star.age > 50) 
						{
							if (star.speedLevel == 3) 
							{
								if (star.age % 5 == 0) 
								{
									star.alpha = star.alpha - 25.5;
								}
							} 
							else if (star.speedLevel == 2) 
							{
								if (star.age % 4 == 0) 
								{
									star.alpha = star.alpha - 25.5;
								}
							} 
							else if (star.speedLevel == 1) 
							{
								if (star.age % 3 == 0) 
								{
									star.alpha = star.alpha - 25.5;
								}
							} 
							else if (star.speedLevel == 0) 
							{
								if (star.age % 2 == 0) 
								{
									star.alpha = star.alpha - 25.5;
								}
							}
							if (star.alpha <= 0) {
								try {
									// Stepping i back keeps the star that shifts into slot i from
									// being skipped; the removed star is still drawn once more
									// below, at its final alpha.
									finishedStars.add(starParticles.remove(i));
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									i -= 1;
								}
							}
						}
						sparkPaint.setAlpha((int) star.alpha);
						// The outer try means any exception here stops drawing the remaining stars
						// for this frame only.
						canvas.drawBitmap(sparkleBitmaps[star.speedLevel],
								star.currentX - 10, star.currentY - 10,
								sparkPaint);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (starParticles.size() > 0) {
				// Runs once after stars are switched off, dropping the live stars so none reappear
				// when they are turned back on.
				starParticles.clear();
				System.gc();
			}
		}

		/**
		 * Each active rocket moves up, plays its sound and is drawn; inactive rockets are skipped
		 * but stay in the list.
		 */
		private void drawFireworks(Canvas canvas) {
			if (sparksEnabled) {
				try {
					for (int a = 0; a < fireworks.size(); a++) {
						Rocket fw = fireworks.get(a);
						if (fw.active) {
							fw.moveUp();
							fw.playSound();
							starPaint.setAlpha(fw.alpha);
							canvas.drawBitmap(fireBitmap, fw.startX,
									fw.currentY, starPaint);

							// Release the firework
							if (fw.currentY - (fw.speed / 2) < fw.targetY) {
								fw.release();
								fw.alpha = 0;
								fw.active = false;
								embers.add(new Firework(fw.posX - 10, fw.targetY));
								finishedFireworks.add(fireworks.remove(a));
								// The next rocket has shifted into index a.
								a -= 1;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (embers.size() > 0) {
				embers.clear();
			}
		}

		/**
		 * Styles "0" and "1" always draw; styles "2" to "5" draw only while visible and pause each
		 * burst otherwise; any other style leaves the bursts untouched. Each burst has its own
		 * try, so one failing burst does not stop the others.
		 */
		private void drawEmbers(Canvas canvas) {
			for (int a = 0; a < embers.size(); a++) {
				try {
					Firework firework = embers.get(a);

					switch (sparkType) {
					case "0":
						firework.playSound();
						firework.draw(canvas);
						if (!firework.visible) 
						{
							try {
								firework.release();
								// Stepping a back in finally keeps the next burst, which shifts
								// into slot a, from being skipped.
								finishedEmbers.add(embers.remove(a));
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							} 
							finally 
							{
								a -= 1;
							}
						}
						break;
					case "1":
						firework.playSound();
						firework.draw(canvas);
						if (!firework.visible) 
						{
							try 
							{
								firework.release();
								finishedEmbers.add(embers.remove(a));
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							} 
							finally 
							{
								a -= 1;
							}
						}
						break;
					case "2":
						if (visible) 
						{
							firework.playSound();
							firework.draw(canvas);
							if (!firework.visible) {
								try {
									firework.release();
									finishedEmbers.add(embers.remove(a));
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									a -= 1;
								}
							}
						} else
							firework.pause();
						break;
					case "3":
						if (visible) 
						{
							firework.playSound();
							firework.draw(canvas);
							if (!firework.visible) 
							{
								try 
								{
									firework.release();
									finishedEmbers.add(embers.remove(a));
								} 
								catch (Exception e) 
								{
									e.printStackTrace();
								} 
								finally 
								{
									a -= 1;
								}
							}
						} 
						else
							firework.pause();
						break;
					case "4":
						if (visible) {
							firework.playSound();
							firework.draw(canvas);
							if (!firework.visible) 
							{
								try 
								{
									firework.release();
									finishedEmbers.add(embers.remove(a));
								}
								catch (Exception e) 
								{
									e.printStackTrace();
								} 
								finally 
								{
									a -= 1;
								}
							}
						} 
						else
							firework.pause();
						break;
					case "5":
						if (visible) 
						{
							firework.playSound();
							firework.draw(canvas);
							if (!firework.visible) 
							{
								try 
								{
									firework.release();
									finishedEmbers.add(embers.remove(a));
								} 
								catch (Exception e) 
								{
									e.printStackTrace();
								} 
								finally 
								{
									a -= 1;
								}
							}
						} 
						else
							firework.pause();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		private void advanceTick() {
			tickCount++;
			if (tickCount > 20000) {
				tickCount = 0;
			}
		}

		/**
		 * The old bitmap is recycled and nulled first, so if decoding fails, runs out of memory or
		 * the id is null (switching on a null String throws), background stays null and frames
		 * fall back to the green fill.
		 */
		private void loadBackground(String current_back) {
			if (background != null) {
				try {
					background.recycle();
					background = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// Ids "0" to "19" map to bg_1 to bg_20; any other id loads nothing but is still
				// saved.
				switch (current_back) {
				case "0":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_1);
					break;
				case "1":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_2);
					break;
				case "2":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_3);
					break;
				case "3":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_4);
					break;
				case "4":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_5);
					break;
				case "5":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_6);
					break;
				case "6":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_7);
					break;
				case "7":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_8);
					break;
				case "8":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_9);
					break;
				case "9":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_10);
					break;
				case "10":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_11);
					break;
				case "11":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_12);
					break;
				case "12":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_13);
					break;
				case "13":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_14);
					break;
				case "14":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_15);
					break;
				case "15":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_16);
					break;
				case "16":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_17);
					break;
				case "17":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_18);
					break;
				case "18":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_19);
					break;
				case "19":
					background = decodeSampledBitmap(getResources(),
							R.drawable.bg_20);
					break;
				}
				// Reached only when no decode threw, so a failed load does not store its id.
				prefEditor.putString("back_ground", current_back).commit();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 

		// STARS
		private void loadSparkleBitmaps(String selectedSparks) {
			switch (selectedSparks) 
			{
			case "0":
				sparkleBitmaps[0] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_white_1);
				sparkleBitmaps[1] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_white_2);
				sparkleBitmaps[2] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_white_3);
				sparkleBitmaps[3] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_white_4);
				break;
			case "1":
				sparkleBitmaps[0] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_blue_1);
				sparkleBitmaps[1] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_blue_2);
				sparkleBitmaps[2] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_blue_3);
				sparkleBitmaps[3] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_blue_4);
				break;
			case "2":
				sparkleBitmaps[0] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_red_1);
				sparkleBitmaps[1] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_red_2);
				sparkleBitmaps[2] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_red_3);
				sparkleBitmaps[3] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_red_4);
				break;
			case "3":
				sparkleBitmaps[0] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_green_1);
				sparkleBitmaps[1] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_green_2);
				sparkleBitmaps[2] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_green_3);
				sparkleBitmaps[3] = BitmapFactory.decodeResource(
						getResources(), R.drawable.sparkle_stars_green_4);
				break;
			}
		}

		/**
		 * Doubles the sample size while both halved dimensions, divided by it, stay above the
		 * requested size. Example: 4000×3000 asked for 1000×750 halves to 2000×1500; 2000 > 1000
		 * and 1500 > 750 give 2, then 2000/2 = 1000 is not above 1000, so 2 is returned. A size
		 * already within the request returns 1.
		 */
		int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
				int reqHeight) {
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;
			if (height > reqHeight || width > reqWidth) {
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;
				while ((halfHeight / inSampleSize) > reqHeight
						&& (halfWidth / inSampleSize) > reqWidth) 
				{
					inSampleSize *= 2;
				}
			}
			return inSampleSize;
		}

		Bitmap decodeSampledBitmap(Resources res, int resId) 
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only pass fills outWidth and outHeight without allocating pixels; the
			// bitmap returned below comes from a second decode with options2.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			int reqWidth = options.outWidth;
			int reqHeight = options.outHeight;
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inDither = false;
			options2.inPurgeable = true;
			options2.inInputShareable = true;
			return BitmapFactory.decodeResource(res, resId, options2);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// The settings screen's defaults (xml/pref) hold here too, before it is ever opened.
			PreferenceManager.setDefaultValues(SunsetClock.this, R.xml.pref, false);
			prefs = PreferenceManager
					.getDefaultSharedPreferences(SunsetClock.this);
			prefs.registerOnSharedPreferenceChangeListener(this);
			prefEditor = prefs.edit();

			gestureDetector = new GestureDetector(this);
			backgroundId = prefs.getString("back_ground", "0");
			@SuppressWarnings("unused")
			int currentBack = Integer.parseInt(backgroundId);
			starsColor = prefs.getString("starscolor", "0");
			SunsetClock.sparkType = prefs.getString("sparktype", "0");

			// Initial background load
			loadBackground(backgroundId);
			SystemClock.uptimeMillis();
			// STARS
			loadSparkleBitmaps(starsColor);
			starsEnabled = prefs.getBoolean("stars", false);
			SunsetClock.sparksEnabled = prefs.getBoolean("sparks", true);
			SunsetClock.sparksSound = prefs.getBoolean("sparks_sound", true);
			
			sparkPaint = new Paint();
			sparkPaint.setAntiAlias(true);

			starPaint = new Paint();
			starPaint.setAntiAlias(true);

			// Set to -1 so the first drawStars call raises it to 0.
			frameCounter = -1;
			surfaceHolder.setFormat(PixelFormat.RGBA_8888);
			// Without this the engine receives no calls to onTouchEvent, so no rockets or stars
			// can be created.
			setTouchEventsEnabled(true);
			
			fireBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fire);
			// Scaled with filtering off to a quarter of the width and a third of the height; the
			// unscaled bitmap is no longer referenced after this.
			fireBitmap = Bitmap.createScaledBitmap(fireBitmap, (fireBitmap.getWidth() / 4), (fireBitmap.getHeight() / 3), false);

		}

		@Override
		public void onDestroy() {
			// Removing pending ticks first keeps the handler from drawing after the engine is
			// gone.
			drawHandler.removeMessages(0);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(SunsetClock.this);
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			System.gc();
			super.onDestroy();
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		/**
		 * Each key refreshes only its own field; a colour change also drops live stars so none are
		 * drawn with the new colour mid-fade, and a style change drops live bursts.
		 */
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			switch (key) 
			{
			case "back_ground":
				backgroundId = sharedPreferences.getString("back_ground", "0");
				loadBackground(backgroundId);
				break;
			case "starscolor":
				starsColor = sharedPreferences.getString("starscolor", "0");
				loadSparkleBitmaps(starsColor);
				try 
				{
					starParticles.clear();
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "sparks":
				SunsetClock.sparksEnabled = sharedPreferences.getBoolean(
						"sparks", true);
				break;
			case "sparks_sound":
				SunsetClock.sparksSound = sharedPreferences.getBoolean("sparks_sound", true);
				break;
			case "sparktype":
				embers.clear();
				SunsetClock.sparkType = sharedPreferences.getString("sparktype", "0");
				break;
			case "stars":
				starsEnabled = prefs.getBoolean("stars", false);
				break;
			}
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			super.onSurfaceChanged(holder, format, width, height);
		}

		/**
		 * The lock and post here only confirm the surface gives a canvas; the background is
		 * reloaded because onSurfaceDestroyed recycled it, and the draw loop restarts only when a
		 * canvas was obtained.
		 */
		@Override
		public void onSurfaceCreated(final SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			Canvas c = null;

			try {
				c = holder.lockCanvas();
				loadBackground(backgroundId);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					try {
						holder.unlockCanvasAndPost(c);
						drawHandler.removeMessages(0);
						drawHandler.sendEmptyMessage(0);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Frees the background while there is no surface; onSurfaceCreated loads it again.
			if (background != null) {
				try {
					background.recycle();
					background = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Tapping with sparks on clears the finished rocket and burst lists, then ACTION_DOWN
		 * launches a rocket from the touch point. With stars on, ACTION_DOWN adds 4 stars and each
		 * move adds four groups of 4 - factor stars along the path, so 16, 12 or 8 stars for 0, 1
		 * or 2 or more stars finished since the last touch.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) 
		{
			super.onTouchEvent(event);
			if (sparksEnabled) 
			{
				if (finishedFireworks.size() > 0) 
				{
					try 
					{
						finishedFireworks.clear();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				if (finishedEmbers.size() > 0) 
				{
					try 
					{
						finishedEmbers.clear();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN && sparksEnabled) 
				{
					touchPoint.x = (int) event.getX();
					touchPoint.y = (int) event.getY();
					
					fireworks.add(new Rocket(touchPoint.x, touchPoint.y, true));
				}
			} 
			else 
			{
				try {
					if (embers.size() > 0) 
					{
						embers.clear();
						System.gc();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			// STARS
			if (starsEnabled) 
			{
				// Read before finishedStars is cleared, so it counts the stars that faded out
				// since the previous touch.
				int factor;
				if (finishedStars.size() > 1)
					factor = 2;
				else
					factor = finishedStars.size();
				if (finishedStars.size() > 0) 
				{
					try 
					{
						finishedStars.clear();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) 
				{
					touchPoint.x = (int) event.getX();
					touchPoint.y = (int) event.getY();
					for (int i = 0; i < 4; i++) 
					{
						starParticles.add(new Spark(touchPoint.x, touchPoint.y));
					}
				} 
				else if (action == MotionEvent.ACTION_MOVE) 
				{
					int actionMoveX = touchPoint.x;
					int actionMoveY = touchPoint.y;
					// Moving left or standing still, the point is reset to the old position
					// between groups: old x 80, new x 0 gives 60, 40, 10 and 0. Moving right it is
					// not reset, so old 0 and new 80 give 20, 50, 72 and 80 after integer
					// division. y follows the same steps.
					if (actionMoveX >= (int) event.getX()) 
					{
						touchPoint.x = touchPoint.x
								+ ((int) event.getX() - touchPoint.x) / 4;
						if (touchPoint.y < (int) event.getY())
							touchPoint.y = touchPoint.y
									+ ((int) event.getY() - touchPoint.y) / 4;
						else
							touchPoint.y = touchPoint.y
									- (touchPoint.y - (int) event.getY()) / 4;
						for (int i2 = 0; i2 < 4 - factor; i2++) {
							starParticles.add(new Spark(touchPoint.x,
									touchPoint.y));
						}
						touchPoint.x = actionMoveX;
						touchPoint.y = actionMoveY;
						touchPoint.x = touchPoint.x
								+ ((int) event.getX() - touchPoint.x) / 2;
						if (touchPoint.y < (int) event.getY())
							touchPoint.y = touchPoint.y
									+ ((int) event.getY() - touchPoint.y) / 2;
						else
							touchPoint.y = touchPoint.y
									- (touchPoint.y - (int) event.getY()) / 2;
						for (int i2 = 0; i2 < 4 - factor; i2++) {
							starParticles.add(new Spark(touchPoint.x,
									touchPoint.y));
						}
						touchPoint.x = touchPoint.x
								+ ((int) event.getX() - touchPoint.x) * 3 / 4;
						if (touchPoint.y < (int) event.getY())
							touchPoint.y = touchPoint.y
									+ ((int) event.getY() - touchPoint.y) * 3
									/ 4;
						else
							touchPoint.y = touchPoint.y
									- (touchPoint.y - (int) event.getY()) * 3
									/ 4;
						for (int i2 = 0; i2 < 4 - factor; i2++) {
							starParticles.add(new Spark(touchPoint.x,
									touchPoint.y));
						}
						touchPoint.x = (int) event.getX();
						touchPoint.y = (int) event.getY();
						for (int i3 = 0; i3 < 4 - factor; i3++) {
							starParticles.add(new Spark(touchPoint.x,
									touchPoint.y));
						}
					} 
					else 
					{
						touchPoint.x = touchPoint.x
								+ ((int) event.getX() - touchPoint.x) / 4;
						if (touchPoint.y < (int) event.getY())
							touchPoint.y = touchPoint.y
									+ ((int) event.getY() - touchPoint.y) / 4;
						else
							touchPoint.y = touchPoint.y
									- (touchPoint.y - (int) event.getY()) / 4;
						for (int i2 = 0; i2 < 4 - factor; i2++) {
							starParticles.add(new Spark(touchPoint.x,
									touchPoint.y));
						}
						touchPoint.x = touchPoint.x
								+ ((int) event.getX() - touchPoint.x) / 2;
						if (touchPoint.y < (int) event.getY())
							touchPoint.y = touchPoint.y
									+ ((int) event.getY() - touchPoint.y) / 2;
						else
							touchPoint.y = touchPoint.y
									- (touchPoint.y - (int) event.getY()) / 2;
						for (int i2 = 0; i2 < 4 - factor; i2++) {
							starParticles.add(new Spark(touchPoint.x,
									touchPoint.y));
						}
						touchPoint.x = touchPoint.x
								+ ((int) event.getX() - touchPoint.x) * 3 / 4;
						if (touchPoint.y < (int) event.getY())
							touchPoint.y = touchPoint.y
									+ ((int) event.getY() - touchPoint.y) * 3
									/ 4;
						else
							touchPoint.y = touchPoint.y
									- (touchPoint.y - (int) event.getY()) * 3
									/ 4;
						for (int i2 = 0; i2 < 4 - factor; i2++) {
							starParticles.add(new Spark(touchPoint.x,
									touchPoint.y));
						}
						touchPoint.x = (int) event.getX();
						touchPoint.y = (int) event.getY();
						for (int i3 = 0; i3 < 4 - factor; i3++) {
							starParticles.add(new Spark(touchPoint.x,
									touchPoint.y));
						}
					}
				}
			} 
			else 
			{
				try 
				{
					if (starParticles.size() > 0) 
					{
						starParticles.clear();
						System.gc();
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			// Empties the finished stars on every touch, whichever effects are on.
			if (finishedStars.size() > 0 
			)
			{
				finishedStars.clear();
				System.gc();
			}
			// Handed on after the lists are updated; only onDown gives a result other than false.
			gestureDetector.onTouchEvent(event);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Set before the loop restarts so the first new frame sees the current visibility.
			this.visible = visible;

			if (visible) {
				// Showing the wallpaper restarts the loop, in place of any tick still pending.
				// Hiding it removes the pending tick so no frames are drawn while it is hidden.
				drawHandler.removeMessages(0);
				drawHandler.sendEmptyMessage(0);
			} else {
				System.gc();
				drawHandler.removeMessages(0);
			}
		}
	}
}
