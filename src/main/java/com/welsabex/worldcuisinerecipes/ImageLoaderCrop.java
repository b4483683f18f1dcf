package com.welsabex.worldcuisinerecipes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.LruCache;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from URLs into ImageViews: a memory cache hit is shown at once, otherwise the
 * image is read from the disk cache (a file in the app's cache folder named by url.hashCode()) or
 * downloaded on a background thread, then shown on the UI thread with a fade-in, cropped to fill
 * the view. ImageLoaderNoAnim and ImageLoaderProfile are variants of this one.
 */
public class ImageLoaderCrop {

    /**
     * Static, so every loader shares one memory cache and clearCache empties it for all of them.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                // Sizes in kilobytes, an eighth of the heap in all
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Kilobytes, matching the cache limit. A 615×460 ARGB_8888 bitmap is 1,131,600
                    // bytes, or 1105 KB. A 64 MB heap allows 8192 KB in all.
                    return bitmap.getByteCount() / 1024;
                }
            };
    /**
     * Three threads shared by every loader; further requests wait in the queue. Daemon threads do
     * not keep the process alive.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader");
            t.setDaemon(true);
            return t;
        }
    });
    private final File cacheDir;
    /**
     * The URL each ImageView was last asked to show, so a late download never replaces the image
     * of a recycled row.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    protected boolean animate = true;

    public ImageLoaderCrop(Context context) {
        cacheDir = context.getCacheDir();
    }

    public void DisplayImage(final String url, final ImageView imageView, final Activity activity) {
        // Recorded before any lookup, so the newest request for this view wins over one still
        // downloading.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            show(imageView, bitmap, false);
            return;
        }
        // Light grey until the image arrives
        imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#DDDDDD")));
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = getBitmap(url);
                // On failure the grey placeholder stays.
                if (bmp == null)
                    return;
                // Cached even if the view has moved on, so the next request for this URL is a hit.
                memoryCache.put(url, bmp);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread like the put in DisplayImage, so it sees the
                        // latest request for the view.
                        if (url.equals(imageViews.get(imageView)))
                            show(imageView, bmp, animate);
                    }
                });
            }
        });
    }

    protected void show(ImageView imageView, Bitmap bitmap, boolean fadeIn) {
        // Fills the view while keeping the aspect ratio, cutting off what overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        if (fadeIn)
            imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), android.R.anim.fade_in));
    }

    /**
     * From the disk cache, else downloaded into it first; null when the URL gives no image.
     */
    private Bitmap getBitmap(String url) {
        File f = new File(cacheDir, String.valueOf(url.hashCode()));
        File tmp = null;
        try {
            if (!f.exists()) {
                // Downloaded into a temporary file and renamed when complete, so a second
                // download of the same URL never reads a half-written file
                tmp = File.createTempFile("img", null, cacheDir);
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Thirty seconds each for connecting and reading. A timeout throws, and the catch
                // below deletes the partial file.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) != -1)
                    os.write(buffer, 0, n);
                os.close();
                is.close();
                conn.disconnect();
                // Reached only after the whole body was copied.
                tmp.renameTo(f);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
            // A file that is no image is dropped, so a later call tries the download again
            if (bitmap == null)
                f.delete();
            return bitmap;
        } catch (Exception e) {
            if (tmp != null)
                tmp.delete();
            return null;
        }
    }

    /**
     * Empties the memory cache for every loader and deletes every plain file in the app's cache
     * folder, images or not.
     */
    public void clearCache() {
        memoryCache.evictAll();
        File[] files = cacheDir.listFiles();
        // listFiles gives null when the folder cannot be listed.
        if (files == null)
            return;
        for (File f : files)
            if (f.isFile())
                f.delete();
    }
}
