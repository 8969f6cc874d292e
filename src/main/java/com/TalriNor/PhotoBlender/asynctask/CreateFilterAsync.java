/*
 * Runs image filtering off the main thread as a support-library loader, with asyncPurpose choosing
 * one of two jobs. For CREATE_FILTERS it walks every filter index, filters both source bitmaps,
 * merges each pair and posts the merged preview to the PhotoFragment on the UI thread, returning
 * null. For APPLY_FILTERS it filters both bitmaps with the single index filterPos and returns the
 * results in a Bundle. The context must be a MainActivity for the preview path.
 */
package com.TalriNor.PhotoBlender.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.TalriNor.PhotoBlender.ui.MainActivity;
import com.TalriNor.PhotoBlender.ui.PhotoFragment;
import com.TalriNor.PhotoBlender.utility.Constants;
import com.TalriNor.PhotoBlender.utility.ImageUtility;

public class CreateFilterAsync extends AsyncTaskLoader<Object> {

    public static final int CREATE_FILTERS = 0;
    public static final int APPLY_FILTERS = 1;

    private Context context;
    private int filterPos;
    private Bitmap bitmap1, bitmap2;

    private ImageUtility imageUtility;

    // Purpose of async task
    private int asyncPurpose;

    public CreateFilterAsync(Context context, int  asyncPurpose, Bitmap b1, Bitmap b2) {
        super(context);
        this.context = context;
        this.asyncPurpose = asyncPurpose;
        this.bitmap1 = b1;
        this.bitmap2 = b2;

        imageUtility = ImageUtility.getInstance();
    }

    /**
     * Needed for APPLY_FILTERS; the four-argument form leaves filterPos at 0.
     */
    public CreateFilterAsync(Context context, int asyncPurpose, Bitmap b1, Bitmap b2, int filterPos) {
        this(context, asyncPurpose, b1, b2);
        this.filterPos = filterPos;
    }

    @Override
    public Object loadInBackground() {

        // Any asyncPurpose other than the two constants does nothing and yields null.
        if(asyncPurpose == CREATE_FILTERS)
            intializeFilterCode();
        else if(asyncPurpose == APPLY_FILTERS){
            return applyFilter();
        }

        return null;
    }

    private void intializeFilterCode() {

        for(int i = 0; i < Constants.IMG_FILTERS.length; i++) {
            // Checked on each index, so once a source is recycled the remaining indexes are
            // skipped.
            if (!bitmap1.isRecycled() && !bitmap2.isRecycled()) {
                Bitmap b1, b2;

                b1 = imageUtility.applyFilterOnBitmap(context, bitmap1, i);
                b2 = imageUtility.applyFilterOnBitmap(context, bitmap2, i);

                if (b1 != null && b2 != null) {
                    final Bitmap  bmp = imageUtility.merge(context, b1, b2, 100, 100, 50);

                    // Intermediates are freed once merged; only the merged bitmap is handed to the
                    // UI thread.
                    b1.recycle();
                    b2.recycle();
                    // A final copy of i is captured because the Runnable runs later and needs the
                    // index of this pass.
                    final int finalI = i;
                    ((MainActivity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PhotoFragment photoFragment = (PhotoFragment) ((MainActivity) context).getSupportFragmentManager().findFragmentByTag(PhotoFragment.class.getName());
                            // If no fragment is found under its class-name tag, the preview for
                            // this index is dropped.
                            if (photoFragment != null)
                                photoFragment.updateFilterImage(bmp, finalI);
                        }
                    });
                }
            }
        }
    }

    private Bundle applyFilter() {

        Bundle data = new Bundle();

        Bitmap b1, b2;

        b1 = imageUtility.applyFilterOnBitmap(context, bitmap1, filterPos);
        b2 = imageUtility.applyFilterOnBitmap(context, bitmap2, filterPos);

        // The source bitmaps are recycled here, so callers must not draw them after loading; the
        // Bundle holds the only usable results under bmp1 and bmp2.
        if(bitmap1 != null)
            bitmap1.recycle();

        if(bitmap2 != null)
            bitmap2.recycle();

        data.putParcelable("bmp1", b1);
        data.putParcelable("bmp2", b2);

        return data;
    }
}
