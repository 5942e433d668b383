/*
 * Wraps the library's process-wide ImageLoader in a lazily created singleton. getInstance takes
 * the application context from AppContextProvider, and the constructor configures the loader once,
 * with in-memory and disk caching by default. The other methods delegate to that loader:
 * displaying into a view, loading with events forwarded to an ImageLoadListener, pausing and
 * resuming, and finding an image's disk-cache file.
 */
package com.tallatix.foundation.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.tallatix.foundation.http.AppContextProvider;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;

public final class ImageManager {
    /**
     * Set once by init; all instance methods rely on it being non-null.
     */
    private ImageLoader loader = null;
    private static ImageManager instance;

    // Guard the constructor
    private ImageManager(final Context context) {
        init(context);
    }

    public void resume() {
        loader.resume();
    }

    public void pause() {
        loader.pause();
    }

    public static ImageManager getInstance() {
        if (instance == null) {
            final Context context = AppContextProvider.getAppContext();
            // Ensure the configuration
            instance = new ImageManager(context);
        }
        return instance;
    }

    /**
     * Display an image
     *
     * @param url       image url to load
     * @param imageView ImageView to load the image
     */
    public void display(final String url, ImageView imageView) {
        displayWithOptions(url, imageView, null);
    }

    public void displayWithOptions(final String url, ImageView imageView, DisplayOptions options) {
        // A null view is ignored silently, and a null options argument falls back to the defaults
        // from buildConfig.
        if (imageView == null) return;
        if (options == null)
            loader.displayImage(url, imageView);
        else
            loader.displayImage(url, imageView, options.buildOptions());
    }


    /**
     * Load an image
     *
     * @param url      image url to load
     * @param listener ImageLoadListener to load the image
     */
    public void loadImage(final String url, final ImageLoadListener listener) {
        // Each library event is passed straight to listener, which must not be null or the first
        // event throws a NullPointerException.
        loader.loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                listener.onLoadingComplete(imageUri, view, bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }


    /**
     * Get cache file path according to given url
     *
     * @param url image url
     * @return picture cache path, or NULL if not found
     */
    public String getCachePath(String url) {
        // Looks the URL up in the disk cache; a path is returned only when the cache gives back a
        // file, otherwise null.
        final File pic = loader.getDiscCache().get(url);
        return pic != null ? pic.getAbsolutePath() : null;
    }

    private void init(final Context context) {
        if (loader == null) {
            this.loader = ImageLoader.getInstance();
            loader.init(buildConfig(context));
        }
    }

    private ImageLoaderConfiguration buildConfig(final Context context) {
        final ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // inPurgeable lets decoded bitmaps be purged under memory pressure; it applies to loads
        // that use these default options.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        builder.defaultDisplayImageOptions(new DisplayImageOptions.Builder().
                cacheInMemory(true).cacheOnDisc(true).decodingOptions(options).build());
        // Memory cache capped at 13 percent of the app's available memory, and disk cache at 50 *
        // 1024 * 1024 = 52,428,800 bytes, with files named by the MD5 of the image URI.
        return builder.memoryCacheSizePercentage(13)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheSize(50 * 1024 * 1024) // 50 Mb
                .build();
    }
}
