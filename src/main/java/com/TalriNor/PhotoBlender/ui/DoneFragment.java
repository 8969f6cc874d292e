package com.TalriNor.PhotoBlender.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.TalriNor.PhotoBlender.R;
import com.TalriNor.PhotoBlender.utility.ImageUtility;

/**
 * Shows the saved picture, read from the "url" argument, and its path.
 */
public class DoneFragment extends Fragment {
    @BindView(R.id.img_done)
    ImageView imgDone;
    @BindView(R.id.txt_path)
    TextView txtPath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_done, container, false);
        ButterKnife.bind(this, view);
        ((MainActivity) getActivity()).showHideNextMenu(false);
        ((MainActivity) getActivity()).showHideSaveMenu(false);
        ((MainActivity) getActivity()).showHideLayerMenu(false);
        ((MainActivity) getActivity()).showHideUndoMenu(false);

        String url = getArguments().getString("url");
        imgDone.setImageBitmap(ImageUtility.getInstance().checkExifAndManageRotation(url, 800, 800));
        txtPath.setText(url);
        return view;
    }
}
