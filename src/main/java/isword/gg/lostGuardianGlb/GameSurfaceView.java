/*
 * Renders a native game through a SurfaceView at a fixed internal resolution and passes touches to
 * it. The constructor sizes that resolution from the display, allocates frameBitmap and calls
 * ggStartGame. surfaceCreated starts a render thread running run(), which on each frame lets
 * ggMainProcess draw into frameBitmap, copies it to the surface with optional price text on top,
 * and sleeps to hold a frame period picked by the native result. surfaceChanged only records the
 * new size under the surfaceHolder lock, and the render thread reallocates the bitmap before its
 * next frame. Touch coordinates are multiplied by scale so the native side receives surface
 * pixels, and surfaceDestroyed stops the loop and waits for the thread.
 */
package isword.gg.lostGuardianGlb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	MyActivity gameActivity;

	private Paint textPaint;
	private Paint strikePaint;
	private Paint bitmapPaint;

	/**
	 * Written by surfaceCreated and surfaceDestroyed and read by the render loop; volatile makes
	 * the false set before join visible to that loop.
	 */
	private volatile boolean running;
	private Bitmap frameBitmap;
	private Thread renderThread;
	private SurfaceHolder surfaceHolder;

	/**
	 * Ratio from view pixels to surface pixels, set by computeSurfaceSize and applied to every
	 * touch coordinate.
	 */
	private float scale;
	/**
	 * Nonzero only while a resize is pending. It is guarded by the surfaceHolder lock and reset to
	 * 0 once the render thread has reallocated frameBitmap.
	 */
	private int newWidth;
	private int newHeight;
	DisplayMetrics displayMetrics;

	/**
	 * Target frame durations in milliseconds, indexed by the low byte of ggMainProcess's result.
	 */
	private final long[] frameDelays = {75,55,40};

	public GameSurfaceView(Context context){
		super(context);
		{
			DebugLog.debug("<<<<<   MainView  Construction       >>>>>");

			gameActivity = (MyActivity)context;

			setFocusable(true);
			setFocusableInTouchMode(true);
			setKeepScreenOn(true);
	       	surfaceHolder = getHolder();
	        surfaceHolder.addCallback(this);

	        PackageInfo pi = null;
	        try { pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0); } catch (PackageManager.NameNotFoundException e) { }
	        String version = pi.versionName;
	        DebugLog.debug("      ######~~~~~~~~~~~~########      Version : " + version);

	        displayMetrics = getResources().getDisplayMetrics();
	        // A result above 0xffff carries height in the upper 16 bits and width in the lower 16;
	        // a smaller value is a width alone, and the height stays 480. Example: a 1280x1024
	        // display gives 576<<16 | 720 = 37749456, which decodes to 720x576.
	        int physicalSize = computeSurfaceSize(480, false);
	        int physicalWidth, physicalHeight;

	        if (physicalSize > 0xffff)	
	        {
	        	physicalHeight = (physicalSize >> 16) & 0xffff;
	        	physicalWidth = (physicalSize) & 0xffff;
	        }
	        else
	        {
	        	physicalHeight = 480;
	        	physicalWidth = physicalSize;
	        }

	    	// The surface buffer uses the internal size and is scaled to the view on screen, which
	    	// is why touches are scaled back by scale.
	    	surfaceHolder.setFixedSize(physicalWidth, physicalHeight);
	        frameBitmap = Bitmap.createBitmap(physicalWidth, physicalHeight, Bitmap.Config.ARGB_8888);
	        
	        bitmapPaint = new Paint();
	        newWidth = 0;
	        
	        textPaint = new Paint();
	        textPaint.setTextAlign(Paint.Align.CENTER);
	        textPaint.setColor(Color.WHITE);
	        textPaint.setTextSize(16);
	        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	        
	        strikePaint = new Paint();
	        strikePaint.setTextAlign(Paint.Align.RIGHT);
	        strikePaint.setColor(Color.RED);
	        strikePaint.setTextSize(15);
	        strikePaint.setStrikeThruText(true);

	        gameActivity.game.ggStartGame(physicalWidth, physicalHeight, version, gameActivity.deviceId);
		}
	}

	@Override
	public void run(){
		{
			int result;

			// Synchronize framerate
			int frameIndex = 0;
			while (running)
			{
				long tickCount = System.currentTimeMillis();

				// The bitmap is swapped here on the render thread between frames, never inside
				// surfaceChanged, which sets the size under the same lock.
				synchronized (surfaceHolder)
				{
					if (newWidth != 0)
					{
						frameBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
						newWidth = 0;
					}
				}

				// Called outside the lock, so surfaceChanged is not blocked while native code
				// draws.
				result = gameActivity.game.ggMainProcess(frameBitmap);

				Canvas canvas = surfaceHolder.lockCanvas();
				if (canvas != null)
				{
					synchronized (surfaceHolder)
					{
						// A negative result, or a resize that arrived after the bitmap was drawn
						// and left it at the old size, shows black instead. frameIndex keeps its
						// previous value in those cases.
						if (result >= 0 && newWidth == 0)
						{
							// The low byte indexes frameDelays, so native code must keep it
							// between 0 and 2; the second byte selects the price overlay.
							frameIndex = result & 0xff;
							final int command = (result >> 8) & 0xff;

							canvas.drawBitmap(frameBitmap, 0, 0, bitmapPaint);

							// Show item prices
							if (null != gameActivity.itemPrices)
							{
								if (1 == command)
								{
									// Slots 0 to 5 each draw at their own position, and null
									// entries are skipped.
									for (int i=0; i<6; i++)
									{
										if (null != gameActivity.itemPrices[i])
										{
											canvas.drawText(gameActivity.itemPrices[i], gameActivity.cashItemX[i], gameActivity.cashItemY[i], textPaint);
										}
									}
								}
								else if (command >= 2 && command <= 4)
								{
									// Show price of special item
									final int specialItemIndex = 4 + command;

									// Show special price
									if (null != gameActivity.itemPrices[specialItemIndex])
									{
										// Commands 2, 3 and 4 map to price slots 6, 7 and 8, all
										// drawn at position 6; for example command 3 reads
										// itemPrices[7].
										canvas.drawText(gameActivity.itemPrices[specialItemIndex], gameActivity.cashItemX[6], gameActivity.cashItemY[6], textPaint);
									}

									// Show original price
									if (null != gameActivity.originalPrices[specialItemIndex])
									{
										// strikePaint is right-aligned, so the struck original
										// price ends 132 pixels left of the point where the
										// centered special price is drawn.
										canvas.drawText(gameActivity.originalPrices[specialItemIndex], gameActivity.cashItemX[6]-132, gameActivity.cashItemY[6], strikePaint);
									}
								}
							}
						}
						else
						{
							canvas.drawColor(Color.BLACK);
						}
					}

					// The canvas is posted only after a successful lockCanvas; a null canvas skips
					// drawing, but the loop still sleeps.
					surfaceHolder.unlockCanvasAndPost(canvas);
				}

				// Example: with frameIndex 1 and 20 ms spent on the frame, the thread sleeps 55 -
				// 20 = 35 ms; a frame over budget sleeps 0.
				long sleepTime = frameDelays[frameIndex] - (System.currentTimeMillis() - tickCount);

				if (sleepTime < 0)
				{
					sleepTime = 0;
				}

				try
				{
					Thread.sleep(sleepTime);
				}
				catch (InterruptedException e)
				{
					// An interrupt is only logged; the loop ends only when running turns false.
					DebugLog.error(e.toString() + ", " + e.getMessage());
				}
			}
		}
	}

    /**
     * Keeps physicalHeight when the display is at least 3:2 wide; otherwise it fixes the width at
     * 1.5 times physicalHeight and derives the height, rounding half up in both cases. Example:
     * 1920x1080 passes the 3:2 test (1920 >= 1620), giving scale 480/1080 and width (int)(853.33 +
     * 0.5) = 853, which is returned alone.
     */
    public int computeSurfaceSize(int physicalHeight, boolean bRealChange)
    {
        int physicalWidth;
        int result;
        {
            if (displayMetrics.widthPixels >= displayMetrics.heightPixels*3/2)
            {
                scale = (float)physicalHeight/(float)displayMetrics.heightPixels;

                physicalWidth = (int)(displayMetrics.widthPixels*scale+0.5f);

                // Only the width is returned when the height stays as requested
                result = physicalWidth;
            }
            else
            {
            	physicalWidth = physicalHeight*3/2;

                scale = (float)physicalWidth/(float)displayMetrics.widthPixels;

                physicalHeight = (int)(displayMetrics.heightPixels*scale+0.5f);

                result = ((physicalHeight<<16) | physicalWidth);
            }

            DebugLog.debug("<<<<<   MainView  .......   size change  .....  wid : " + physicalWidth + ",   hei  : " + physicalHeight);

            // With bRealChange the surface is cleared to black under the lock, and setFixedSize is
            // posted to the view's UI thread rather than called here.
            if (bRealChange)
            {
                Canvas canvas = null;
                synchronized (surfaceHolder)
                {
                    try
                    {
                        canvas = surfaceHolder.lockCanvas();
                        if (canvas != null)
                        {
                        	canvas.drawColor(Color.BLACK);
                        }
                    }
                    finally
                    {
                        if (canvas != null)
                        {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            	
            	final int fixedWidth = physicalWidth;
            	final int fixedHeight = physicalHeight;
				post(new Runnable() {
					@Override
					public void run()
					{
						synchronized (surfaceHolder)
						{
							surfaceHolder.setFixedSize(fixedWidth, fixedHeight);
						}
					}
				});
            }

            return result;
        }
    }

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event){
		{
			int pointerId;
			float x, y;

			// Get event properties
			int pointerCount = event.getPointerCount();

			int action = event.getActionMasked();
			int actionIndex = event.getActionIndex();

			// ACTION_MOVE reports every pointer, since one move event carries all of them; down
			// and up events report only the pointer at the action index.
			switch (action)
			{
			// Touch down
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				x = event.getX(actionIndex);
				y = event.getY(actionIndex);
				// Example: with scale 0.444 a touch at x = 960 becomes (int)(426.7 + 0.5) = 427.
				x = (x*scale + 0.5f);
				y = (y*scale + 0.5f);
				int finalX = (int)x;
				int finalY = (int)y;
				pointerId = event.getPointerId(actionIndex);
				gameActivity.game.ggTouchDown(pointerId, finalX, finalY);
				break;

				// Touch move
			case MotionEvent.ACTION_MOVE:
				for (int i=0; i<pointerCount; i++)
				{
					x = event.getX(i);
					y = event.getY(i);
					x = (x*scale + 0.5f);
					y = (y*scale + 0.5f);
					finalX = (int)x;
					finalY = (int)y;
					pointerId = event.getPointerId(i);
					gameActivity.game.ggTouchMove(pointerId, finalX, finalY);
				}
				break;

				// Touch up
			case MotionEvent.ACTION_POINTER_UP:
			// Cancel and outside events are passed on as a release, so the native side gets
			// ggTouchUp for them as well.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				x = event.getX(actionIndex);
				y = event.getY(actionIndex);
				x = (x*scale + 0.5f);
				y = (y*scale + 0.5f);
				finalX = (int)x;
				finalY = (int)y;
				pointerId = event.getPointerId(actionIndex);
				gameActivity.game.ggTouchUp(pointerId, finalX, finalY);
				break;
			}
		}
		// Every event is consumed, including actions the switch ignores.
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
		{
			DebugLog.debug("~~~~~~~~~~~~~~~surfaceChanged~~~~~~~~~~~~ wid: " + width + ",  hei: " + height);

			// Only the size is stored here; the render thread rebuilds frameBitmap between frames,
			// so the bitmap is not replaced while ggMainProcess draws into it.
			synchronized (surfaceHolder)
			{
				newWidth = width;
				newHeight = height;
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		DebugLog.debug("~~~~~~~~~~~~~~~surfaceCreated~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

		// Generate rendering thread
		running = true;
		// running is set before the thread starts, so the loop does not exit at once.
		renderThread = new Thread(this);
		renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		DebugLog.debug("~~~~~~~~~~~~~~~surfaceDestroyed~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

		running = false;
		try{
			// Joining makes sure the render thread has stopped using the surface before this
			// callback returns, after which the surface must not be touched.
			renderThread.join();
		} catch( InterruptedException e ){
			DebugLog.error(e.toString() + ", " + e.getMessage());
		}
	}
}
