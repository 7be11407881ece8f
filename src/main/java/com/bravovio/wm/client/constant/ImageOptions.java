/*
 * Preset Universal Image Loader display settings: four shared options that differ in placeholder
 * images and memory caching, and a factory that builds the same setup around any drawable. Every
 * configuration decodes to RGB_565, caches on disk and fades images in over 1000 ms.
 */
package com.bravovio.wm.client.constant;

import android.graphics.Bitmap;

import com.bravovio.wm.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 显示图片的配置信息
 */

public class ImageOptions {
    /**
     * These fields are public and not final, so any caller can replace a preset for all later
     * users.
     */
    public static DisplayImageOptions options1 = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .showImageOnFail(R.drawable.ic_launcher)
            .showImageOnLoading(R.drawable.ic_launcher)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisc(true)
            .displayer(new FadeInBitmapDisplayer(1000))
            .build();

    /**
     * RGB_565 stores 2 bytes per pixel with no alpha, so a 100x100 image takes 20,000 bytes
     * instead of the 40,000 it takes with ARGB_8888.
     */
    public static DisplayImageOptions options2 = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.iv_no_ps)
            .showImageOnFail(R.drawable.iv_no_ps)
            .showImageOnLoading(R.drawable.iv_no_ps)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisc(true)
            .displayer(new FadeInBitmapDisplayer(1000))
            .build();
    
    public static DisplayImageOptions options3 = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.error_no_image)
    .showImageOnFail(R.drawable.error_no_image)
    .showImageOnLoading(R.drawable.image_loading)
    .cacheInMemory(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .cacheOnDisc(true)
    .displayer(new FadeInBitmapDisplayer(1000))
    .build();

    /**
     * Sets no loading image and skips the memory cache, so each display reloads the image from the
     * disk cache or the network.
     */
    public static DisplayImageOptions options4 = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_ad)
            .showImageOnFail(R.drawable.default_ad)
            .cacheInMemory(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisc(true)
            .displayer(new FadeInBitmapDisplayer(1000))
            .build();

    /**
     * 用指定图片资源生成新的显示配置
     */
    public static DisplayImageOptions setImageOptions (int resId ){

        // Builds a new options object on every call and changes none of the static presets; the
        // same resId serves as the empty-URI, failure and loading image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .showImageOnLoading(resId)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();

        return options;
    }

}
