/*
 * Static helpers that decode images from files or bytes, read a stream fully, and write bitmaps or
 * raw image bytes to disk; tempFile is one fixed path at the external storage root.
 */
package com.obrinor.run.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读写
 */
public class ImageUtil {
	/** 拍照/选图的临时文件 */
	public static File tempFile = new File(Environment.getExternalStorageDirectory(), "obrinor_temp.jpg");

	public static Bitmap getImageFromLocal(String path) {
		// Returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}

	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The stream is closed after it is read to the end, so callers must not reuse it.
		in.close();
		return out.toByteArray();
	}

	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	public static void saveBitmap(String path, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Re-encodes the bitmap as JPEG at quality 90; an IOException is only printed, so the
			// caller cannot tell the save failed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** 把图片数据写到path, 完成后向handler发送消息18 */
	public static void saveSameNameImage(String path, byte[] data, Handler handler) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		// The message is sent only after a successful write and close; on an IOException the
		// exception propagates and no message goes out.
		handler.sendEmptyMessage(18);
	}
}
