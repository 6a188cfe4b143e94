/*
 * Gives the process one Volley ImageLoader. The first getSingleInstance call builds a request
 * queue and a BitmapCache, wraps the loader in a manager and the manager in the contract. Later
 * calls return that same contract and ignore the context they pass.
 */
package com.sysaren.linkme.lib.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Storage: one Volley image loader over a request queue and an in-memory bitmap cache.
 */
public interface ILibStorageContract {

    IImageCacheManager getImageCacheManager();

    interface IImageCacheManager {
        ImageLoader getImageLoader();
    }

    class Factory {

        private static ILibStorageContract instance;

        /**
         * Synchronized so that two first callers cannot each build their own queue and cache.
         */
        public static synchronized ILibStorageContract getSingleInstance(Context context) {
            if (instance == null) {
                // Built on the application context so the queue does not hold on to the caller's
                // activity.
                final ImageLoader loader = new ImageLoader(
                        Volley.newRequestQueue(context.getApplicationContext()), new BitmapCache());
                final IImageCacheManager manager = new IImageCacheManager() {
                    @Override
                    public ImageLoader getImageLoader() {
                        return loader;
                    }
                };
                instance = new ILibStorageContract() {
                    @Override
                    public IImageCacheManager getImageCacheManager() {
                        return manager;
                    }
                };
            }
            return instance;
        }
    }

    /**
     * Keeps decoded bitmaps up to an eighth of the app's memory, counted in bytes.
     */
    class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache() {
            // maxMemory is the heap limit in bytes, so a 256 MB limit gives a cache of 32 MB.
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            // Sizes are counted in bytes to match the limit above. LruCache's default counts each
            // entry as 1, which would cap the number of bitmaps instead of their size.
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
