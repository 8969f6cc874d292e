/*
 * Drives the photo editor through its seek bars, buttons, menu items and touch gestures. It checks
 * the pixels and state of two stacked DrawingPanel layers, img1 below and img2 on top, and the
 * blended result. Each test opens the editor with AppTest helpers, changes one control, then reads
 * pixels at fixed view coordinates to see which layer the change reached. Background filter jobs
 * are awaited with waitForLoaders before their output is read.
 */
package com.TalriNor.PhotoBlender.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.TalriNor.PhotoBlender.R;
import com.TalriNor.PhotoBlender.components.DrawingPanel;
import com.TalriNor.PhotoBlender.utility.Constants;
import com.TalriNor.PhotoBlender.utility.ImageUtility;

import org.junit.Test;

import java.io.File;

public class EditorTest extends AppTest {

    private SeekBar seekBar(int id) {
        return activity.findViewById(id);
    }

    /**
     * mapPoints overwrites the array in place, so a fresh array is built for each call and
     * returned holding the mapped coordinates.
     */
    private static float[] map(Matrix matrix, float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    @Test
    public void anExifTurnedPhotoOpensUprightAndSampled() throws Exception {
        File turned = photo(1700, 1600, RED, BLUE);
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Rotating the 1700 by 1600 photo by 90 degrees gives 1600 by 1700, and the expected 800
        // by 850 is that upright size halved.
        Bitmap bitmap = ImageUtility.getInstance().checkExifAndManageRotation(turned.getPath(), 800, 800);
        assertEquals(800, bitmap.getWidth());
        assertEquals(850, bitmap.getHeight());

        PhotoFragment fragment = openEditor(turned);
        // Red is expected near the top and blue near the bottom of the bottom layer, each within 3
        // per channel.
        assertEquals(Color.red(RED), Color.red(pixel(fragment.img1, 160, 40)), 3);
        assertEquals(Color.blue(BLUE), Color.blue(pixel(fragment.img1, 160, 280)), 3);
    }

    @Test
    public void blenderSetsTheTopLayersAlpha() throws Exception {
        PhotoFragment fragment = openEditor();
        // Progress 30 on the blender bar gives alpha 0.3 on the top layer, that is progress
        // divided by 100.
        seekBar(R.id.sb_blender).setProgress(30);
        assertEquals(0.3f, fragment.img2.getAlpha(), 0.001);
    }

    @Test
    public void framesShowHideAndFade() throws Exception {
        openEditor();
        click(R.id.btn_frame_layout);
        ImageView holder = activity.findViewById(R.id.img_frame_holder);
        click(R.id.frame3);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertNotNull(holder.getDrawable());
        seekBar(R.id.sb_theme).setProgress(20);
        assertEquals(0.2f, holder.getAlpha(), 0.001);
        // frame0 takes the frame away and hides the holder.
        click(R.id.frame0);
        assertEquals(View.GONE, holder.getVisibility());
    }

    @Test
    public void brightnessAndContrastChangeTheSelectedLayer() throws Exception {
        PhotoFragment fragment = openEditor();
        // Selecting layer 1 sends the adjustments below to the bottom layer only; the final
        // assertion checks that the top layer is untouched.
        menu(R.id.action_layer1);
        int green = Color.green(pixel(fragment.img1, 160, 160));
        int top = pixel(fragment.img2, 160, 160);
        seekBar(R.id.sb_brightness).setProgress(200);
        assertEquals(green + 73, Color.green(pixel(fragment.img1, 160, 160)), 1);
        // Contrast and brightness compose: with a starting green of 100, brightness 200 expects
        // 173, and contrast 150 then expects 100 × 1.5 + 73 = 223.
        seekBar(R.id.sb_contrast).setProgress(150);
        assertEquals(green * 1.5 + 73, Color.green(pixel(fragment.img1, 160, 160)), 1);
        assertEquals(top, pixel(fragment.img2, 160, 160));
    }

    @Test
    public void filtersFillThePreviewsAndApplyToTheSelectedLayer() throws Exception {
        PhotoFragment fragment = openEditor();
        for (int id : Constants.IMG_FILTERS) {
            assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
        }
        int bottom = pixel(fragment.img1, 160, 160);
        int top = pixel(fragment.img2, 160, 160);
        click(R.id.btn_filters_layout);
        // With no layer chosen from the menu, the filter lands on the top layer; the bar shows
        // while the job runs and hides once waitForLoaders returns.
        activity.findViewById(Constants.IMG_FILTERS[0]).performClick();
        assertEquals(View.VISIBLE, fragment.progressBar.getVisibility());
        waitForLoaders();
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
        int grey = pixel(fragment.img2, 160, 160);
        // The first filter is expected to leave red and blue equal, as a grey would.
        assertEquals(Color.red(grey), Color.blue(grey), 1);
        assertEquals(bottom, pixel(fragment.img1, 160, 160));
        click(R.id.filter_remove);
        assertEquals(top, pixel(fragment.img2, 160, 160));
        // Back while a filter job runs: the job finishes after the editor is gone.
        activity.findViewById(Constants.IMG_FILTERS[1]).performClick();
        activity.onBackPressed();
        // The test passes only if the late job finishes without throwing once the editor is
        // closed.
        waitForLoaders();
    }

    @Test
    public void eraseClearsTheTopLayerAlongTheStroke() throws Exception {
        PhotoFragment fragment = openEditor();
        // Full alpha makes the composite show the top layer alone, so erased points reveal the
        // bottom layer's colour.
        seekBar(R.id.sb_blender).setProgress(100);
        int top = pixel(fragment, 160, 40);
        int bottom = pixel(fragment.img1, 160, 160);
        click(R.id.btn_erase_layout);
        drag(fragment.contImages);
        // The assertions place the stroke across y 160 from x 60 to 160, leaving y 40 and x 300
        // untouched.
        assertEquals(bottom, pixel(fragment, 160, 160));
        assertEquals(bottom, pixel(fragment, 60, 160));
        assertEquals(top, pixel(fragment, 160, 40));
        assertEquals(top, pixel(fragment, 300, 160));
        assertTrue(activity.menu.findItem(R.id.action_undo).isVisible());
    }

    @Test
    public void undoRemovesTheLastStroke() throws Exception {
        PhotoFragment fragment = openEditor();
        int blend = pixel(fragment, 160, 160);
        click(R.id.btn_erase_layout);
        drag(fragment.contImages);
        assertNotEquals(blend, pixel(fragment, 160, 160));
        menu(R.id.action_undo);
        assertEquals(blend, pixel(fragment, 160, 160));
        // Undo drops the stroke's entry, leaving one entry in the top layer's paths.
        assertEquals(1, fragment.img2.paths.size());
    }

    @Test
    public void bothLayersEraseWithWidthsMatchedToTheirZoom() throws Exception {
        PhotoFragment fragment = openEditor();
        menu(R.id.action_layer1);
        click(R.id.btn_zoom_layout);
        pinch(fragment.contImages);
        assertEquals(1.5f, fragment.img1.mScaleFactor, 0.001);
        assertEquals(1f, fragment.img2.mScaleFactor, 0);
        menu(R.id.action_both);
        click(R.id.btn_erase_layout);
        drag(fragment.contImages);
        // The bottom layer, zoomed 1.5 times, gets a stroke of 30 / 1.5 = 20, so both layers erase
        // the same width on screen.
        assertEquals(20, fragment.img1.paths.get(0).getStrokeSize());
        assertEquals(30, fragment.img2.paths.get(0).getStrokeSize());
        assertEquals(2, fragment.img1.paths.size());
        assertEquals(2, fragment.img2.paths.size());
        // Both layers are cleared at the centre, so the composite is transparent there, while y
        // 100 lies off the stroke.
        assertEquals(0, Color.alpha(pixel(fragment, 160, 160)));
        assertNotEquals(0, Color.alpha(pixel(fragment, 160, 100)));
    }

    @Test
    public void zoomWithBothLayersPinchesAndPansBoth() throws Exception {
        PhotoFragment fragment = openEditor();
        menu(R.id.action_both);
        click(R.id.btn_zoom_layout);
        pinch(fragment.contImages);
        touch(fragment.contImages, MotionEvent.ACTION_DOWN, 100, 100);
        touch(fragment.contImages, MotionEvent.ACTION_MOVE, 130, 100);
        touch(fragment.contImages, MotionEvent.ACTION_UP, 130, 100);
        for (DrawingPanel panel : new DrawingPanel[]{fragment.img1, fragment.img2}) {
            assertEquals(1.5f, panel.mScaleFactor, 0.001);
            // Both panels map the same point to the same place, showing that the pinch and the 30
            // px pan reached each of them; y stays 160 because the drag was horizontal.
            float[] point = map(panel.tempMatrix, 340, 160);
            assertEquals(260, point[0], 0.01);
            assertEquals(160, point[1], 0.01);
        }
    }
}
