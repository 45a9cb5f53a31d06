/*
 * Loads, decodes, resizes and caches bitmaps for image URLs. getImage rejects URLs already known
 * to fail, then hands an ImageFetchTask to a shared pool of 20 threads. The task tries the disk
 * cache first and otherwise downloads through a RequestProcessor fixed to the REAL server. Fetch
 * results and errors are posted to the PPCore handler, where ImageApiCallback decodes a download,
 * delivers it, and saves or deletes the temp file. Failures other than timeouts put the URL into a
 * static set, so later requests for it fail fast until resetNotExistUrlSet clears the set.
 */
package com.brareno.core.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;

import com.brareno.core.ApiCallback;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.model.ImageCallback;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.UrlFileGetRequest;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;

public class ImageGetter {
	
	private static final String TAG = "pplus_ui";
	
	/**
	 * Shared by every fetch task; it is created once at class load and targets the REAL server.
	 */
	static RequestProcessor procssor;
	
	static {
		procssor = new RequestProcessor( PPConfig.ApiServer.REAL );
	}

    /**
     * Static and reached from several threads: getImage reads it, onError adds to it, and
     * resetNotExistUrlSet empties it.
     */
    private static HashSet<String> notExistFileSet = new HashSet<String>();
    private static ExecutorService exec = null;
    
    private static final int IMAGE_MAX_SIZE = 108;
    /**
     * DEFAULT_COOR, 108x108, is the output size of resize when no target is given.
     * DEFAULT_PROCESS_COOR, 972x972, is the bound above which decodeStream subsamples.
     */
    private static final int[] DEFAULT_COOR = { IMAGE_MAX_SIZE, IMAGE_MAX_SIZE };
    private static final int[] DEFAULT_PROCESS_COOR = { IMAGE_MAX_SIZE * 9, IMAGE_MAX_SIZE * 9 };
    
    static {
        // This block comes after exec is initialised to null, so the pool it creates is not
        // overwritten and exists before any getImage call.
        resetExecutor();
    }
    
    /**
     * Writes the bitmap as PNG into a uniquely named file in the cache temp dir. Failures are only
     * logged: the result is null if the file could not be created, or a possibly incomplete file
     * if writing failed.
     */
    public static File createTempPngFile(final Bitmap bm) {
        OutputStream fos = null;
        BufferedOutputStream bos = null;
        File file = null;
        
        try {
            file = File.createTempFile("upload_img", ".png", Cache.getTmpDir());
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            Log.w("pplus", "create resized temp image file failed", e);
        } finally {
            Util.closeQuietly(bos);
            Util.closeQuietly(fos);
        }
            
        return file;
    }
    
    /**
     * Opens the file twice because decodeStream consumes one stream for the bounds pass and needs
     * a fresh one for the pixel decode; both are closed whatever the outcome.
     */
    public static Bitmap decodeFile(final File file) {
        final FileInputStream fis;
        final FileInputStream fis2;
        try {
            fis = new FileInputStream(file);
            fis2 = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // Rethrows the FileNotFoundException unchecked, so callers get it without a throws
            // clause.
            throw sneakyThrow(e);
        }
        try {
            return decodeStream(fis, fis2);
        } finally {
            Util.closeQuietly(fis);
            Util.closeQuietly(fis2);
        }
    }
    
