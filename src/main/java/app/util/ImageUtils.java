package app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import java.io.File;

import app.task.TaskCallback;

/**
 * Bitmap helpers: hiding (blurring) a profile photo and undoing the camera rotation.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Makes a blurred, pixelated copy of a photo whose owner hid it (photoHideYN "Y") and calls
     * back on the main thread. getBitmap() is the copy, or the original if it could not be made.
     */
    public static class HideImageTask extends AsyncTask<Void, Void, Bitmap> {

        /** The short side is shrunk to about this many pixels before scaling back up. */
        private static final int BLOCKS = 12;

        private final Bitmap source;
        private final TaskCallback<HideImageTask> callback;
        private Bitmap bitmap;

        public HideImageTask(Bitmap source, TaskCallback<HideImageTask> callback) {
            this.source = source;
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (source == null || source.isRecycled()) return source;
            try {
                int width = source.getWidth();
                int height = source.getHeight();
                if (width <= 0 || height <= 0) return source;

                float scale = Math.min(1f, (float) BLOCKS / Math.min(width, height));
                int smallW = Math.max(1, Math.round(width * scale));
                int smallH = Math.max(1, Math.round(height * scale));

                // Down then up twice with filtering: blocks softened into a blur.
                Bitmap small = Bitmap.createScaledBitmap(source, smallW, smallH, true);
                Bitmap tiny = Bitmap.createScaledBitmap(small, Math.max(1, smallW / 2), Math.max(1, smallH / 2), true);
                Bitmap mid = Bitmap.createScaledBitmap(tiny, smallW, smallH, true);
                Bitmap result = Bitmap.createScaledBitmap(mid, width, height, true);

                if (small != source && small != result) small.recycle();
                if (tiny != source && tiny != result) tiny.recycle();
                if (mid != source && mid != result) mid.recycle();
                return result;
            } catch (Throwable t) {
                t.printStackTrace();
                return source;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bitmap = result;
            if (callback != null) callback.onTaskFinished(this);
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /** The bitmap turned clockwise by degrees (the same bitmap for 0 or on failure). */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) return bitmap;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /** Rotation recorded in the photo's EXIF data: 0, 90, 180 or 270 (0 if unreadable or mirrored). */
    public static int getCameraPhotoOrientation(File imageFile) {
        if (imageFile == null || !imageFile.exists()) return 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
