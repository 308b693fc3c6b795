/*
 * Shows a loading screen while a background task extracts two zip assets into the activity's main
 * and patch directories, then hands control to the activity. The constructor sizes the background
 * and progress-bar rectangles from the display, then starts an AsyncTask whose unzip and skip
 * branches advance the shared progress counter. Each publishProgress invalidates the bar, and
 * onDraw repaints it from progress. The main archive is handled before the patch archive, and
 * onPostExecute calls initGameView once both steps return.
 */
package isword.gg.lostGuardianGlb;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;

import com.buffstudio.mysticguardian.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class LoadingView extends View {
	MyActivity activity;
	
	DisplayMetrics metrics;
	Bitmap backBitmap;
	Bitmap stickBitmap;
	Bitmap progressBitmap;	
	Rect   backSrc, backDst;
	Rect   stickRect, progressRect;
	Canvas progressCanvas;
	Paint paint;
	
	/**
	 * Count of zip entries processed so far, out of maxProgress; written by the background task
	 * and read by onDraw.
	 */
	int progress, maxProgress;
	
	/**
	 * The context must be a MyActivity; the cast throws otherwise.
	 */
	public LoadingView(Context context) {
		super(context);
		
		activity = (MyActivity)context;
		
	    metrics = getResources().getDisplayMetrics();
	    // load loading screen image
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // With inScaled false the bitmaps keep their file pixel size, so backSrc and stickRect
	    // match the images rather than a density-scaled copy.
	    options.inScaled = false;
		backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_back, options);
	    backSrc = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
	    backDst = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);

	    // Screens at least 3:2 wide fit the image to full height and centre it horizontally; e.g.
	    // 1920x1080 with a 1500x1000 image: 1920 >= 1620, width 1500*1080/1000 = 1620, left 150,
	    // right 1770.
	    if (metrics.widthPixels >= metrics.heightPixels * 3 / 2) {    
		    //fill vertically.
			int dstImageWidth = backBitmap.getWidth()*metrics.heightPixels/backBitmap.getHeight();
			backDst.left = (metrics.widthPixels - dstImageWidth)/2;
		    backDst.right = backDst.left + dstImageWidth;
		} else {
			// Narrower screens scale the image so its height becomes width/1.5, centred both ways;
			// e.g. 1280x1024 with 1500x1000: factor 0.853, size 1280x853, left 0, top 85.
			float scaleFactor = (float)metrics.widthPixels / (1.5f*backBitmap.getHeight());
			int dstImageWidth = (int)(backBitmap.getWidth() * scaleFactor + 0.5f);
			int dstImageHeight = (int)(backBitmap.getHeight() * scaleFactor + 0.5f);
			backDst.left = (metrics.widthPixels - dstImageWidth)/2;
		    backDst.right = backDst.left + dstImageWidth;
		    backDst.top = (metrics.heightPixels - dstImageHeight)/2;
			backDst.bottom = backDst.top + dstImageHeight;
		}
	    
		stickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_stick, options);
		
		stickRect = new Rect(0, 0, stickBitmap.getWidth(), stickBitmap.getHeight());
		progressRect = new Rect();
		// The bar spans 90% of the screen width, keeps the stick's aspect ratio and sits one
		// bar-height above the bottom edge; e.g. 1920x1080 with a 400x40 stick: 1728 wide, 172
		// high, left 96, top 736, bottom 908.
		int dstImageWidth = metrics.widthPixels*9/10;
		int dstImageHeight = (stickBitmap.getHeight() * dstImageWidth)  / (stickBitmap.getWidth() );
		progressRect.left = (metrics.widthPixels - dstImageWidth)/2;
		progressRect.right = progressRect.left + dstImageWidth;
		progressRect.bottom = metrics.heightPixels - dstImageHeight;
		progressRect.top = progressRect.bottom - dstImageHeight;
		progressBitmap = Bitmap.createBitmap(stickBitmap.getWidth(), stickBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		progressCanvas = new Canvas(progressBitmap);
		
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);

		progress = 0;
		// Equals 2172 + 565, the amounts added when either directory already holds enough files,
		// so skipping both steps fills the bar.
		maxProgress = 2737;
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				//													extract resource files.
				if (!activity.mainDir.exists()) {
					// A missing main directory triggers clearSaveDirs(true) before it is
					// recreated; the patch step below passes false instead.
					activity.clearSaveDirs(true);
					activity.mainDir.mkdirs();
				}

				// Extraction runs only when the directory holds fewer than 2172 plain files at its
				// top level; otherwise the whole step counts as done.
				if (countFiles(activity.mainDir) < 2172) {
					String assetFileName = "63.main";
					DebugLog.debug("     ****  AssetFileName:" + assetFileName);
					InputStream inputStream = null;
					try {
						inputStream = activity.getAssets().open(assetFileName, AssetManager.ACCESS_STREAMING);
						// An exception here is logged and the task moves on to the patch step,
						// with progress left wherever unzipping stopped.
						unzip(inputStream, activity.mainDir);
					} catch (Exception e) {
						DebugLog.error(e.toString() + ", " + e.getMessage());
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}
					}
				} else {
					progress += 2172;
					this.publishProgress();
				}
				DebugLog.debug("Main Resource Files : " + activity.mainDir.getAbsolutePath());

				if (!activity.patchDir.exists()) {
					activity.clearSaveDirs(false);
					activity.patchDir.mkdirs();
				}

				if (countFiles(activity.patchDir) < 565) {
					String assetFileName = "31.patch";
					DebugLog.debug("     ****  AssetFileName:" + assetFileName);
					InputStream inputStream = null;
					try {
						inputStream = activity.getAssets().open(assetFileName, AssetManager.ACCESS_STREAMING);
						unzip(inputStream, activity.patchDir);
					} catch (Exception e) {
						DebugLog.error(e.toString() + ", " + e.getMessage());
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}
					}
				} else {
					progress += 565;
					this.publishProgress();
				}
				DebugLog.debug("Patch Resource Files : " + activity.patchDir.getAbsolutePath());
				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				invalidate(progressRect);
			}

			@Override
			protected void onPostExecute(Void result) {
				// Forces a full bar regardless of how many entries were counted.
				progress = maxProgress;
				activity.initGameView();
			}

			void unzip(InputStream inputStream, File destDir ) throws IOException {
				ZipInputStream zipStream = new ZipInputStream(inputStream);
				for (ZipEntry zipEntry = null; ((zipEntry = zipStream.getNextEntry()) != null);) {
					File target = new File( destDir, zipEntry.getName() );
					if ( zipEntry.isDirectory() ) {
						if ( !target.isDirectory() ) {
							target.mkdirs();
						}
					} else {
						// A file is rewritten unless one of the same length already exists;
						// getSize returns -1 when the archive doesn't record a size, which forces
						// a rewrite.
						if (!target.exists() || target.length() != zipEntry.getSize()) {
							DebugLog.debug("                 Unzipping......... " + zipEntry.getName() );
							BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( target ) );
							try {
								int readBytes = 0;
								byte[] buffer = new byte[1024];
								while ( (readBytes = zipStream.read( buffer )) >= 0 ) {
									bos.write(buffer, 0, readBytes);
								}
								bos.flush();
							} finally {
								bos.close();
							}
						} else {
							DebugLog.debug("                 Unzipping......... " + zipEntry.getName() + " --> already exist");
						}
					}
					zipStream.closeEntry();
					// Every entry counts once, including directories and skipped files, so
					// progress tracks entries, not bytes written.
					progress ++;
					this.publishProgress();
				}
				zipStream.close();
			}
			
			// Counts only regular files directly inside dir; subdirectories and their contents are
			// not counted.
			private int countFiles(File dir) {
				int result = 0;
				File[] entries = dir.listFiles();
				for (File entry : entries) {
					if (!entry.isDirectory()) result++;
				}
				return result;
			}
		}.execute();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawBitmap(backBitmap, backSrc, backDst, null);
		progressCanvas.drawBitmap(stickBitmap, stickRect, stickRect, null);
		// Fills the bar proportionally inside a 5-pixel border; e.g. a 400-pixel stick at progress
		// 1368 gives 1368*390/2737 = 194, so black covers x 199 to 395.
		int width = progress * (progressBitmap.getWidth() - 10) / maxProgress;
		progressCanvas.drawRect(5 + width, 5, progressBitmap.getWidth() - 5, progressBitmap.getHeight() - 5, paint);
		canvas.drawBitmap(progressBitmap, stickRect, progressRect, null);
	}
}