    /**
     * Two-pass decode: the first pass reads only the dimensions into opts, and the second decodes
     * pixels with a power-of-two sample size. Both streams must hold the same image. Returns null
     * when the data cannot be decoded.
     */
    public static Bitmap decodeStream(final InputStream is, final InputStream is2) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opts);
        
        if(PPCore.isLoggable(LogLevel.DEBUG)) {
            Log.d(TAG, "decodeFile before:" + opts.outWidth + "," + opts.outHeight);
        }
        
        final BitmapFactory.Options opts2 = new BitmapFactory.Options();
        int scale = 1;
        // The exponent is log2 of (larger side / 972), rounded. For 4000x3000, 4000/972 ≈ 4.12 and
        // log2 ≈ 2.04, which rounds to 2, so scale is 4 and the result is about 1000x750. For
        // 1500x1000, log2 ≈ 0.63 rounds to 1, so scale is 2 and the result is 750x500. For 1100
        // wide, log2 ≈ 0.18 rounds to 0, so the image stays at full size.
        if (opts.outHeight > DEFAULT_PROCESS_COOR[1] || opts.outWidth > DEFAULT_PROCESS_COOR[0]) {
            scale = (int) Math.pow(2, (int)Math.round(Math.log(DEFAULT_PROCESS_COOR[0] /
               (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
        }
        
        opts2.inSampleSize = scale;
        final Bitmap result = BitmapFactory.decodeStream(is2, null, opts2);
        
        if(result != null && PPCore.isLoggable(LogLevel.DEBUG)) {
            Log.d(TAG, "on decodeFile, " +
                    "image:" + result.getWidth() + "," + result.getHeight() +
                    ",scale?" + scale);
        }
        
        return result;
    }
    
    /**
     * A null url returns without any callback. A url in notExistFileSet fails at once on the
     * caller's thread. Any other url is fetched on the pool, and the outcome is posted to the
     * PPCore handler.
     */
    public static void getImage(final ImageCallback callback, final String url, final boolean cached) {
        if (url == null) return;
        
        if (notExistFileSet.contains(url)) {
        	callback.onError( new PPException( "not exist url:" + url ) );
        	return;
        }
        
        final ImageApiCallback apiCallback = new ImageApiCallback( callback, url, cached );
        
        final ImageFetchTask task = new ImageFetchTask( url, cached, apiCallback, PPCore.getInstance().getHandler() );
        
        exec.execute( task );
    }
    
    /**
     * Saves the file under the same cache name that a cacheable ImageFetchTask looks up for this
     * url.
     */
    public static void putProfileImage(final File file, final String url) {
        if (url == null) return;
        Cache.saveFile(Cache.getCacheFileName(url), file);
    }
    
    /**
     * shutdownNow drops tasks still queued in the old pool and interrupts running ones, then a
     * fresh 20-thread pool replaces it. Being synchronized keeps two concurrent resets from each
     * creating a pool.
     */
    public static synchronized void resetExecutor() {
        if(exec != null && !exec.isShutdown()) {
            exec.shutdownNow();
        }
        
        exec = Executors.newFixedThreadPool(20);
    }
    
    public static void resetNotExistUrlSet() {
        notExistFileSet.clear();
    }
    
    /**
     * Scales and center-crops to targetCoor (width, height; 108x108 when null), rotating by
     * degree. Aspect ratios are compared by cross-multiplying, source width × target height
     * against source height × target width, so no division is needed. With no rotation, an exact
     * size match returns the input itself. Equal ratios, or ratios differing by under 1% of source
     * height × target height, get a plain scale without cropping.
     */
    public static Bitmap resize(final Bitmap bitmap, final Integer degree, final int[] targetCoor) {
        if(bitmap == null) {
            return null;
        }
        
        final int od = degree == null ? 0 : degree;
        final int[] oc = new int[] {
            bitmap.getWidth(), bitmap.getHeight()
        };
        
        final int[] c = targetCoor != null ? targetCoor : DEFAULT_COOR;
        final int tgtOriWidth = oc[0] * c[1];
        final int tgtOriHeight = oc[1] * c[0];
        
        if(od == 0) {
            if(oc[0] == c[0] && oc[1] == c[1]) {
                return bitmap;
            } else if(tgtOriWidth == tgtOriHeight) {
                return Bitmap.createScaledBitmap(bitmap, c[0], c[1], false);
            } else if (Math.abs(tgtOriWidth - tgtOriHeight) < oc[1] * c[1] * 0.01) {
                return Bitmap.createScaledBitmap(bitmap, c[0], c[1], false);        
            }
        }
        
        final Matrix mtx = new Matrix();
        
        float scale = 0;
        float tx = 0;
        float ty = 0;

        // scale to the target size along one axis and crop the other one around its center
        if (tgtOriHeight > tgtOriWidth) {
            scale = (float)c[0] / (float)oc[0];
            ty = (oc[1] - (float)c[1] / scale) * 0.5f;
        } else {
            scale = (float)c[1] / (float)oc[1];
            tx = (oc[0] - (float)c[0] / scale) * 0.5f;
        }
        
        mtx.setScale(scale, scale);
        
        // Rotation is applied after scaling. A nonzero degree always takes this matrix path, even
        // when the size already matches, and 90 or 270 swaps the output's width and height.
        mtx.postRotate(od);
        
        if(PPCore.isLoggable(LogLevel.DEBUG)) {
            Log.d(TAG,
                    "ImageGetter.resize: " +
                    "orig coor:" + oc[0] + "," + oc[1] +
                    " ==> target coor:" + c[0] + "," + c[1]);
        }
            
        // Adding 0.4 before truncating rounds a crop offset up only when its fraction is at least
        // 0.6; the crop width and height are simply truncated.
        final Bitmap result = Bitmap.createBitmap(bitmap, (int) (0.4f + tx), (int) (0.4f + ty), (int) (oc[0] - tx * 2f), (int)(oc[1] - ty * 2f) , mtx, false);
        
        if(PPCore.isLoggable(LogLevel.DEBUG)) {
            Log.d(TAG,
                    "ImageGetter.resize result: " +
                    "coor:" + result.getWidth() + "," + result.getHeight());
        }

        return result;
    }
    
    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Connects a fetch outcome to the caller's ImageCallback; ImageFetchTask calls onSuccess and
     * onError on the handler thread.
     */
    static class ImageApiCallback implements ApiCallback<UrlFile> {
    	
    	ImageCallback callback;
    	final String url;
    	final boolean cacheable;
    	
    	ImageApiCallback ( final ImageCallback callback, final String url, final boolean cacheable ) {
    		this.callback = callback;
    		this.url = url;
    		this.cacheable = cacheable;
    	}

		@Override
		public void onSuccess ( final UrlFile file ) {
            // The bitmap is delivered before any cache write, so the caller doesn't wait for disk
            // I/O. A decode failure, or an exception thrown by onLoad itself, goes to
            // callback.onError, and the temp file is deleted.
            try {
                final Bitmap result = ImageGetter.decodeFile(file.getTempFile());
                if (result == null) {
                    throw new PPException("cannot decode image:" + url);
                }
                callback.onLoad(result);
                
                // save image to disk cache
                if(cacheable) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            
                            Cache.saveFile(file.getFileName(), file.getTempFile());
                            
                            if(PPCore.isLoggable(LogLevel.DEBUG)) {
                                Log.d(TAG, "delete temp file after save file");
                            }
                            file.getTempFile().delete();
                        }
                    })).start();
                } else {
                    file.getTempFile().delete();
                }
                
            } catch (Exception e) {
                callback.onError(e);
                file.getTempFile().delete();
            }
		}

		@Override
		public void onError ( final Throwable e ) {

			// timeouts may succeed on retry, other failures mark the url as not existing
			if ( !(e instanceof TimeoutException ) 
					&& !(e instanceof SocketTimeoutException)
					&& !(e instanceof ConnectTimeoutException )) {
				
				// A marked url keeps failing in getImage until resetNotExistUrlSet empties the
				// set.
				notExistFileSet.add( url );
			}
			
			callback.onError ( e );
		}

		@Override
		public void onPrepare () {
			callback.onPrepare();
		}

		@Override
		public void onAlreadyRunning () {
			// nothing to do
		}
    	
    }
    
    
    /**
     * Does the cache read and the download on a pool thread, then posts the outcome to handler so
     * callbacks run there.
     */
    static final class ImageFetchTask implements Runnable {

    	final String url;
    	final boolean cacheable;
    	final ImageApiCallback apiCallback;
    	final Handler handler;
    	
    	public ImageFetchTask ( final String url, final boolean cacheable, final ImageApiCallback apiCallback, final Handler handler ) {
    		this.url = url;
    		this.cacheable = cacheable;
    		this.apiCallback = apiCallback;
    		this.handler = handler;
    	}
    	
		@Override
		public final void run () {
			try {
				if(cacheable) {
					// Cache path: two streams on the same cached file feed the two-pass
					// decodeStream. If either stream is missing or decoding gives null, the task
					// falls through to a download. The finally closes both streams on every path,
					// including the early return.
					FileInputStream fis = Cache.checkAndGetFileStream(Cache.getCacheFileName(url));
					if(fis != null) {
						FileInputStream fis2 = null;
						try {
							fis2 = Cache.checkAndGetFileStream(Cache.getCacheFileName(url));
							final Bitmap bitmap = fis2 != null ? ImageGetter.decodeStream(fis, fis2) : null;
							
							if ( bitmap != null ) {
								handler.post( new Runnable() {
									
									@Override
									public void run () {
										// A cache hit calls the caller's onLoad directly,
										// bypassing ImageApiCallback and its temp-file handling.
										apiCallback.callback.onLoad( bitmap );
									}
								} );
								
								return;
							}

						} finally {
							Util.closeQuietly(fis);
							Util.closeQuietly(fis2);
						}
					}
				}
				
				// Blocking download; the returned UrlFile is decoded later, in onSuccess on the
				// handler thread.
				final UrlFile file = procssor.exec( new UrlFileGetRequest( url.toString() ), null );
				
				handler.post( new Runnable() {
					
					@Override
					public void run () {
						apiCallback.onSuccess( file );
					}
				} );
				
			} catch ( final Throwable e ) {
				
				StringBuilder builder = new StringBuilder();
				builder.append( "get image error. url:" ).append( url );

				if ( e instanceof RequestFailException ) {
					builder.append( ",status line:" ).append( e.getMessage() );
				}
				
				if ( PPCore.isLoggable( LogLevel.WARN ) ) {
					Log.w( TAG, builder.toString() );
				}
				
				handler.post( new Runnable() {
					
					@Override
					public void run () {
						apiCallback.onError( e );
					}
				} );
			}
		}
    	
    }
}
