/*
 * Helpers that encode bitmaps as full-quality JPEG bytes or base64, and shrink a bitmap by
 * lowering JPEG quality until it fits about 100 KB. They also turn base64 image data into a
 * 200x200 thumbnail. The thumbnail methods decode the data, scale it, re-encode it through
 * toJpegBytes or toBase64String, and then recycle both bitmaps. Errors are printed, not thrown,
 * and the caller gets null, an empty string or the original data instead.
 */
package com.galvonex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.dornemex.eas.eclite.ui.util.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * android把bitmap图片转化为字节数组byte[]数据
	 * */
	public static byte[] toJpegBytes(Bitmap bitmap) {
		// A null bitmap, or an IOException, leaves this null.
		byte[] byteArray = null;
		ByteArrayOutputStream baos = null;
		if (bitmap != null) {
			try {
				/* 将Bitmap压缩成JPEG格式的图片保存到ByteArrayOutputStream中 */
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				// Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
				// still returns the data after close.
				byteArray = baos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (baos != null) {
					try {
						baos.flush();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return byteArray;
	}

	public static String toBase64String(Bitmap bitmap) {
		String s = null;
		ByteArrayOutputStream baos = null;
		if (bitmap != null) {
			try {
				/* 将Bitmap压缩成JPEG格式的图片保存到ByteArrayOutputStream中 */
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				s = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (baos != null) {
					try {
						baos.flush();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return s;
	}

	/**
	 * 逐步降低JPEG质量（每次减10），直到压缩后的数据不超过100KB
	 */
	public static Bitmap compressToLimit(Bitmap image) {

		int maxQuality = 100;
		int desiredSize = 100;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, maxQuality, baos);

		int options = maxQuality;
		// Integer division means sizes up to 103,423 bytes count as 100 KB and pass. For example,
		// a 150 KB result at quality 100 is retried at 90, then 80 and so on. The loop stops at
		// quality 0 even if the data is still too large.
		while (baos.toByteArray().length / 1024 > desiredSize && options > 0) {
			// Clean up os
			baos.reset();
			// If quality 10 is still too large, the next pass compresses at 0, the lowest value
			// compress accepts, and the loop stops there.
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(bais, null, null);
	}

	public static byte[] thumbnailBytesFromBase64(String base64Data) {
		byte[] result = null;
		try {
			byte[] decode = Base64Utils.decode(base64Data);
			Bitmap bm = BitmapFactory.decodeByteArray(decode, 0, decode.length);

			Bitmap thumbnailBitmap = null;
			if (bm != null) {
				int width = 200;
				int height = 200;
				// The bitmap is scaled to a fixed 200x200, so the aspect ratio is not kept.
				thumbnailBitmap = Bitmap.createScaledBitmap(bm, width, height, true);
			}

			if (thumbnailBitmap != null) {// 压缩后
				result = toJpegBytes(thumbnailBitmap);
			} else {
				// When the data does not decode to a bitmap, the raw decoded bytes are returned
				// unchanged.
				result = decode;
			}

			// Both bitmaps are recycled only after encoding, since the result is already a copy in
			// bytes.
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}

			if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
				thumbnailBitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 把base64字符串缩略处理 */
	public static String toThumbnailBase64(String base64) {
		String result = "";
		try {
			if (TextUtils.isEmpty(base64)) {
				return result;
			}

			// The size check uses the string's byte length: under 36,864 bytes (36 KB) the input
			// is returned as is, and over 1,048,576 bytes (1 MB) it gives an empty string. For
			// example, a 20,000-byte string comes back unchanged.
			int length = base64.getBytes().length;
			if (length < 36864) {// 本来就很小，直接返回原base64字符串
				return base64;
			}else if(length>1048576){//超过上限，直接返回空串
				return result;
			}

			byte[] decode = Base64Utils.decode(base64);
			Bitmap bm = BitmapFactory.decodeByteArray(decode, 0, decode.length);

			Bitmap thumbnailBitmap = null;
			if (bm != null) {
				int width = 200;
				int height = 200;
				thumbnailBitmap = Bitmap.createScaledBitmap(bm, width, height, true);
			}

			if (thumbnailBitmap != null) {// 压缩后
				// If decoding produced no bitmap, the result stays the empty string.
				result = toBase64String(thumbnailBitmap);
			}

			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}

			if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
				thumbnailBitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
