/*
 * Lazily created singleton that inflates an `ImageView` from a layout and starts an asynchronous
 * Universal Image Loader request into it with shared display options. A default drawable is shown
 * while the load starts.
 */
package com.bravovio.wm.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.constant.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 *ImageLoader简单封装
 *
 * @see #getImageView
 */
public class ViewFactory {
	private static ViewFactory instans;
	private ViewFactory() {
	}
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ViewFactory getInstans() {
		if(instans == null) {
			instans = new ViewFactory();
		}
		return instans;
	}
	
	public ImageView getImageView(Context context, String url) {
		// Inflated with no parent, so the view has no layout params until the caller adds it to a
		// container.
		final ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.imageview_lunbo, null);
		ImageLoader.getInstance().displayImage(url, imageView, ImageOptions.options4, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            	// The placeholder is set when loading starts. The other callbacks are empty, so
            	// what appears on failure or completion is left to the loader and its display
            	// options.
            	imageView.setImageResource(R.drawable.default_ad);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
		return imageView;
	}
}
