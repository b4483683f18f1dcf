package com.welsabex.worldcuisinerecipes;

import android.content.Context;

/**
 * The loader for profile pictures (account, community messages, recipe author); it works like
 * ImageLoaderCrop and shares its caches.
 */
public class ImageLoaderProfile extends ImageLoaderCrop {

    public ImageLoaderProfile(Context context) {
        // Same caches and crop as ImageLoaderCrop, with the fade-in kept on.
        super(context);
    }
}
