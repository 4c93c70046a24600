/*
 * Draws a card assembled from layered PNG images stored in assets under cards/<card key>, and
 * plays the card's voice clip on tap. Once the view has a size, onMeasure starts a background task
 * that lists the folder and parses each file name into a layer; the background layer sets the
 * shared scale and the offsets that center the card. Drawing waits until loading finishes, then
 * decodes each layer lazily at that scale, painting background layers first and level-2 layers
 * over them. The card must be set before the view is measured, and setVoice supplies the clip.
 */
package ru.sylelia.kidscards.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.sylelia.kidscards.cache.Cache;
import ru.sylelia.kidscards.data.Card;

public class CardAnimateView extends View {
    private static final String TAG = "cardAnimateView";
    private final int LEVELS = 2;
    private final int LEVEL_BG = 1;
    private final int LEVEL_MOVING = 2;
    // The loading task adds layers on its own thread while onDetachedFromWindow may iterate them.
    private List<LayerBitmap> bitmaps = new CopyOnWriteArrayList<LayerBitmap>();
    /**
     * True while the loading task runs; during that time onDraw draws no layers and loadLayers
     * starts no second task.
     */
    private boolean loading;
    /**
     * Multiplier from layer file pixels to screen pixels, set by the background layer and kept at
     * or below 2; it stays 1 until such a layer is parsed.
     */
    private float scale = 1.0f;
    private Card card;
    private boolean onMeasured = false;
    /**
     * Top-left offset that centers the scaled background in the view; every layer is drawn
     * relative to it.
     */
    private int start_x = 0;
    private int start_y = 0;
    private int work_width;
    private int work_height;
    /**
     * Set by the first tap; after that onDraw stops calling requestCenter.
     */
    private boolean voice_sound_start = false;
    private MediaPlayer player = new MediaPlayer();
    /**
     * When true, taps do not start the voice clip.
     */
    private boolean isSoundPlay = false;

    public CardAnimateView(Context context) {
        super(context);
        init();
    }

    public CardAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardAnimateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.loading = false;

