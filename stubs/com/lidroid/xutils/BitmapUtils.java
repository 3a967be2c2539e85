package com.lidroid.xutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * Stands in for xUtils' BitmapUtils: display shows an image from an http(s) URL, a local file
 * path or "assets/<name>" in a view (an ImageView's image, else its background). The configured
 * loading image shows at once; the image is read and decoded on its own thread as the
 * BitmapDisplayConfig says, then shown on the main thread, or the failed image if it could not
 * be loaded. Given a BitmapLoadCallBack, the callback gets the result instead of the view.
 * Decoded bitmaps are kept in a memory cache shared by all instances, downloaded files in the
 * cache path (named by the URL's MD5) while the disk cache is enabled. A result is dropped when
 * the view has since been given another uri (a recycled list row).
 */
public class BitmapUtils {

	private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String uri, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/** The uri each view was last given. */
	private static Map<View, String> requested = new WeakHashMap<View, String>();

	private Context context;
	private String cachePath;
	private BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
	private int loadingImage;
	private int failedImage;
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context, String cachePath) {
		this.context = context;
		this.cachePath = cachePath;
	}

	public void configDefaultDisplayConfig(BitmapDisplayConfig config) {
		defaultConfig = config;
	}

	/** The drawable shown while an image loads (0: none). */
	public void configDefaultLoadingImage(int resId) {
		// The loading and failed images are kept in this object and used with every config passed
		// to display; xUtils stores them in the default BitmapDisplayConfig, and its config
		// methods return the BitmapUtils for chained calls instead of void.
		loadingImage = resId;
	}

	/** The drawable shown when an image cannot be loaded (0: none). */
	public void configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, defaultConfig, null);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
		display(container, uri, config, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, defaultConfig, callBack);
	}

	public <T extends View> void display(final T container, final String uri,
			final BitmapDisplayConfig config, final BitmapLoadCallBack<T> callBack) {
		requested.put(container, uri);
		Bitmap cached = uri == null ? null : memoryCache.get(uri);
		if (cached != null) {
			completed(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
			return;
		}
		if (loadingImage != 0) {
			show(container, context.getResources().getDrawable(loadingImage));
		}
		// Every call starts a new thread, and a load is never cancelled: a view given another uri
		// only drops the older result when it arrives. xUtils runs loads in a thread pool and
		// cancels the view's earlier load.
		new Thread(new Runnable() {
			public void run() {
				BitmapLoadFrom from = BitmapLoadFrom.URI;
				Bitmap bitmap = null;
				try {
					boolean http = uri.startsWith("http://") || uri.startsWith("https://");
					File cacheFile = new File(cachePath, md5(uri));
					File file = null;
					byte[] data = null;
					if (http && diskCacheEnabled && cacheFile.exists()) {
						file = cacheFile;
						from = BitmapLoadFrom.DISK_CACHE;
					} else if (http) {
						data = HttpUtils.readAll(HttpUtils.open("GET", uri, 15000).getInputStream());
					} else if (uri.startsWith("assets/")) {
						data = HttpUtils.readAll(context.getAssets().open(uri.substring(7)));
					} else {
						file = new File(uri);
					}
					if (file != null) {
						data = HttpUtils.readAll(new FileInputStream(file));
					}
					bitmap = decode(data, config);
					if (bitmap != null && http && diskCacheEnabled && file == null) {
						cacheFile.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(cacheFile);
						try {
							out.write(data);
						} finally {
							out.close();
						}
						file = cacheFile;
					}
					if (bitmap != null && file != null && config.isAutoRotation()) {
						bitmap = rotate(bitmap, file.getPath());
					}
					if (bitmap != null) {
						memoryCache.put(uri, bitmap);
					}
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom resultFrom = from;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (!TextUtils.equals(requested.get(container), uri)) {
							return;
						}
						if (result != null) {
							completed(container, uri, result, config, resultFrom, callBack);
						} else {
							failed(container, uri, callBack);
						}
					}
				});
			}
		}).start();
	}

	/** Drops the uri from both caches. */
	public void clearCache(String uri) {
		clearMemoryCache(uri);
		clearDiskCache(uri);
	}

	public void clearDiskCache(String uri) {
		new File(cachePath, md5(uri)).delete();
	}

	public void clearMemoryCache(String uri) {
		memoryCache.remove(uri);
	}

	/**
	 * Only onLoadCompleted and onLoadFailed reach a callback here, while the library also calls
	 * onPreLoad, onLoadStarted and onLoading. No animation from the config is played, unlike
	 * xUtils' default callback, which animates the view when the config has one.
	 */
	private <T extends View> void completed(T container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadCompleted(container, uri, bitmap, config, from);
		} else {
			show(container, new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private <T extends View> void failed(T container, String uri, BitmapLoadCallBack<T> callBack) {
		Drawable drawable = failedImage == 0 ? null : context.getResources().getDrawable(failedImage);
		if (callBack != null) {
			callBack.onLoadFailed(container, uri, drawable);
		} else if (drawable != null) {
			show(container, drawable);
		}
	}

	private static void show(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/** Decodes in the config's bitmap config, halving the size until it fits the largest size. */
	private static Bitmap decode(byte[] data, BitmapDisplayConfig config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		Point max = config.getBitmapMaxSize();
		if (max != null && max.x > 0 && max.y > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			while (options.outWidth / options.inSampleSize > max.x
					|| options.outHeight / options.inSampleSize > max.y) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		options.inPreferredConfig = config.getBitmapConfig();
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** Turns the bitmap upright by the file's EXIF orientation; unchanged if it has none. */
	private static Bitmap rotate(Bitmap bitmap, String path) {
		int degrees;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				return bitmap;
			}
		} catch (Exception e) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static String md5(String uri) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
