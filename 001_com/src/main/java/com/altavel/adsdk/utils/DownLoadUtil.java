/*
 * Downloads an ad video for an ad position into DownloadService.DL_PATH under posId plus ".mp4".
 * An existing file is reused with no network call. The public static IS_DOWN flag is false while a
 * download runs and is set back to true before the method returns. The result reports whether the
 * bytes were copied; a failed rename does not change it.
 */
package com.altavel.adsdk.utils;

import com.altavel.adsdk.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载广告工具类
 *
 */
public class DownLoadUtil {
	public static final String SUFFIX = ".mp4";
	
	/**
	 * Cleared at the start of downloadAd and reset to true on every exit path.
	 */
	public static boolean IS_DOWN = true;
	public static boolean downloadAd(String posId,String url) {
		IS_DOWN = false;
		boolean isSuccess = false;
		
		FileOutputStream os = null;
		InputStream is = null;
		try {
			if(new File(DownloadService.DL_PATH+posId+SUFFIX).exists())
			{
				IS_DOWN = true;
				
				return true;
			}
			
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			if(!new File(DownloadService.DL_PATH).exists()){
				new File(DownloadService.DL_PATH).mkdirs();
			}
			// Data goes to a .tmp file first. The rename in finally gives a complete copy the .mp4
			// name, so the existence check above only sees whole files.
			os = new FileOutputStream(DownloadService.DL_PATH+posId+".tmp");
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			byte buf[] = new byte[1024];
			int numread = 0;
			while (true) {
				numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				os.write(buf, 0, numread);
			}
			
			isSuccess = true;
		} catch (Exception e) {
			// Any failure leaves isSuccess false, so the finally block below skips the rename.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			File file = new File(DownloadService.DL_PATH+posId+".tmp");
			// The partial .tmp file from a failed copy is not deleted here. The next attempt
			// truncates it when it opens the FileOutputStream.
			if(isSuccess && file.exists())
			{
				File cachedFile = new File(DownloadService.DL_PATH+posId+SUFFIX);
				IS_DOWN = file.renameTo(cachedFile);
			}else{
				IS_DOWN = true;
			}
		}

		IS_DOWN = true;
		return isSuccess;
	}
}
