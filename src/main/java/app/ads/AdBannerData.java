/*
 * Holds one banner's creative fields and prepares its assets before the banner is shown. load
 * stores the listener as callback, caches the icon image from trackingUrl and builds a small close
 * button when closeIconUrl is set. It then makes sure the main image is on disk under the app
 * cache directory: a missing file is downloaded inside a Runnable handed to BaseApplication.post,
 * and an existing one is measured at once. The listener then hears onLoaded or onFailed.
 * AdBannerView reads callback and closeLayout, so load must run before that view is built.
 */
package app.ads;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import co.garlara.sdk.ads.AdSize;
import co.garlara.sdk.p.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdBannerData {

    public String trackingUrl;
    public String iconUrl;
    public String imageUrl;
    public String closeIconUrl;
    public String clickUrl;
    public String ctaText;
    public String headline;
    public String body;

    /**
     * Default size until the real bounds are decoded from the cached image; with no imageUrl the
     * values stay 400 by 800.
     */
    public int imageWidth = 400;
    public int imageHeight = 800;

    /**
     * Kept so AdBannerView can forward clicks and hand over the finished view.
     */
    public AdListener callback;
    /**
     * Stays null unless closeIconUrl is non-empty; AdBannerView then places it on the banner.
     */
    public RelativeLayout closeLayout;

    public void load(final Activity activity, final AdListener listener) {

        callback = listener;

        AdImageLoader.cacheImage(activity, trackingUrl);

        if (!TextUtils.isEmpty(closeIconUrl)) {

            Button iconButton = new Button(activity);

            AdImageLoader.loadBackground(activity, iconButton, closeIconUrl);

            closeLayout = new RelativeLayout(activity);
            // The close button is a fixed 15 dp square, for example 30 by 30 px at density 2.0; it
            // gets no click listener here.
            closeLayout.addView(iconButton, new RelativeLayout.LayoutParams((int) (15 * AdSize.getDensity()), (int) (15 * AdSize.getDensity())));
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            String cachePath = activity.getCacheDir().getPath() + "/adCache/";

            if (!new File(cachePath).exists()) {
                new File(cachePath).mkdir();
            }

            // The cache file name is the URL's hashCode, so the same URL always maps to the same
            // file; a URL hashing to -12345 is stored as adCache/-12345.
            String name = "" + imageUrl.hashCode();

            final String filePathName = cachePath + name;

            // Only an absent file starts a download; an existing file is taken as complete and
            // measured directly.
            if (!new File(filePathName).exists()) {

                BaseApplication.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Starts as 404 so that a failed connect or a thrown exception leads into
                        // the failure branch below.
                        int responseCode = HttpURLConnection.HTTP_NOT_FOUND;

                        HttpURLConnection conn = null;

                        try {
                            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                            // Connecting and reading each time out after 10 seconds, and caching
                            // is off so every request goes to the network.
                            conn.setConnectTimeout(10000);
                            conn.setReadTimeout(10000);
                            conn.setUseCaches(false);

                            responseCode = conn.getResponseCode();
                        } catch (Exception e) {
                        }

                        if (responseCode == HttpURLConnection.HTTP_OK) {

                            InputStream inputStream = null;
                            FileOutputStream outputStream = null;

                            try {
                                inputStream = conn.getInputStream();

                                // The body is copied to the cache file in 1 KB chunks until read
                                // returns -1.
                                byte[] buf = new byte[1024];

                                outputStream = new FileOutputStream(filePathName);

                                int read_len;
                                while ((read_len = inputStream.read(buf)) != -1) {
                                    outputStream.write(buf, 0, read_len);
                                }

                            } catch (Exception e) {
                                // A body that breaks off is no image: nothing partial stays cached
                                new File(filePathName).delete();
                            } finally {
                                try {
                                    outputStream.flush();
                                    outputStream.close();
                                    inputStream.close();

                                    BitmapFactory.Options options = new BitmapFactory.Options();

                                    // inJustDecodeBounds makes BitmapFactory read only the image
                                    // header, filling outWidth and outHeight without allocating a
                                    // bitmap.
                                    options.inJustDecodeBounds = true;

                                    BitmapFactory.decodeFile(filePathName, options);

                                    imageWidth = options.outWidth;
                                    imageHeight = options.outHeight;

                                    // Success is judged by whether the file still exists, since
                                    // the catch above deletes it when the stream breaks.
                                    if (new File(filePathName).exists()) {
                                        listener.onLoaded();
                                    } else {
                                        listener.onFailed();
                                    }
                                } catch (Exception e) {
                                    listener.onFailed();
                                }
                            }
                        } else {
                            // On a response other than 200 any partial file is deleted and
                            // onFailed is reported.
                            try {
                                if (new File(filePathName).exists()) {
                                    new File(filePathName).delete();
                                }
                            } catch (Exception e) {
                            }
                            listener.onFailed();
                        }
                        // The connection is released once its answer is read
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                });
            } else {
                // When the file is already cached, its size is read and onLoaded is called
                // straight away on the caller's thread, with no network access.
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(filePathName, options);
                imageWidth = options.outWidth;
                imageHeight = options.outHeight;

                listener.onLoaded();
            }
        } else {
            // With no image URL there is nothing to fetch, so the banner counts as loaded at once.
            listener.onLoaded();
        }
    }
}
