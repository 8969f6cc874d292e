package com.TalriNor.PhotoBlender.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, filters and saving of the pictures.
 */
public class ImageUtility {

    /**
     * Colour matrices of the filters, one for each preview in Constants.IMG_FILTERS: grey, sepia,
     * invert, warm and cool.
     */
    private static final float[][] FILTERS = {
            {0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0},
            {0.39f, 0.77f, 0.19f, 0, 0, 0.35f, 0.69f, 0.17f, 0, 0, 0.27f, 0.53f, 0.13f, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
            {1.2f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1, 0},
            {0.8f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.2f, 0, 0, 0, 0, 0, 1, 0}};

    private static ImageUtility instance;

    public static ImageUtility getInstance() {
        if (instance == null)
            instance = new ImageUtility();
        return instance;
    }

    /**
     * Decodes the file at path, halved while it stays at least reqWidth x reqHeight, and turns it
     * upright by its EXIF orientation.
     */
    public Bitmap checkExifAndManageRotation(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0)
            return bitmap;

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG under a new name; returns its path, or null when it can't be
     * written.
     */
    public String saveBitmap(Bitmap bitmap, String folder) {
        return saveBitmapWithName(bitmap, "IMG_" + System.currentTimeMillis(), folder);
    }

    /**
     * Writes the bitmap as name.jpg into folder, in the app's folder of the public Pictures
     * directory, replacing any file of that name.
     */
    public String saveBitmapWithName(Bitmap bitmap, String name, String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_PICTURES + "/PhotoBlender/" + folder);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap applyFilterOnBitmap(Context context, Bitmap bitmap, int filterPos) {
        return applyColorMatrix(bitmap, FILTERS[filterPos]);
    }

    /**
     * Returns a new bitmap of the same size, drawn through the 4x5 colour matrix.
     */
    public Bitmap applyColorMatrix(Bitmap bitmap, float[] colorMatrix) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Draws b1 scaled to width x height and b2 over it at alpha percent.
     */
    public Bitmap merge(Context context, Bitmap b1, Bitmap b2, int width, int height, int alpha) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawBitmap(b1, null, rect, null);
        Paint paint = new Paint();
        paint.setAlpha(alpha * 255 / 100);
        canvas.drawBitmap(b2, null, rect, paint);
        return result;
    }
}
