package com.TalriNor.PhotoBlender.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.TalriNor.PhotoBlender.R;
import com.TalriNor.PhotoBlender.utility.ImageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * First screen: two slots, each filled with a photo from the system picker. Next shows once both
 * are chosen.
 */
public class SelectPhotoFragment extends Fragment {
    @BindView(R.id.img_photo1)
    ImageView imgPhoto1;
    @BindView(R.id.img_photo2)
    ImageView imgPhoto2;

    /**
     * Paths of the chosen photos, copied into the cache; null until chosen.
     */
    String url1, url2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_select_photo, container, false);
        ButterKnife.bind(this, view);
        ((MainActivity) getActivity()).showAdView();
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((MainActivity) getActivity()).showHideNextMenu(url1 != null && url2 != null);
        ((MainActivity) getActivity()).showHideSaveMenu(false);
        ((MainActivity) getActivity()).showHideLayerMenu(false);
        ((MainActivity) getActivity()).showHideUndoMenu(false);
        showPhoto(imgPhoto1, url1);
        showPhoto(imgPhoto2, url2);
        return view;
    }

    @OnClick({R.id.img_photo1, R.id.img_photo2})
    protected void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The request code is the slot: 1 or 2.
        startActivityForResult(intent, view.getId() == R.id.img_photo1 ? 1 : 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        // The picked image is copied into the cache, so that it can be read by path.
        File file = new File(getContext().getCacheDir(), "photo" + requestCode + ".jpg");
        try (InputStream in = getContext().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (requestCode == 1) {
            url1 = file.getAbsolutePath();
            showPhoto(imgPhoto1, url1);
        } else {
            url2 = file.getAbsolutePath();
            showPhoto(imgPhoto2, url2);
        }
        ((MainActivity) getActivity()).showHideNextMenu(url1 != null && url2 != null);
    }

    private void showPhoto(ImageView imageView, String url) {
        if (url != null)
            imageView.setImageBitmap(ImageUtility.getInstance().checkExifAndManageRotation(url, 400, 400));
    }
}