        setWillNotDraw(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSound();
            }
        });
    }

    /**
     * Если размеры изменились, нужно пересчитать данные
     *
     * @param w    new Width
     * @param h    new Height
     * @param oldw old Width
     * @param oldh old Height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first change from zero width re-runs measurement, so onMeasure sees a non-zero
        // size and can start loading layers; later size changes keep the scale and offsets
        // computed at load time.
        if (oldw == 0 && w > 0) {
            // первый раз цепляем размеры
            measure(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!voice_sound_start) {
            requestCenter();
        }
        // Layers are read only after loading ends, so every layer's constructor, including the
        // background one that sets scale, has run before any getBitmap decodes at that scale.
        if (!this.loading) {
            try {
                for (LayerBitmap item : this.bitmaps) {
                    // Background layers go first so that moving layers are painted over them; a
                    // failure here is logged and the moving layers are still drawn.
                    if (item.level == LEVEL_BG) {
                        canvas.drawBitmap(item.getBitmap(), (item.x * scale) + start_x, (item.y * scale) + start_y, null);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "onDraw: error " + e.toString(), e);
                e.printStackTrace();
            }

            // The loop runs once, for level 2 only; layers of any level other than 1 or 2 are
            // never drawn.
            for (int i = LEVEL_MOVING; i <= this.LEVEL_MOVING; i++) {
                for (LayerBitmap item : this.bitmaps) {
                    if (item.level == i) {
                        drawAnimationFrame(canvas, item);
                    }
                }
            }
        }
    }

    public void requestCenter() {

    }

    public void startVoiceSound() {
        // Nothing happens while the clip is playing or while sound is turned off through
        // setSoundPlay.
        if (!player.isPlaying() && !isSoundPlay) {
            voice_sound_start = true;
            invalidate();
            player.start();
        }
    }

    public void stopVoiceSound() {
        try {
            // Only voiced cards are touched. Pausing and seeking to 0 makes the next tap replay
            // from the beginning; a player in a state that rejects these calls throws
            // IllegalStateException, which is only logged.
            if (card.voiced && player != null && player.isPlaying()) {
                player.pause();
                player.seekTo(0);
            }
        } catch (IllegalStateException e) {
            Log.i(TAG, "stop voice error" + e.toString());
        }
    }

    private void drawAnimationFrame(Canvas canvas, LayerBitmap item) {
        // A layer whose decode failed has no bitmap and is skipped.
        Bitmap bitmap = item.getBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap,
                    (item.x * scale) + start_x,
                    (item.y * scale) + start_y, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = this.getWidth();
        int height = this.getHeight();
        // Before layout the size is 0 and no scale could be computed, so loading waits for a real
        // size.
        if (width > 0 && height > 0) {
            loadLayers();
        }
    }

    private void loadLayers() {
        // An empty list with no task running means layers were never loaded; once any layer
        // exists, later measures do nothing.
        if (this.bitmaps.size() == 0 && loading == false) {
            loading = true;
            // слои еще не загружали
            new AsyngLoadImg(this.getContext()).execute();
        }
    }

    public void setCard(Card card) {
        this.card = card;
        Log.d("cardAnimatedView", "set card");
    }

    public void setVoice(AssetFileDescriptor afd) {
        try {
            // Releases the player and replaces it with one reading the descriptor's byte range,
            // prepared before this returns so that a tap can start it at once.
            player.release();
            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
        } catch (IOException e) {
            Log.e("cardAnimatedView", e.getMessage(), e);
            e.printStackTrace();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Recycles every decoded layer bitmap and releases the player when the view leaves the
        // window.
        for (LayerBitmap item : this.bitmaps) {
            if (item.bitmap != null) {
                item.bitmap.recycle();
            }
        }

        player.release();
    }

    public void setSoundPlay(boolean soundPlay) {
        isSoundPlay = soundPlay;
    }

    /**
     * Асинхронная загрузка слоев карточки из assets
     */
    private class AsyngLoadImg extends AsyncTask<Void, Void, Void> {
        private String externalStorageDirectory;
        private Context context;

        public AsyngLoadImg(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AssetManager assetManager = context.getAssets();
                // Each file in the card's folder becomes one layer; an exception stops the loop,
                // keeps the layers already added and is logged, and onPostExecute still runs.
                for (String file_name : assetManager.list("cards/" + card.key)) {
                    bitmaps.add(new LayerBitmap("cards/" + card.key + "/" + file_name));
                }

            } catch (FileNotFoundException e) {
                Log.e("cardAnimatedView", e.getMessage(), e);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("cardAnimatedView", e.getMessage(), e);
            } catch (Exception e) {
                Log.e("cardAnimatedView", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread: clears the flag and redraws so onDraw shows the loaded
            // layers.
            loading = false;
            requestCenter();
            invalidate();
        }
    }

    /**
     * Слой с изображением
     */
    private class LayerBitmap {
        public Bitmap bitmap;
        public int level;
        public int width;
        public int height;
        public int x;
        public int y;
        public String type;
        public int angle;
        public int anchor_x;
        public int anchor_y;
        private String path;

        /**
         * Парсим все данные заложеные в имени файла
         * layers_1&1280&1525.png
         *
         * @param path путь к файлу
         */
        public LayerBitmap(String path) {
            // Strips the folder and .png, then splits on &; each field below takes the text after
            // the last underscore of its part, or the whole part if it has none. Part 0 is never
            // read, and a name with more than four parts must have all ten.
            String file_name = path.substring(path.lastIndexOf("/") + 1);
            file_name = file_name.replace(".png", "");

            String[] data = file_name.split("&");

            this.path = path;

            // определяем уровень
            this.level = getIntIndex(1, data);

            // ширина
            this.width = getIntIndex(2, data);

            // высота
            this.height = getIntIndex(3, data);

            if (data.length > 4) {
                // координата х
                this.x = getIntIndex(4, data);

                // координата у
                this.y = getIntIndex(5, data);

                // тип анимации
                this.type = getStringIndex(6, data);

                // угол анимации
                this.angle = getIntIndex(7, data);

                // центр вращения
                this.anchor_x = getIntIndex(8, data);
                this.anchor_y = getIntIndex(9, data);
            }

            // Fits the background inside the view keeping its aspect ratio, capped at 2x. Example:
            // a 1280x1525 layer in a 720x1280 view gives 720/1280 = 0.5625 against 1280/1525 ≈
            // 0.84, so scale is 0.5625, the work size is 720x857 and start is (0, 211).
            if (level == LEVEL_BG) {
                scale = (float) getWidth() / width;

                if (scale > ((float) getHeight() / height)) {
                    scale = (float) getHeight() / height;
                }

                if (scale > 2) {
                    scale = 2;
                }

                work_width = (int) (width * scale);
                work_height = (int) (height * scale);

                start_x = (int) (getWidth() / 2f - work_width / 2f);
                start_y = (int) (getHeight() / 2f - work_height / 2f);
            }
        }

        private int getIntIndex(int index, String[] data) {
            // Integer.valueOf throws NumberFormatException on non-digit text and the index can be
            // out of range; either ends the loading loop.
            return Integer.valueOf(data[index].substring(data[index].lastIndexOf("_") + 1));
        }

        private String getStringIndex(int index, String[] data) {
            return data[index].substring(data[index].lastIndexOf("_") + 1);
        }

        public Bitmap getBitmap() {
            // Decodes on first use, downsampled toward the view size and then scaled to the
            // layer's size times scale, recycling the source. On any failure bitmap stays null, so
            // the next call tries again.
            if (bitmap == null) {
                try {
                    Bitmap source = Cache.decodeSampledBitmapFromAsset(getContext(), this.path, getWidth(), getHeight());
                    bitmap = Bitmap.createScaledBitmap(source, (int) (width * scale), (int) (height * scale), false);

                    source.recycle();
                } catch (OutOfMemoryError e) {
                    Log.e("cardsanimatedView", e.getMessage(), e);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("cardsanimatedView", e.getMessage(), e);

                }
            }

            return bitmap;
        }

        @Override
        public String toString() {
            return "[" +
                    "level: " + level +
                    ", width: " + width +
                    ", height: " + height +
                    ", x: " + x +
                    ", y: " + y +
                    ", type: " + type +
                    ", angle: " + angle +
                    ", anchor_x: " + anchor_x +
                    ", anchor_y: " + anchor_y +
                    "]";
        }
    }
}
