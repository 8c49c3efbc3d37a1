/*
 * Runs a live wallpaper that fills the screen with one of ten bundled drawables and steps to the
 * next once a four-hour due time has passed. Each engine starts from the index held in the Utils
 * application object, draws through the service's Handler, and advances after a draw only when it
 * is not a preview. The due time is checked only in onOffsetsChanged, so a change waits until the
 * home screen scrolls. The new index goes to Utils and to the "MONEYCOME" preferences.
 */
package com.brasatia.moneycome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.util.Calendar;

public class MyWallpaperService extends WallpaperService {
    private Handler handler = new Handler();

    Utils utils;
    SharedPreferences sharedpreferences;
    private Boolean isWallpaperUpdated = false;
    /**
     * Next due time, shared by every engine of this service. It stays null until a non-preview
     * engine is created, and while it is null the check in onOffsetsChanged never passes, since
     * Calendar.after and equals return false for null.
     */
    Calendar wallpaperUpdateTime;


    @Override
    public void onCreate() {
        // The cast throws ClassCastException unless Utils is the application class; engines read
        // utils in their field initializers, so it must be set here first.
        utils = (Utils) getApplicationContext();
        sharedpreferences = getApplicationContext().getSharedPreferences("MONEYCOME", Context.MODE_PRIVATE);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }

    private class MyWallpaperEngine extends Engine {
        private SurfaceHolder holder;
        private boolean changeWallpaper = false;
        private int mImagesArrayIndex = utils.getWallpaperID();

        /**
         * Draws the current image first and then advances, so the saved index names the image to
         * show next, not the one on screen.
         */
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                drawFrame();
                if (changeWallpaper) {
                    incrementCounter();
                }
            }
        };


        private int[] mImagesArray = {
                R.drawable.one,
                R.drawable.two,
                R.drawable.three,
                R.drawable.four,
                R.drawable.five,
                R.drawable.six,
                R.drawable.seven,
                R.drawable.eight,
                R.drawable.nine,
                R.drawable.ten
        };

        public MyWallpaperEngine() {
            // Field initializers run before this body, so mImagesArray is set before the draw is
            // queued. The run happens later on the handler's looper, and if onCreate has set
            // changeWallpaper by then it also advances the index.
            handler.post(drawRunner);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            this.holder = surfaceHolder;
            super.onCreate(this.holder);
            if (isPreview()) {
                // Each engine has its own changeWallpaper, so a preview never stops the running
                // wallpaper from advancing.
                changeWallpaper = false;
            } else {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                utils.setSET_FLAG(false);
                utils.setRESET_FLAG(true);

                editor.putBoolean("SetWallpaperFlag", utils.isSET_FLAG());
                editor.putBoolean("ReSetWallpaperFlag", utils.isRESET_FLAG());
                editor.commit();

                changeWallpaper = true;
                addIntervalToCurrentDate();
                Toast.makeText(getApplicationContext(), "Wallpaper is set successfully", Toast.LENGTH_LONG).show();
            }
        }


        /**
         * Wraps at mImagesArray.length: from 9 the index reaches 10, meets the bound and becomes
         * 0.
         */
        private void incrementCounter() {
            mImagesArrayIndex++;
            if (mImagesArrayIndex >= mImagesArray.length) {
                mImagesArrayIndex = 0;
            }
            utils.setWallpaperID(mImagesArrayIndex);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt("wallpaperID", utils.getWallpaperID());
            editor.commit();
        }

        /**
         * Loads and Draws the new frame
         */
        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                // lockCanvas returns null while the surface is not ready; the frame is then
                // skipped and nothing needs unlocking.
                if (canvas != null) {
                    drawImage(canvas);
                }
            } finally {
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
        }

        /**
         * Loads the image and draws the canvas
         *
         * @param canvas Canvas that is drawn
         */
        private void drawImage(final Canvas canvas) {
            // Decodes the drawable anew on each draw and stretches it to exactly the canvas width
            // and height with filtering, so the aspect ratio is not kept.
            canvas.drawBitmap(
                    Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(MyWallpaperService.this.getResources(),
                                    mImagesArray[mImagesArrayIndex]),
                            canvas.getWidth(),
                            canvas.getHeight(),
                            true
                    ),
                    0, 0, null
            );
        }


        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

            if (Calendar.getInstance().after(wallpaperUpdateTime) || Calendar.getInstance().equals(wallpaperUpdateTime)) {
                isWallpaperUpdated = true;
            }

            if (isWallpaperUpdated) {
                handler.post(drawRunner);
                isWallpaperUpdated = false;
                // The next window starts from now, not from the old due time: due at 14:00 but
                // scrolled at 15:30 gives a redraw then and a next due time of 19:30.
                addIntervalToCurrentDate();
            }

        }

        public void addIntervalToCurrentDate() {

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR, Utils.INTERVAL_FOUR_HOURS);

            wallpaperUpdateTime = calendar;
        }

    }
}
