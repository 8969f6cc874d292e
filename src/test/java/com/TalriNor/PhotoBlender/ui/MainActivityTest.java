/*
 * Robolectric tests drive the main activity through its photo blending flow: choosing two photos,
 * opening the editor, switching layers, saving and sharing. Each test uses the activity and
 * helpers from the base test class, triggers menu items, then checks fragments found by their
 * class-name tags, menu visibility, view pixels and files on external storage. Most tests start
 * with openEditor, so their assertions assume both picks already succeeded.
 */
package com.TalriNor.PhotoBlender.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.design.R.id;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalriNor.PhotoBlender.R;

import org.junit.Test;

import java.io.File;

public class MainActivityTest extends AppTest {

    /**
     * Reads the visible snackbar's message through the design support library's text id; if no
     * snackbar is showing, findViewById returns null and the call chain throws.
     */
    private String snackbar() {
        return ((TextView) activity.findViewById(id.snackbar_text)).getText().toString();
    }

    @Test
    public void start() {
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SelectPhotoFragment.class.getName()));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
        assertFalse(activity.menu.findItem(R.id.action_next).isVisible());
    }

    @Test
    public void twoPicksAndNextOpenTheEditorWithBothPhotos() throws Exception {
        PhotoFragment fragment = openEditor();
        assertTrue(fragment.getArguments().getString("url1").endsWith("photo1.jpg"));
        assertTrue(fragment.getArguments().getString("url2").endsWith("photo2.jpg"));
        // The container should be 320 pixels wide, so 160,160 is its centre; each layer's centre
        // pixel must match its colour within 2 per channel.
        assertEquals(320, fragment.contImages.getWidth());
        assertEquals(Color.red(RED), Color.red(pixel(fragment.img1, 160, 160)), 2);
        assertEquals(Color.blue(BLUE), Color.blue(pixel(fragment.img2, 160, 160)), 2);
        // The top layer starts half transparent, so both photos show through in the blend.
        assertEquals(0.5f, fragment.img2.getAlpha(), 0);
        assertTrue(activity.menu.findItem(R.id.action_save).isVisible());
        assertFalse(activity.menu.findItem(R.id.action_undo).isVisible());
    }

    @Test
    public void nextStaysHiddenAfterOnePickOrACancelledOne() throws Exception {
        pick(R.id.img_photo1, photo(100, 100, RED, RED));
        assertNotNull(((ImageView) activity.findViewById(R.id.img_photo1)).getDrawable());
        assertFalse(activity.menu.findItem(R.id.action_next).isVisible());
        // A null result stands for a cancelled pick, which leaves the second image empty and Next
        // hidden.
        pick(R.id.img_photo2, null);
        assertNull(((ImageView) activity.findViewById(R.id.img_photo2)).getDrawable());
        assertFalse(activity.menu.findItem(R.id.action_next).isVisible());
    }

    @Test
    public void layerMenuSelectsTheLayerAndRenamesTheItem() throws Exception {
        PhotoFragment fragment = openEditor();
        assertEquals("Layer 2", activity.menu.findItem(R.id.action_layer).getTitle());
        menu(R.id.action_layer1);
        // selectedLayer is static and read on the class: 0 enables only the first image, and 2
        // below enables the shared container for both.
        assertEquals(0, PhotoFragment.selectedLayer);
        assertTrue(fragment.img1.isEnabled());
        assertFalse(fragment.img2.isEnabled());
        assertEquals("Layer 1", activity.menu.findItem(R.id.action_layer).getTitle());
        menu(R.id.action_both);
        assertEquals(2, PhotoFragment.selectedLayer);
        assertTrue(fragment.contImages.isEnabled());
        assertEquals("Both", activity.menu.findItem(R.id.action_layer).getTitle());
    }

    @Test
    public void saveWritesTheComposedPictureAndShowsIt() throws Exception {
        PhotoFragment fragment = openEditor();
        // The blend is sampled before saving so the decoded file can be compared with it, within 3
        // per channel.
        int blend = pixel(fragment, 160, 160);
        menu(R.id.action_save);
        assertEquals("Image saved", snackbar());
        DoneFragment done = (DoneFragment) activity.getSupportFragmentManager().findFragmentByTag(DoneFragment.class.getName());
        String url = done.getArguments().getString("url");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/PhotoBlender/Images"),
                new File(url).getParentFile());
        assertEquals(url, ((TextView) activity.findViewById(R.id.txt_path)).getText().toString());
        int saved = BitmapFactory.decodeFile(url).getPixel(160, 160);
        assertEquals(Color.red(blend), Color.red(saved), 3);
        assertEquals(Color.blue(blend), Color.blue(saved), 3);

        // Going back from the done screen should leave the photo picker fragment visible again.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(SelectPhotoFragment.class.getName()).isVisible());
    }

    @Test
    public void saveToAFolderThatCannotBeWrittenSaysSo() throws Exception {
        PhotoFragment fragment = openEditor();
        // A plain file created where the Images directory belongs stops that directory from being
        // made, so saving fails and the editor stays on screen.
        File images = new File(Environment.getExternalStorageDirectory(), "Pictures/PhotoBlender/Images");
        images.getParentFile().mkdirs();
        assertTrue(images.createNewFile());
        menu(R.id.action_save);
        assertEquals("Image could not be saved", snackbar());
        assertTrue(fragment.isVisible());
    }

    @Test
    public void shareHandsTheImageToAChooser() throws Exception {
        openEditor();
        menu(R.id.action_share);
        // Robolectric records started activities instead of launching them, so the chooser can be
        // read back and unwrapped to its inner send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith("/Temp/share.jpg"));
        // Decoding through the content resolver checks that the shared URI opens as an image with
        // the editor's 320-pixel width.
        assertEquals(320, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream)).getWidth());
    }
}
