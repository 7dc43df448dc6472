/*
 * Converts bitmaps to JPEG byte streams and loads image files scaled down to fit a target size.
 * Loading first subsamples by a power of two while decoding, then rescales exactly.
 */
package com.belredor.baihui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtil {

	/**
	 * 图片转成 JPEG 流，用于上传
	 */
	public static InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * 从文件读图片并缩小到 width x height 以内（保持比例）；exact 为 true 时拉伸成正好 width x height。
	 * 读不出返回 null
	 */
	public static Bitmap loadBitmap(int width, int height, String path, boolean exact) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// When BitmapFactory cannot read the file, it leaves these sizes at -1, which ends the
		// load here.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles sample while the halved image still covers the target. Example: a 4000x3000 file
		// with an 800x600 target stops at 4, decoding about 1000x750.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		int w = width, h = height;
		if (!exact) {
			// Fit-inside factor: 1000x750 into 800x600 gives 0.8 and a result of 800x600. A value
			// of 1 or more means the image already fits, so it is never enlarged.
			float scale = Math.min((float) width / bm.getWidth(), (float) height / bm.getHeight());
			if (scale >= 1) {
				return bm;
			}
			w = Math.max(1, Math.round(bm.getWidth() * scale));
			h = Math.max(1, Math.round(bm.getHeight() * scale));
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bm, w, h, true);
		if (scaled != bm) {
			bm.recycle();
		}
		return scaled;
	}
}
