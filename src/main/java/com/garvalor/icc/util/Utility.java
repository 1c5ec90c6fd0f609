/*
 * Shrinks a picture file before upload. It reads the size only, decodes at a power-of-two
 * subsample, scales exactly so the longest side is at most 640 pixels, and writes a JPEG at
 * quality 80.
 */
package com.garvalor.icc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 工具类
 */
public class Utility {

	/**
	 * 上传图片前的处理
	 */
	public static class UploadImageUtils {
		// 缩放后最长边的像素上限
		private static final int MAX_SIDE = 640;
		// JPEG 压缩质量
		private static final int QUALITY = 80;

		/**
		 * 缩小图片并覆盖原文件
		 * @param path
		 */
		public static void revitionPostImageSize(String path)
				throws FileNotFoundException, IOException {
			// Overwrites the source. The bitmap is fully decoded before the output stream opens,
			// so reading finishes before the file is replaced.
			revitionPostImageSize(path, path);
		}

		/**
		 * 缩小图片（最长边不超过640像素，小图保持原尺寸），以JPEG写入tofile
		 * @param path 原图片
		 * @param tofile 输出文件
		 */
		public static void revitionPostImageSize(String path, String tofile)
				throws FileNotFoundException, IOException {
			// 先只读尺寸
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			// A width or height of 0 or less means the file is missing or not a decodable image.
			if (width <= 0 || height <= 0) {
				throw new IOException("无法读取图片：" + path);
			}

			// 按2的倍数抽样读入，抽样后最长边仍不小于上限，避免大图占满内存
			int sample = 1;
			// For a 4000x3000 image: 4000/2 = 2000 ≥ 640 gives sample 2, and 4000/4 = 1000 gives
			// 4. 4000/8 = 500 < 640 stops the loop, so the image is decoded at about 1000x750.
			while (Math.max(width, height) / (sample * 2) >= MAX_SIDE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null) {
				throw new IOException("无法读取图片：" + path);
			}

			// 再精确缩放到上限以内
			int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
			// Continuing the example, 1000x750 scales by 0.64 to 640x480. Images already 640 or
			// smaller are written at their own size.
			if (longest > MAX_SIDE) {
				float scale = (float) MAX_SIDE / longest;
				int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
				int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
				// createScaledBitmap can return the same bitmap, and recycling it then would free
				// the image still in use.
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}

			FileOutputStream out = new FileOutputStream(tofile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
				out.flush();
			} finally {
				// Runs in finally, so the stream is closed and the bitmap freed even when compress
				// throws.
				out.close();
				bitmap.recycle();
			}
		}
	}
}
