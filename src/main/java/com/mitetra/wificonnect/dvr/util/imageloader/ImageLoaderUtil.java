package com.mitetra.wificonnect.dvr.util.imageloader;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;

/**
 * Image loading through Glide, from local paths or camera URLs.
 */
public class ImageLoaderUtil {
    private static final ImageLoaderUtil INSTANCE = new ImageLoaderUtil();

    public static ImageLoaderUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Loads through the application's request manager, which file lists pause while scrolling,
     * so thumbnails are only fetched once the list settles.
     */
    public void delayLoadImage(Context context, String url, @DrawableRes int placeholder, ImageView imageView) {
        // The load is not tied to the caller's lifecycle and runs until it is done or replaced.
        Glide.with(context.getApplicationContext()).load(url).placeholder(placeholder).into(imageView);
    }

    public void loadImage(Context context, String url, @DrawableRes int placeholder, ImageView imageView) {
        // When context is an activity, the load follows its lifecycle and stops when that activity
        // is destroyed.
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
