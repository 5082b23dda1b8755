/*
 * Helpers for photo files: the screen size in pixels, a picture folder that falls back to internal
 * storage, a timestamped camera file path built on that folder, and JPEG writing of bitmaps.
 */
package com.braroria.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件的工具方法
 */
public class ImageUtil {

	/**
	 * @return [0] 屏幕高度, [1] 屏幕宽度 (px)
	 */
	public static int[] getScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.heightPixels, dm.widthPixels};
	}

	/**
	 * 图片文件夹的路径, 以分隔符结尾; 文件夹不存在时创建
	 *
	 * @param type 0: 外部存储(不可用时为应用的文件夹)
	 * @param dir  文件夹名
	 */
	public static String getFileAddress(int type, String dir, Context context) {
		File root = context.getExternalFilesDir(null);
		// A type other than 0, a null external files dir or unmounted external storage each select
		// the internal files dir instead.
		if (type != 0 || root == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = context.getFilesDir();
		}
		File folder = new File(root, dir);
		folder.mkdirs();
		// The trailing separator lets callers append a file name directly, as selectPicFromCamera
		// does.
		return folder.getAbsolutePath() + File.separator;
	}

	/**
	 * 拍照用的新文件路径
	 */
	public static String selectPicFromCamera(Context context) {
		return getFileAddress(0, "braroRia", context) + System.currentTimeMillis() + ".jpg";
	}

	public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			// The stream is closed even when compress or flush throws; 90 is the JPEG quality
			// setting.
			out.close();
		}
	}
}
