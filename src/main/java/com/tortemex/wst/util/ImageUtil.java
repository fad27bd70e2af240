/*
 * Converts images between forms: compresses a Bitmap to PNG bytes, drains a stream into a byte
 * array, and decodes bytes back to a Bitmap. Each method is static and keeps no state between
 * calls.
 */
package com.tortemex.wst.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具.
 */
public class ImageUtil {

	/**
	 * Bitmap转为PNG字节数组.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the bytes.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 读取输入流的全部字节, 读完后关闭输入流.
	 */
	public static byte[] readInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The stream is closed even when a read throws, and the caller must not use it
			// afterwards.
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * 字节数组转为Bitmap, 不是图片时返回null.
	 */
	public static Bitmap byteToBitmap(byte[] data) {
		// Null or empty input returns null before the decoder is called.
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
