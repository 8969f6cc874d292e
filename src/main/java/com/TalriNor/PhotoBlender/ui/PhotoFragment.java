/*
 * Runs a two-layer photo blending editor: two images named by the "url1" and "url2" arguments are
 * decoded, scaled to a square as wide as the screen, and stacked in two DrawingPanel views inside
 * a container whose drawing cache becomes the saved or shared picture. Bottom tabs slide one tool
 * panel into view and pass a mode number to both panels, while seek bars set the top layer's
 * opacity, the frame overlay's opacity, the eraser width and brightness and contrast. The static
 * selectedLayer (0 first layer, 1 second, 2 both) decides which layer filters and adjustments
 * reach, and the host activity changes it through actionImageSelect. Filters run in
 * CreateFilterAsync loaders: id 0 is started for both scaled images, id 1 applies one chosen
 * filter, and applyFilter(Bitmap, Bitmap) keeps the filtered copies that brightness and contrast
 * start from.
 */
package com.TalriNor.PhotoBlender.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.TalriNor.PhotoBlender.R;
import com.TalriNor.PhotoBlender.asynctask.CreateFilterAsync;
import com.TalriNor.PhotoBlender.baseclass.BaseActivity;
import com.TalriNor.PhotoBlender.components.CustomLayout;
import com.TalriNor.PhotoBlender.components.DrawingPanel;
import com.TalriNor.PhotoBlender.utility.AppUtilityMethods;
import com.TalriNor.PhotoBlender.utility.Constants;
import com.TalriNor.PhotoBlender.utility.ImageUtility;

/**
 * Needs a host that is a MainActivity for the menu and title casts, and a BaseActivity for the
 * fragment switch in actionSave.
 */
