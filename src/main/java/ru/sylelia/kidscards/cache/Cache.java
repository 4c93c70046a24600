package ru.sylelia.kidscards.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Memory cache of pictures decoded from assets, limited to a number of bytes.
 */
public class Cache {
    private static final String TAG = "cache";
    private static Cache instance;

    private final Context context;
    private final LruCache<String, Bitmap> memory;

    private Cache(Context context, int bytes) {
        this.context = context;
        memory = new LruCache<String, Bitmap>(bytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * The screen size is the largest picture size a caller asks for, so the byte limit alone bounds
     * the cache.
     */
    public static void initialize(Context context, int bytes, int width, int height) {
        instance = new Cache(context.getApplicationContext(), bytes);
        Log.d(TAG, "initialize: " + bytes + " bytes for a " + width + "x" + height + " screen");
    }

    public static Cache getInstance() {
        return instance;
    }

    public void loadAsset(String assetPath, ImageCacheView view, int width, int height) {
        String key = assetPath + "@" + width + "x" + height;
        Bitmap bitmap = memory.get(key);
        if (bitmap == null) {
            bitmap = decodeSampledBitmapFromAsset(context, assetPath, width, height);
            if (bitmap != null) {
                memory.put(key, bitmap);
            }
        }
        view.setImageBitmap(bitmap);
    }

    /**
     * Decodes with the largest power-of-two sample size that still leaves both sides at least the
     * requested size. Returns null when the asset can't be read.
     */
    public static Bitmap decodeSampledBitmapFromAsset(Context context, String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream bounds = context.getAssets().open(path);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();

            int sample = 1;
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Log.e(TAG, "decode " + path, e);
            return null;
        }
    }
}
