package com.TalriNor.PhotoBlender.utility;

import com.TalriNor.PhotoBlender.R;

public class Constants {

    /**
     * Filter preview ImageViews in frag_photo's cont_filter. Position i shows filter i of
     * ImageUtility.applyFilterOnBitmap.
     */
    public static final int[] IMG_FILTERS = {R.id.img_filter1, R.id.img_filter2, R.id.img_filter3,
            R.id.img_filter4, R.id.img_filter5};
}
