package com.mimevel.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 4 wrapper: shared request options and request builders for resource ids and URLs.
 */
public class ImageLoader_4 {

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile ImageLoader_4 instance;

    private ImageLoader_4() {
    }

    public static ImageLoader_4 getInstance() {
        if (instance == null) {
            synchronized (ImageLoader_4.class) {
                // Checked again inside the lock, because another thread may have created it in the
                // meantime.
                if (instance == null) {
                    instance = new ImageLoader_4();
                }
            }
        }
        return instance;
    }

    /**
     * Avatar options: circle crop, cached on disk.
     */
    public RequestOptions requestOptions() {
        return new RequestOptions()
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Full-size image options (guide pages): fit the view, no animation, decoded result cached.
     */
    public RequestOptions requestOptions_1() {
        return new RequestOptions()
                .fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    /**
     * Loads a drawable resource.
     */
    public RequestBuilder<Drawable> requestBuilder(Context context, int resId, RequestOptions options) {
        // Glide.with(context) ties the request to that context's lifecycle when it is an Activity
        // or Fragment context.
        return Glide.with(context).load(resId).apply(options);
    }

    /**
     * Loads an image URL (or path).
     */
    public RequestBuilder<Drawable> requestBuilder(Context context, String url, RequestOptions options) {
        return Glide.with(context).load(url).apply(options);
    }
}
