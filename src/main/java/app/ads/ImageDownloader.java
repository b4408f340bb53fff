package app.ads;

import co.garlara.sdk.p.BaseApplication;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file over HTTP.
 */
public class ImageDownloader {
	private static final ImageDownloader instance = new ImageDownloader();

	public static ImageDownloader getInstance() {
		return instance;
	}

	/**
	 * Saves the body of a GET to path, or to zipdata.zip in the app's files when path is null.
	 * True only for a 200 whose body was written.
	 */
	public boolean download(String url, String path) {
		// The target file is chosen before connecting so the catch block can delete it.
		File out = path == null ? BaseApplication.getInstance().getFileStreamPath("zipdata.zip") : new File(path);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// A non-200 reply returns before anything is written, so a file already at out is left
			// as is.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			AdUtils.save(conn.getInputStream(), out);
			return true;
		} catch (Exception e) {
			// Removes whatever was partly written, so a failed download leaves no file behind at
			// out.
			out.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
