package com.welsabex.worldcuisinerecipes;

import android.content.Context;

/**
 * ImageLoaderCrop without the fade-in, for the home slider whose pages are rebuilt while
 * swiping.
 */
public class ImageLoaderNoAnim extends ImageLoaderCrop {

    public ImageLoaderNoAnim(Context context) {
        super(context);
        // Set after super, so downloaded images appear without a fade. Cache hits never fade in
        // any loader.
        animate = false;
    }
}