public class PhotoFragment extends Fragment {
    @BindView(R.id.cont_img)
    public CustomLayout contImages;
    @BindView(R.id.img1)
    public DrawingPanel img1;
    @BindView(R.id.img2)
    public DrawingPanel img2;
    @BindView(R.id.btn_erase)
    TextView btnErase;
    @BindView(R.id.btn_adjust)
    TextView btnAdjust;
    @BindView(R.id.btn_frame)
    TextView btnFrame;
    @BindView(R.id.btn_filters)
    TextView btnFilters;
    @BindView(R.id.btn_zoom)
    TextView btnZoom;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.img_zoom)
    ImageView imgZoom;
    @BindView(R.id.img_erase)
    ImageView imgErase;
    @BindView(R.id.img_frame)
    ImageView imgFrame;
    @BindView(R.id.img_adjust)
    ImageView imgAdjust;
    @BindView(R.id.img_filters)
    ImageView imgFilters;
    /**
     * Static, so it is shared by every instance of this fragment. It is read by the seek bar
     * listener, applyFilter, setStrokeForScaleImage and onStopTrackingTouch.
     */
    public static int selectedLayer;
    @BindView(R.id.img_frame_holder)
    ImageView imgFrameHolder;
    @BindView(R.id.sb_theme)
    SeekBar sb_theme;
    @BindView(R.id.sb_erase)
    SeekBar sbErase;
    @BindView(R.id.sb_blender)
    SeekBar sbBlender;
    @BindView(R.id.sb_brightness)
    SeekBar sbBrightness;
    @BindView(R.id.sb_contrast)
    SeekBar sbContrast;
    @BindView(R.id.cont_erase)
    LinearLayout contErase;
    @BindView(R.id.cont_adjust)
    LinearLayout contAdjust;
    @BindView(R.id.cont_frame)
    HorizontalScrollView contFrame;
    @BindView(R.id.cont_filter)
    HorizontalScrollView contFilter;
    @BindView(R.id.filter_remove)
    TextView filterRemove;

    private DisplayMetrics metrics;
    private ImageUtility imageUtility;
    private String url1, url2;
    /**
     * Tab code set in onClick: 1 zoom, 2 erase, 3 adjust, 4 frame, 5 filters.
     * setStrokeForScaleImage acts only on 2.
     */
    public int whichTabSelected;
    /**
     * Scaled sources, never replaced after onViewCreated, so every filter and every reset starts
     * again from them.
     */
    private Bitmap bitmap1, bitmap2;
    /**
     * Filtered layers that brightness and contrast are computed from, so moving those seek bars
     * never compounds earlier adjustments.
     */
    private Bitmap bitmap1FilterApplied, bitmap2FilterApplied;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must be in the arguments; getArguments() returning null would throw here.
        url1 = getArguments().getString("url1");
        url2 = getArguments().getString("url2");
        imageUtility = ImageUtility.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_photo, container, false);
        // Must run before any bound view field is touched, since those fields are null until
        // bound.
        ButterKnife.bind(this, view);
        ((MainActivity) getActivity()).showAdView();
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((MainActivity) getActivity()).showHideNextMenu(false);
        ((MainActivity) getActivity()).showHideSaveMenu(true);
        ((MainActivity) getActivity()).showHideLayerMenu(true);
        ((MainActivity) getActivity()).showHideUndoMenu(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each path is decoded through checkExifAndManageRotation with 800 and 800 as its size
        // arguments.
        bitmap1 = imageUtility.checkExifAndManageRotation(url1, 800, 800);
        bitmap2 = imageUtility.checkExifAndManageRotation(url2, 800, 800);

        metrics = AppUtilityMethods.getInstance().getDisplayMatrics(getActivity());

        // Both layers become squares whose side is the screen width, for example 1080 by 1080 on a
        // 1080-pixel-wide display, whatever the photo's aspect ratio. The false flag asks for
        // unfiltered scaling.
        bitmap1 = Bitmap.createScaledBitmap(bitmap1, metrics.widthPixels, metrics.widthPixels, false);
        bitmap2 = Bitmap.createScaledBitmap(bitmap2, metrics.widthPixels, metrics.widthPixels, false);

        // Runs after scaling, because initializeViews seeds the filtered copies from bitmap1 and
        // bitmap2 and createFilters hands the same bitmaps to the loader.
        initializeViews();

        createFilters();
    }

    private void initializeViews() {
        // Choosing both layers first makes the applyFilter call below store bitmap1 and bitmap2 as
        // both filtered copies. Later recycle checks then skip them because they are the same
        // objects as the sources.
        actionImageSelect(2);

        applyFilter(bitmap1, bitmap2);

        // The container and the frame overlay get the same square size as the bitmaps, so the
        // overlay lines up with the images.
        ViewGroup.LayoutParams params = contImages.getLayoutParams();
        params.height = metrics.widthPixels;
        params.width = metrics.widthPixels;
        contImages.setLayoutParams(params);

        params = imgFrameHolder.getLayoutParams();
        params.height = metrics.widthPixels;
        params.width = metrics.widthPixels;
        imgFrameHolder.setLayoutParams(params);

        // enable the drawing cache to get the bitmap
        contImages.setDrawingCacheEnabled(true);

        imgAdjust.setImageResource(R.mipmap.adjust1);
        // Starts on the adjust tab, so whichTabSelected is 3 and both panels get mode 3.
        setTabSelection(btnAdjust, 3);
        sbErase.setOnSeekBarChangeListener(seekBarChangeListener);
        sbBlender.setOnSeekBarChangeListener(seekBarChangeListener);
        sb_theme.setOnSeekBarChangeListener(seekBarChangeListener);
        sbBrightness.setOnSeekBarChangeListener(seekBarChangeListener);
        sbContrast.setOnSeekBarChangeListener(seekBarChangeListener);
        // The listeners are attached first, so these setProgress calls go through
        // onProgressChanged. Blender 50 gives the second layer alpha 0.5, theme 50 gives the frame
        // alpha 0.5, and brightness 127 with contrast 100 map to offset 0 and factor 1.0.
        sbErase.setProgress(img1.strokewidth);
        sbBlender.setProgress(50);
        sb_theme.setProgress(50);
        sbBrightness.setProgress(127);
        sbContrast.setProgress(100);

        // Ends with the second layer selected, so adjustments and filters first reach img2 until
        // the host changes the layer.
        actionImageSelect(1);
    }

    @OnClick({R.id.btn_adjust_layout, R.id.btn_erase_layout,
            R.id.btn_frame_layout, R.id.btn_filters_layout, R.id.btn_zoom_layout,
            R.id.frame0, R.id.frame1, R.id.frame2, R.id.frame3,
            R.id.frame4, R.id.frame5, R.id.frame6, R.id.frame7, R.id.frame8,
            R.id.frame9, R.id.frame10, R.id.frame11, R.id.frame12, R.id.frame13,
            R.id.frame14, R.id.frame15, R.id.filter_remove})
    protected void onClick(View view) {
        // Each tab case greys every tab with resetTabs before highlighting its own. Frame ids pick
        // an overlay image, and filter_remove rebuilds the layers without a filter.
        switch (view.getId()) {
            case R.id.btn_adjust_layout:
                resetTabs();
                setTabSelection(btnAdjust, 3);
                imgAdjust.setImageResource(R.mipmap.adjust1);
                showView(contAdjust);
                break;
            case R.id.btn_erase_layout:
                resetTabs();
                setTabSelection(btnErase, 2);
                imgErase.setImageResource(R.mipmap.erase1);
                showView(contErase);
                // Runs after setTabSelection has set whichTabSelected to 2, the only tab where the
                // stroke width is rescaled for zoom.
                setStrokeForScaleImage();
                break;
            case R.id.btn_frame_layout:
                resetTabs();
                setTabSelection(btnFrame, 4);
                imgFrame.setImageResource(R.mipmap.frame_1);
                showView(contFrame);
                break;
            case R.id.btn_filters_layout:
                resetTabs();
                setTabSelection(btnFilters, 5);
                imgFilters.setImageResource(R.mipmap.filter1);
                showView(contFilter);
                break;
            case R.id.btn_zoom_layout:
                resetTabs();
                setTabSelection(btnZoom, 1);
                imgZoom.setImageResource(R.mipmap.panzoom1);
                break;
            case R.id.filter_remove:
                // Starts from the unfiltered sources through the one-argument overload.
                // applyFilter then keeps only the results for the current selectedLayer.
                Bitmap bmp1 = img1.changeBitmapContrastBrightness(bitmap1);
                Bitmap bmp2 = img2.changeBitmapContrastBrightness(bitmap2);
                applyFilter(bmp1, bmp2);
                break;
            case R.id.frame0:
                // frame0 hides the overlay, and setImgFrameHolder shows it again when any other
                // frame is picked.
                imgFrameHolder.setVisibility(View.GONE);
                break;
            case R.id.frame1:
                setImgFrameHolder(R.mipmap.frame1);
                break;
            case R.id.frame2:
                setImgFrameHolder(R.mipmap.frame2);
                break;
            case R.id.frame3:
                setImgFrameHolder(R.mipmap.frame3);
                break;
            case R.id.frame4:
                setImgFrameHolder(R.mipmap.frame4);
                break;
            case R.id.frame5:
                setImgFrameHolder(R.mipmap.frame5);
                break;
            case R.id.frame6:
                setImgFrameHolder(R.mipmap.frame6);
                break;
            case R.id.frame7:
                setImgFrameHolder(R.mipmap.frame7);
                break;
            case R.id.frame8:
                setImgFrameHolder(R.mipmap.frame8);
                break;
            case R.id.frame9:
                setImgFrameHolder(R.mipmap.frame9);
                break;
            case R.id.frame10:
                setImgFrameHolder(R.mipmap.frame10);
                break;
            case R.id.frame11:
                setImgFrameHolder(R.mipmap.frame11);
                break;
            case R.id.frame12:
                setImgFrameHolder(R.mipmap.frame12);
                break;
            case R.id.frame13:
                setImgFrameHolder(R.mipmap.frame13);
                break;
            case R.id.frame14:
                setImgFrameHolder(R.mipmap.frame14);
                break;
            case R.id.frame15:
                setImgFrameHolder(R.mipmap.frame15);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the overlay visible again if frame0 had hidden it, then swaps in the new frame image.
     */
    private void setImgFrameHolder(int src) {
        if (imgFrameHolder.getVisibility() == View.GONE) {
            imgFrameHolder.setVisibility(View.VISIBLE);
        }
        imgFrameHolder.setImageResource(src);
    }

    /**
     * Saves the tab code and passes it to both panels through setBottomTabMode. It does not clear
     * other tabs, so callers run resetTabs first.
     */
    private void setTabSelection(TextView textView, int selectedTab) {
        whichTabSelected = selectedTab;
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        img1.setBottomTabMode(selectedTab);
        img2.setBottomTabMode(selectedTab);
    }

    /**
     * Greys all labels, restores every unselected icon and slides all four tool panels down. Zoom
     * has no panel, so picking it leaves all four hidden.
     */
    private void resetTabs() {
        btnZoom.setTextColor(getResources().getColor(R.color.grey));
        btnErase.setTextColor(getResources().getColor(R.color.grey));
        btnAdjust.setTextColor(getResources().getColor(R.color.grey));
        btnFrame.setTextColor(getResources().getColor(R.color.grey));
        btnFilters.setTextColor(getResources().getColor(R.color.grey));
        imgZoom.setImageResource(R.mipmap.panzoom);
        imgErase.setImageResource(R.mipmap.erase);
        imgAdjust.setImageResource(R.mipmap.adjust);
        imgFrame.setImageResource(R.mipmap.frame);
        imgFilters.setImageResource(R.mipmap.filter);
        hideView(contErase);
        hideView(contAdjust);
        hideView(contFrame);
        hideView(contFilter);
    }

    /**
     * Turns a GONE panel VISIBLE, then animates it back to translation 0, its laid-out place.
     */
    private void showView(View v) {
        if (v.getVisibility() == View.GONE) {
            v.setVisibility(View.VISIBLE);
        }
        v.animate().translationY(0);
    }

    /**
     * Slides the panel down by its own height but keeps it VISIBLE. With a height of 0, before
     * layout, it does not move.
     */
    private void hideView(View v) {
        v.animate().translationY(v.getHeight());
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is divided by 100 for alpha. For example, 30 makes the top layer img2 or
            // the frame overlay 0.3 opaque.
            if (seekBar == sbBlender)
                img2.setAlpha(((float) progress / 100));
            else if (seekBar == sb_theme)
                imgFrameHolder.setAlpha(((float) progress / 100));
            else if (seekBar == sbBrightness || seekBar == sbContrast) {
                // Contrast is progress/100 and brightness is progress minus 127, always applied to
                // the filtered copy. For example, contrast 150 and brightness 200 give factor 1.5
                // and offset 73, and either bar uses the other bar's current value.
                if (selectedLayer == 0) {
                    Bitmap workingBitmap = img1.changeBitmapContrastBrightness(bitmap1FilterApplied,
                            (float) sbContrast.getProgress() / 100, sbBrightness.getProgress() - 127);
                    img1.setImageBitmap(workingBitmap);
                } else if (selectedLayer == 1) {
                    Bitmap workingBitmap = img2.changeBitmapContrastBrightness(bitmap2FilterApplied,
                            (float) sbContrast.getProgress() / 100, sbBrightness.getProgress() - 127);
                    img2.setImageBitmap(workingBitmap);
                } else if (selectedLayer == 2) {
                    // With both layers selected, each panel adjusts its own filtered copy with the
                    // same factor and offset.
                    Bitmap b1 = img1.changeBitmapContrastBrightness(bitmap1FilterApplied,
                            (float) sbContrast.getProgress() / 100, sbBrightness.getProgress() - 127);
                    Bitmap b2 = img2.changeBitmapContrastBrightness(bitmap2FilterApplied,
                            (float) sbContrast.getProgress() / 100, sbBrightness.getProgress() - 127);

                    img1.setImageBitmap(b1);
                    img2.setImageBitmap(b2);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Eraser width changes only when the thumb is released, not while it is dragged.
            if (seekBar == sbErase) {
                int progress = seekBar.getProgress();
                // If both layers are selected and their zoom factors differ, the widths are scaled
                // by setStrokeForScaleImage; otherwise both get the raw progress. That method
                // changes nothing unless the erase tab is active.
                if (img1.mScaleFactor != img2.mScaleFactor && selectedLayer == 2) {
                    setStrokeForScaleImage();
                } else {
                    img1.strokewidth = progress;
                    img2.strokewidth = progress;
                }
            }
        }
    };

    public void actionSave() {
        // Destroying the cache first makes getDrawingCache capture what the container shows now
        // instead of an older capture. A null result means the capture failed.
        contImages.destroyDrawingCache();
        Bitmap finalBitmap = contImages.getDrawingCache();
        if (finalBitmap != null) {
            // On success the editor is popped off the back stack and DoneFragment is shown with
            // the saved path under "url". Any null falls through to the failure message.
            String url = imageUtility.saveBitmap(finalBitmap, "Images");
            if (url != null) {
                AppUtilityMethods.getInstance().showSnakeBar(img1, getContext().getString(R.string.image_saved));
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                getFragmentManager().popBackStack();
                ((BaseActivity) getActivity()).replaceFragment(DoneFragment.class.getName(), SelectPhotoFragment.class.getName(), bundle);
                return;
            }
        }

        AppUtilityMethods.getInstance().showSnakeBar(img1, getContext().getString(R.string.image_could_not_be_saved));
    }

    public void actionShare() {
        // Same fresh capture as actionSave, but it is saved under the name "share" in "Temp" and
        // handed to shareImage.
        contImages.destroyDrawingCache();
        Bitmap finalBitmap = contImages.getDrawingCache();
        if (finalBitmap != null) {
            String url = imageUtility.saveBitmapWithName(finalBitmap, "share", "Temp");
            if (url != null) {
                AppUtilityMethods.getInstance().shareImage(getActivity(), url);
                return;
            }
        }

        AppUtilityMethods.getInstance().showSnakeBar(img1, getContext().getString(R.string.image_could_not_be_saved));
    }

    /**
     * 0 and 1 enable only that layer's panel, and 2 enables only the container, so touches reach
     * the layers according to the choice. Other values change selectedLayer but leave enabled
     * states and the menu title as they were.
     */
    public void actionImageSelect(int image) {
        if (image == 0) {
            ((MainActivity) getActivity()).setLayerMenuTitle(R.string.layer1);
            img1.setEnabled(true);
            img2.setEnabled(false);
            contImages.setEnabled(false);
        } else if (image == 1) {
            ((MainActivity) getActivity()).setLayerMenuTitle(R.string.layer2);
            img1.setEnabled(false);
            img2.setEnabled(true);
            contImages.setEnabled(false);
        } else if (image == 2) {
            img1.setEnabled(false);
            img2.setEnabled(false);
            contImages.setEnabled(true);
            ((MainActivity) getActivity()).setLayerMenuTitle(R.string.both);
        }
        selectedLayer = image;

        setStrokeForScaleImage();
    }

    /**
     * Each layer gets the other layer's scale factor times the seek bar value. For example, with
     * img1 at 2.0, img2 at 1.0 and progress 20, img2 gets 40 and img1 gets 20. Equal factors leave
     * the widths as they are.
     */
    public void setStrokeForScaleImage() {
        if (whichTabSelected == 2 && selectedLayer == 2) {
            Log.v("StrokeWidth", "img2.mScaleFactor:" + img2.mScaleFactor + " img1.mScaleFactor:" + img1.mScaleFactor);
            // swap the scaled widths so both layers erase with the same on-screen size
            if (img1.mScaleFactor > img2.mScaleFactor) {
                img2.strokewidth = (int) (img1.mScaleFactor * sbErase.getProgress());
                img1.strokewidth = (int) (img2.mScaleFactor * sbErase.getProgress());
                Log.v("StrokeWidth", "editphoto width img2.strokewidth:" + img2.strokewidth + " img1:" + img1.strokewidth);
            } else if (img1.mScaleFactor < img2.mScaleFactor) {
                img1.strokewidth = (int) (img2.mScaleFactor * sbErase.getProgress());
                img2.strokewidth = (int) (img1.mScaleFactor * sbErase.getProgress());
                Log.v("StrokeWidth", "editphoto width img1.strokewidth:" + img1.strokewidth + " img2:" + img2.strokewidth);
            }
        }
    }

    /**
     * Undo always acts on both layers, whatever selectedLayer is.
     */
    public void undo() {
        removePath(2);
    }

    private void removePath(int id) {
        if (id == 0) {
            removePath(img1);
        } else if (id == 1) {
            removePath(img2);
        } else if (id == 2) {
            removePath(img1);
            removePath(img2);
        }
    }

    /**
     * Removes the second-to-last path and keeps the last one. For example, [A, B, C] becomes [A,
     * C], and a list of one or no paths is left alone.
     */
    private void removePath(DrawingPanel img) {
        if (img.paths.size() > 1) {
            img.paths.remove(img.paths.size() - 2);
            img.invalidate();
        }
    }

    private void createFilters() {
        // Loader id 0 gets both scaled sources with CREATE_FILTERS, and forceLoad starts it at
        // once. Its result is not read here: both callbacks only destroy the loader, if the
        // activity is still attached.
        getActivity().getSupportLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<Object>() {
            @Override
            public Loader<Object> onCreateLoader(int i, Bundle bundle) {
                return new CreateFilterAsync(getActivity(), CreateFilterAsync.CREATE_FILTERS, bitmap1, bitmap2);
            }

            @Override
            public void onLoaderReset(Loader<Object> loader) {
                if (getActivity() != null) {
                    getActivity().getSupportLoaderManager().destroyLoader(0);
                }
            }

            @Override
            public void onLoadFinished(Loader<Object> loader, Object o) {
                if (getActivity() != null) {
                    getActivity().getSupportLoaderManager().destroyLoader(0);
                }
            }
        }).forceLoad();
    }

    /**
     * imgPos indexes Constants.IMG_FILTERS to find the preview view. Nothing happens once the
     * fragment's view is gone, and tapping the preview applies filter imgPos.
     */
    public void updateFilterImage(Bitmap bmp, final int imgPos) {
        if (getView() != null) {
            ImageView img = getView().findViewById(Constants.IMG_FILTERS[imgPos]);
            img.setImageBitmap(bmp);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFilter(imgPos);
                }
            });
        }
    }

    private void applyFilter(final int filterPos) {
        // Ignored while any loader runs, including the id 0 loader, so filter taps do nothing
        // until that work ends.
        if (!getActivity().getSupportLoaderManager().hasRunningLoaders()) {
            progressBar.setVisibility(View.VISIBLE);
            getActivity().getSupportLoaderManager().restartLoader(1, null, new LoaderManager.LoaderCallbacks<Object>() {
                @Override
                public Loader<Object> onCreateLoader(int i, Bundle bundle) {
                    // The loader input is the unfiltered source with each panel's one-argument
                    // brightness/contrast pass, not the current filtered copy, so filters replace
                    // each other instead of stacking.
                    Bitmap bitmap1 = img1.changeBitmapContrastBrightness(PhotoFragment.this.bitmap1);
                    Bitmap bitmap2 = img2.changeBitmapContrastBrightness(PhotoFragment.this.bitmap2);
                    return new CreateFilterAsync(getActivity(), CreateFilterAsync.APPLY_FILTERS, bitmap1, bitmap2, filterPos);
                }

                @Override
                public void onLoaderReset(Loader<Object> loader) {
                    progressBar.setVisibility(View.GONE);
                    getActivity().getSupportLoaderManager().destroyLoader(1);
                }

                @Override
                public void onLoadFinished(Loader<Object> loader, Object o) {
                    progressBar.setVisibility(View.GONE);
                    // The result is a Bundle whose "bmp1" and "bmp2" entries hold the filtered
                    // layers.
                    Bundle bundle = (Bundle) o;
                    Bitmap b1 = bundle.getParcelable("bmp1");
                    Bitmap b2 = bundle.getParcelable("bmp2");
                    applyFilter(b1, b2);
                    if (getActivity() != null) {
                        getActivity().getSupportLoaderManager().destroyLoader(1);
                    }
                }
            }).forceLoad();
        }
    }

    /**
     * Only the layers chosen by selectedLayer are replaced, and any other bitmap passed in is not
     * kept. The old filtered copy is recycled unless it is the source bitmap itself, so the
     * sources stay usable for later filters.
     */
    private void applyFilter(Bitmap b1, Bitmap b2) {
        if (selectedLayer == 0) {
            if (bitmap1FilterApplied != null && bitmap1FilterApplied != bitmap1)
                bitmap1FilterApplied.recycle();
            bitmap1FilterApplied = b1;

            img1.setImageBitmap(bitmap1FilterApplied);
        } else if (selectedLayer == 1) {
            if (bitmap2FilterApplied != null && bitmap2FilterApplied != bitmap2)
                bitmap2FilterApplied.recycle();
            bitmap2FilterApplied = b2;

            img2.setImageBitmap(bitmap2FilterApplied);
        } else if (selectedLayer == 2) {
            if (bitmap1FilterApplied != null && bitmap1FilterApplied != bitmap1)
                bitmap1FilterApplied.recycle();
            if (bitmap2FilterApplied != null && bitmap2FilterApplied != bitmap2)
                bitmap2FilterApplied.recycle();
            bitmap1FilterApplied = b1;
            bitmap2FilterApplied = b2;

            img1.setImageBitmap(bitmap1FilterApplied);
            img2.setImageBitmap(bitmap2FilterApplied);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees all four bitmaps when the view goes, because onViewCreated rebuilds them from the
        // paths on the next view.
        if (bitmap1 != null)
            bitmap1.recycle();
        if (bitmap2 != null)
            bitmap2.recycle();
        if (bitmap1FilterApplied != null)
            bitmap1FilterApplied.recycle();
        if (bitmap2FilterApplied != null)
            bitmap2FilterApplied.recycle();
    }
}
