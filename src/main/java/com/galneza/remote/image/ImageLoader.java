/*
 * The first getInstance call builds the singleton with its thread count; later calls return the
 * same loader whatever arguments they pass. loadImage answers from memory when it can. Otherwise
 * it downloads and decodes on a pool thread and posts the bitmap back to the view through a
 * main-looper Handler.
 */
package com.galneza.remote.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.galneza.utils.Logger;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images from URLs into ImageViews on a small pool of threads, keeping loaded bitmaps when
 * asked to.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final ExecutorService executor;
    /**
     * Holds at most 32 bitmaps, counted as entries because sizeOf is not overridden.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(32);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();

    /**
     * threadCount must be at least 1, since ThreadPoolExecutor rejects a maximum pool size of 0.
     */
    private ImageLoader(int threadCount) {
        // A deque fed at its head hands the newest request to the next free thread (LIFO).
        executor = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>() {
                    @Override
                    public boolean offer(Runnable runnable) {
                        // Tasks are also taken from the head, so if loads A, B and C queue behind
                        // busy threads they run in the order C, B, A.
                        return offerFirst(runnable);
                    }
                });
    }

    public static synchronized ImageLoader getInstance(int threadCount, QueueType type) {
        if (instance == null) {
            instance = new ImageLoader(threadCount);
        }
        return instance;
    }

    public void loadImage(final String url, final ImageView imageView, final boolean useCache) {
        // With useCache false, the cache is neither read nor filled for this url.
        Bitmap cached = useCache ? cache.get(url) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The HTTP status is not checked; whatever body arrives is handed to the decoder.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    // A null bitmap means the bytes were not a decodable image, so the view keeps
                    // what it already shows.
                    if (bitmap == null) {
                        return;
                    }
                    if (useCache) {
                        cache.put(url, bitmap);
                    }
                    // setImageBitmap has to run on the main thread, hence the post.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // Only IOException is caught here.
                    Logger.error(e);
                }
            }
        });
    }
}
