package com.brivolio.mobilegamedata.download;

import java.text.DecimalFormat;

/**
 * Formats a byte count for the download list.
 */
public class FileSizeUtil {
	/**
	 * 512 gives "512B", 2048 gives "2.00KB", 3145728 gives "3.00MB".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
