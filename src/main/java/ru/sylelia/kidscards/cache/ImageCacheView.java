package ru.sylelia.kidscards.cache;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that Cache.loadAsset fills with a cached picture.
 */
public class ImageCacheView extends ImageView {

    public ImageCacheView(Context context) {
        super(context);
    }

    public ImageCacheView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
