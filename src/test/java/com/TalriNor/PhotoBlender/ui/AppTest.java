package com.TalriNor.PhotoBlender.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.TalriNor.PhotoBlender.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app from MainActivity as a user would: picks photos made here and opens the editor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int RED = 0xffc82828, BLUE = 0xff2828c8;
    MainActivity activity;
    private long time;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JPEG photo, its left half left and its right half right. */
    static File photo(int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        new Canvas(bitmap).drawRect(0, 0, width / 2, height, paint);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Taps a slot; the system picker returns file, or nothing when file is null. */
    void pick(int slot, File file) {
        click(slot);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void menu(int id) {
        activity.menu.performIdentifierAction(id, 0);
        idle();
    }

    PhotoFragment openEditor(File photo1) throws Exception {
        pick(R.id.img_photo1, photo1);
        pick(R.id.img_photo2, photo(400, 400, BLUE, BLUE));
        menu(R.id.action_next);
        waitForLoaders();
        return (PhotoFragment) activity.getSupportFragmentManager().findFragmentByTag(PhotoFragment.class.getName());
    }

    PhotoFragment openEditor() throws Exception {
        return openEditor(photo(400, 400, RED, RED));
    }

    void waitForLoaders() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        do {
            idle();
            Thread.sleep(10);
        } while (activity.getSupportLoaderManager().hasRunningLoaders() && System.currentTimeMillis() < deadline);
        idle();
    }

    /** The editor's square as it is saved: both layers and the frame. */
    static int pixel(PhotoFragment fragment, int x, int y) {
        fragment.contImages.destroyDrawingCache();
        return fragment.contImages.getDrawingCache().getPixel(x, y);
    }

    static int pixel(ImageView view, int x, int y) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    /** A touch on the view; each pair of xy is one finger. */
    void touch(android.view.View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A drag along y = 160 from x 40 to x 280. */
    void drag(android.view.View view) {
        touch(view, MotionEvent.ACTION_DOWN, 40, 160);
        touch(view, MotionEvent.ACTION_MOVE, 160, 160);
        touch(view, MotionEvent.ACTION_MOVE, 280, 160);
        touch(view, MotionEvent.ACTION_UP, 280, 160);
        idle();
    }

    /** Two fingers spread about x 160 from 100 apart to 200, then to 300: a zoom of 1.5. */
    void pinch(android.view.View view) {
        touch(view, MotionEvent.ACTION_DOWN, 110, 160);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 160, 210, 160);
        touch(view, MotionEvent.ACTION_MOVE, 60, 160, 260, 160);
        touch(view, MotionEvent.ACTION_MOVE, 10, 160, 310, 160);
        touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 160, 310, 160);
        touch(view, MotionEvent.ACTION_UP, 10, 160);
        idle();
    }
}
