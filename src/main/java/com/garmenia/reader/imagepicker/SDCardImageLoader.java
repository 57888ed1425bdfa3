/*
 * Loads scaled-down thumbnails for local files into ImageViews, with a memory-bounded LRU cache
 * keyed by path. loadImage asks loadDrawable for a cached bitmap; on a miss it shows the default
 * background while one of two worker threads decodes the file. GIFs and videos first become a
 * still frame through imageCompress, and other images are decoded straight from the file. Both
 * paths subsample by screen size, cache the result and post it to the handler's thread, where the
 * view's tag decides whether it is still shown. onRelease empties the cache and disables later
 * loads.
 */
package com.garmenia.reader.imagepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.and.base.util.ImageTools;
import com.and.base.util.Logger;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.bumptech.glide.Glide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDCardImageLoader {
	private static final String TAG = SDCardImageLoader.class.getSimpleName();

	private LruCache<String, Bitmap> imageCache;
	/**
	 * Two worker threads decode in the background, and further loads wait in the queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(2);
	/**
	 * Bound to the thread that constructs the loader; every callback is posted here and touches
	 * ImageViews on that thread.
	 */
	private Handler handler = new Handler();

	private int screenW;
	private int screenH;

	public SDCardImageLoader(int screenW, int screenH) {
		this.screenW = screenW;
		this.screenH = screenH;

		// 获取最大内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// 获取1/8的内存
		int cacheSize = maxMemory / 8;

		// Capacity is one eighth of the maximum heap in bytes, matching sizeOf below; a 256 MB
		// heap gives a 32 MB cache.
		imageCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * After release the cache is null, so loadDrawable skips both lookup and background loading
	 * and loadImage falls back to the default background.
	 */
	public void onRelease() {
		Logger.d(TAG, "--- onRelease ---");

		if (imageCache != null) {
			imageCache.evictAll();
			imageCache = null;
		}
	}

	/**
	 * A cache hit is returned synchronously; a miss queues a decode, returns null and delivers the
	 * bitmap later through callback on the handler thread.
	 */
	private Bitmap loadDrawable(final int smallRate, final String filePath,
			final ImageCallback callback) {

		if (TextUtils.isEmpty(filePath)) {
			Logger.e(TAG, "loadDrawable --- filePath is null!");
		} else {

			if (imageCache != null) {
				if (imageCache.get(filePath) != null) {
					return imageCache.get(filePath);
				} else {
					executorService.submit(new Runnable() {
						@Override
						public void run() {
							try {
								// GIFs and videos become a still frame in imageCompress, which
								// also caches it; plain images are decoded from the file here.
								if (filePath.endsWith(".gif") || filePath.endsWith(".mp4")) {
									final Bitmap bitmap = imageCompress(
											filePath, smallRate);
									handler.post(new Runnable() {
										@Override
										public void run() {
											callback.imageLoaded(bitmap);
										}
									});
								} else {
									BitmapFactory.Options opt = new BitmapFactory.Options();
								opt.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(filePath, opt);

								// 获取图像的原始宽度和高度
								int picWidth = opt.outWidth;
								int picHeight = opt.outHeight;

								// 容错处理，若读取图片异常则不显示
								if (picWidth == 0 || picHeight == 0) {
								    // For an unreadable file no callback fires, so the tile keeps
								    // the default background that loadImage already set.
								    return;
								}

								// The sample factor is smallRate times the integer ratio of the
								// longer side to the matching screen side; for example, smallRate
								// 4 with a 4000 px wide image and screenW 1080 gives 4 * (4000 /
								// 1080) = 4 * 3 = 12.
								opt.inSampleSize = smallRate;
								if (picWidth > picHeight) {
									if (picWidth > screenW) {
										opt.inSampleSize *= picWidth / screenW;
									}
								} else {
									if (picHeight > screenH) {
										opt.inSampleSize *= picHeight / screenH;
									}
								}

								// decode the image file into a Bitmap sized to fill the view
								opt.inJustDecodeBounds = false;
								final Bitmap bmp = BitmapFactory.decodeFile(filePath, opt);

								imageCache.put(filePath, bmp);

								handler.post(new Runnable() {
									@Override
									public void run() {
										callback.imageLoaded(bmp);
									}
								});

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}

		return null;
	}

	/**
	 * Runs on a worker thread, where Glide's get() blocks until the 200x200 gif frame is ready;
	 * videos use the thumbnail from ImageTools.
	 */
	private Bitmap imageCompress(String path, int smallRate) {
		Bitmap image = null;

		if (path.endsWith(".gif")) {
			try {
				image = Glide.with(MyApplication.getInstance())
	    		  .load(path)
	    		  .asBitmap()
	    		  .into(200, 200)
	    		  .get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}}
		else{
			image = ImageTools.getVideoThumbnail(path);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// A JPEG over 1024 KB at quality 100 is redone at quality 50 before it is resampled.
		if (baos.toByteArray().length / 1024 > 1024) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;

		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		BitmapFactory.decodeStream(isBm, null, newOpts);

		// 获取图像的原始宽度和高度
		int picWidth = newOpts.outWidth;
		int picHeight = newOpts.outHeight;

		// 容错处理，若读取图片异常则不显示
		if (picWidth == 0 || picHeight == 0) {
			return null;
		}

		// 设置缩放比例
		newOpts.inSampleSize = smallRate;

		if (picWidth > picHeight) {
			if (picWidth > screenW) {
				newOpts.inSampleSize *= picWidth / screenW;
			}
		} else {
			if (picHeight > screenH) {
				newOpts.inSampleSize *= picHeight / screenH;
			}
		}

		newOpts.inJustDecodeBounds = false;

		ByteArrayInputStream isBm1 = new ByteArrayInputStream(
				baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm1, null, newOpts);

		// The cache holds the resampled copy, and the caller below receives the same copy.
		imageCache.put(path, bitmap);

		if (isBm1 != null) {
			try {
				isBm1.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (baos != null) {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	public void loadImage(int smallRate, final String filePath,
			final ImageView imageView) {
		Logger.d(TAG, "loadImage --- smallRate = " + smallRate + " filePath = "
				+ filePath);

		// An empty path passes this check, but loadDrawable returns null for it, so it also ends
		// with the default background.
		if (filePath == null) {
			Logger.e(TAG, "loadImage --- filePath is null!");
			imageView.setImageResource(R.drawable.default_image_bg);
		} else {
			Bitmap bmp = loadDrawable(smallRate, filePath,
					new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap) {
							// The tag check drops results for views that were rebound to another
							// path while the decode ran.
							if (imageView != null) {
								if (imageView.getTag() != null
										&& imageView.getTag()
												.equals(filePath)) {
									if (bitmap != null && !bitmap.isRecycled()) {
										imageView.setImageBitmap(bitmap);
									} else {
										imageView
												.setImageResource(R.drawable.default_image_bg);
									}
								} else {
									imageView
											.setImageResource(R.drawable.default_image_bg);
								}
							}
						}
					});
			// On a miss the placeholder shows now, and the callback replaces it later.
			if (bmp != null) {
				if (imageView.getTag().equals(filePath)) {
					imageView.setImageBitmap(bmp);
				}
			} else {
				imageView.setImageResource(R.drawable.default_image_bg);
			}
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap);
	}
}
