/*
 * Downloads ad images into an adCache folder under the app's cache directory and keeps one file
 * per URL, named by the URL's hashCode. It can either set the image as a view's background or only
 * prefetch it. Both methods use the same naming and download steps. A missing file starts an HTTP
 * GET run through BaseApplication's post; the body is copied into a per-thread temporary file and
 * renamed into place, and a non-200 reply removes any cached copy. loadBackground then decodes the
 * file on the UI thread; cacheImage stops after writing, so a later loadBackground for the same
 * URL skips the network.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

import co.garlara.sdk.p.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdImageLoader {

    /**
     * Paints a placeholder colour first, so the view does not keep its old background while the
     * image is fetched. Requires a non-null url, since its hashCode names the file. Two URLs with
     * equal hash codes share one cache file, and a negative hash gives a name such as -42.
     */
    public static void loadBackground(final Activity activity, final View view, final String url) {
        view.setBackgroundColor(0xefffffff);

        String filePath = activity.getCacheDir().getPath() + "/adCache/";
        // mkdir creates only the last folder, which is enough here because the directory from
        // getCacheDir already exists.
        if (!new File(filePath).exists()) {
            new File(filePath).mkdir();
        }
        String name = "" + url.hashCode();
        final String path = filePath + name;
        // An existing file is complete, since a download takes the name only when it has ended,
        // and is decoded directly.
        if (!new File(path).exists()) {
            BaseApplication.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    HttpURLConnection con = null;
                    // Starts as 404 so that any exception while connecting counts as a failed
                    // reply and falls into the branch that deletes the cache file.
                    int code = HttpURLConnection.HTTP_NOT_FOUND;
                    try {
                        URL imgurl = new URL(url);
                        con = (HttpURLConnection) imgurl.openConnection();
                        // Ten seconds each for connecting and for reading; a stalled server then
                        // throws a timeout, which is caught, instead of holding the task.
                        con.setConnectTimeout(10 * 1000);
                        con.setReadTimeout(10 * 1000);
                        con.setUseCaches(false);
                        code = con.getResponseCode();
                    } catch (Exception e) {
                    }
                    if (code == HttpURLConnection.HTTP_OK) {
                        FileOutputStream fos = null;
                        // The body goes to a file of this task's own and takes the cache name only
                        // when complete, so no reader meets a partial or shared file.
                        File part = new File(path + "." + Thread.currentThread().getId());
                        try {
                            is = con.getInputStream();
                            // Copies in 1 KB chunks. read returns -1 only at the end of the
                            // stream, and exactly len bytes are written, so a short final read
                            // adds no padding.
                            byte[] buf = new byte[1024];
                            int len = 0;
                            fos = new FileOutputStream(part);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            part.renameTo(new File(path));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Removes the temporary file, so a download that failed part-way
                            // leaves nothing behind under the thread-id name.
                            part.delete();
                        } finally {
                            try {
                                fos.flush();
                                fos.close();
                                is.close();
                                // The background is set from the UI thread because views may only
                                // be changed there; it is scheduled after the streams are closed.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    @SuppressLint("NewApi")
                                    @SuppressWarnings("deprecation")
                                    public void run() {
                                        // setBackground exists only from API 16 (JELLY_BEAN);
                                        // older devices use the deprecated setBackgroundDrawable,
                                        // which the annotations keep from warning.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            view.setBackground(AdUtils.toDrawable(BitmapFactory.decodeFile(path)));
                                        } else {
                                            view.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(path)));
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A non-200 reply, or no reply at all, removes any file that reached the
                        // cache name in the meantime, for example from another task for the same
                        // URL.
                        try {
                            if (new File(path).exists()) {
                                new File(path).delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Cache hit: there is no download, and the file is decoded and applied on the UI
            // thread straight away.
            activity.runOnUiThread(new Runnable() {
                @Override
                @SuppressLint("NewApi")
                @SuppressWarnings("deprecation")
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(AdUtils.toDrawable(BitmapFactory.decodeFile(path)));
                    } else {
                        view.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(path)));
                    }
                }
            });
        }
    }

    /**
     * Prefetch only. It uses the same cache name and download as loadBackground, touches no view,
     * and does nothing when the file is already there.
     */
    public static void cacheImage(final Context ctx, final String url) {
        String filePath = ctx.getCacheDir().getPath() + "/adCache/";
        if (!new File(filePath).exists()) {
            new File(filePath).mkdir();
        }
        String name = "" + url.hashCode();
        final String path = filePath + name;
        if (!new File(path).exists()) {
            BaseApplication.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    HttpURLConnection con = null;
                    int code = HttpURLConnection.HTTP_NOT_FOUND;
                    try {
                        URL imgurl = new URL(url);
                        con = (HttpURLConnection) imgurl.openConnection();
                        con.setConnectTimeout(10 * 1000);
                        con.setReadTimeout(10 * 1000);
                        con.setUseCaches(false);
                        code = con.getResponseCode();
                    } catch (Exception e) {
                    }
                    if (code == HttpURLConnection.HTTP_OK) {
                        FileOutputStream fos = null;
                        File part = new File(path + "." + Thread.currentThread().getId());
                        try {
                            is = con.getInputStream();
                            byte[] buf = new byte[1024];
                            int len = 0;
                            fos = new FileOutputStream(part);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            part.renameTo(new File(path));
                        } catch (Exception e) {
                            e.printStackTrace();
                            part.delete();
                        } finally {
                            try {
                                fos.flush();
                                fos.close();
                                is.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            if (new File(path).exists()) {
                                new File(path).delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

}
