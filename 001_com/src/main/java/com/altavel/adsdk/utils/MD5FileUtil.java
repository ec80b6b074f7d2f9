/*
 * Streams a file through MD5 in 8 KB blocks, so a large APK never has to fit in memory; the result
 * has the same lowercase hex format as MD5.getMD5.
 */
package com.altavel.adsdk.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5FileUtil {
	/** Lowercase hex MD5 of the file's bytes. */
	public static String getFileMD5String(String path) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				digest.update(buf, 0, n);
			}
		} finally {
			// The stream is closed even when a read fails, and the IOException still reaches the
			// caller.
			in.close();
		}
		return MD5.hex(digest.digest());
	}
}
