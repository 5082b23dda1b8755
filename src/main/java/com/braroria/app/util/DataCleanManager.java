/*
 * Measures and empties the app's cache and file folders. getCacheSize sums four directories
 * recursively with sizeOf and formats the total with formatSize. Each clean method empties one
 * folder through deleteContents, which keeps the folder itself.
 */
package com.braroria.app.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小的计算与清除（设置页面使用）
 */
public class DataCleanManager {

	/**
	 * 缓存大小：内部缓存、内部文件、外部缓存（图片缓存）与外部文件目录之和，格式如 "12.34KB"。
	 * The second argument does not change what is measured.
	 */
	public static String getCacheSize(Context context, String name) {
		long size = sizeOf(context.getCacheDir()) + sizeOf(context.getFilesDir())
				+ sizeOf(context.getExternalCacheDir())
				+ sizeOf(context.getExternalFilesDir(null));
		return formatSize(size);
	}

	/** 清除 /data/data/包名/cache 下的内容 */
	public static boolean cleanInternalCache(Context context) {
		return deleteContents(context.getCacheDir());
	}

	/** 清除 /data/data/包名/files 下的内容 */
	public static boolean cleanFiles(Context context) {
		return deleteContents(context.getFilesDir());
	}

	/** 清除外部文件目录下 dir 文件夹的内容（ImageUtil.getFileAddress 保存照片的地方） */
	public static boolean cleanExternalFile(Context context, String dir) {
		File root = context.getExternalFilesDir(null);
		// With no external storage root there is nothing to clean, so the method reports success.
		return root == null || deleteContents(new File(root, dir));
	}

	/**
	 * Divides by 1024 at each step and picks the first unit whose value is below 1024; e.g. 12636
	 * bytes gives 12.34KB, and 0 bytes gives 0.00KB. Locale.US keeps a dot as the decimal
	 * separator.
	 */
	static String formatSize(long bytes) {
		double kb = bytes / 1024.0;
		if (kb < 1024) {
			return String.format(Locale.US, "%.2fKB", kb);
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return String.format(Locale.US, "%.2fMB", mb);
		}
		return String.format(Locale.US, "%.2fGB", mb / 1024);
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for a folder it cannot read, which then counts as zero bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/** 删除文件夹里的全部内容，文件夹本身保留；不存在时视为成功 */
	private static boolean deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return true;
		}
		boolean ok = true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// A subfolder's children go first, because File.delete fails on a non-empty
					// folder; ok records any failure, but the loop still tries every remaining
					// child.
					ok &= deleteContents(child);
				}
				ok &= child.delete();
			}
		}
		return ok;
	}
}
