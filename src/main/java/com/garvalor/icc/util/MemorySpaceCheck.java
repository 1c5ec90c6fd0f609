/*
 * Tells whether the storage holding a path has at least 10 MB usable.
 */
package com.garvalor.icc.util;

import java.io.File;

/**
 * 存储空间检查
 */
public class MemorySpaceCheck {
	// 下载所需的最小剩余空间：10MB
	private static final long MIN_FREE = 10L * 1024 * 1024;

	/**
	 * path所在存储是否有足够的剩余空间
	 * @param path 文件或目录，可以尚不存在
	 * @return
	 */
	public static boolean hasEnoughMemory(String path) {
		// 调用方可能把目录和文件名直接拼在一起，所以向上找到最近的已存在目录
		File dir = new File(path);
		// Walks up to the nearest existing directory: for "/sdcard/IccCache/a.jpg" with only
		// /sdcard present, /sdcard is measured. If no ancestor exists, the result is false.
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir != null && dir.getUsableSpace() >= MIN_FREE;
	}
}
