package com.TalriNor.PhotoBlender.ui;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.TalriNor.PhotoBlender.R;
import com.TalriNor.PhotoBlender.baseclass.BaseActivity;

/**
 * The launcher activity. It opens on SelectPhotoFragment and holds the options menu that the
 * fragments show and hide.
 */
public class MainActivity extends BaseActivity {

    Menu menu;
    /**
     * Visibility asked for each menu item, kept for when the menu is created.
     */
    private SparseBooleanArray menuVisibility = new SparseBooleanArray();
    private int layerMenuTitle = R.string.both;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SelectPhotoFragment(), SelectPhotoFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Shows the stand-in for the ad banner; no ad service is built in.
     */
    public void showAdView() {
        findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        for (int i = 0; i < menuVisibility.size(); i++) {
            menu.findItem(menuVisibility.keyAt(i)).setVisible(menuVisibility.valueAt(i));
        }
        setLayerMenuTitle(layerMenuTitle);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PhotoFragment photoFragment = (PhotoFragment) getSupportFragmentManager()
                .findFragmentByTag(PhotoFragment.class.getName());
        switch (item.getItemId()) {
            case R.id.action_next:
                SelectPhotoFragment selectPhotoFragment = (SelectPhotoFragment) getSupportFragmentManager()
                        .findFragmentByTag(SelectPhotoFragment.class.getName());
                Bundle bundle = new Bundle();
                bundle.putString("url1", selectPhotoFragment.url1);
                bundle.putString("url2", selectPhotoFragment.url2);
                replaceFragment(PhotoFragment.class.getName(), SelectPhotoFragment.class.getName(), bundle);
                return true;
            case R.id.action_save:
                photoFragment.actionSave();
                return true;
            case R.id.action_share:
                photoFragment.actionShare();
                return true;
            case R.id.action_layer1:
                photoFragment.actionImageSelect(0);
                return true;
            case R.id.action_layer2:
                photoFragment.actionImageSelect(1);
                return true;
            case R.id.action_both:
                photoFragment.actionImageSelect(2);
                return true;
            case R.id.action_undo:
                photoFragment.undo();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showHideNextMenu(boolean show) {
        showHideMenu(R.id.action_next, show);
    }

    /**
     * Save and Share show together.
     */
    public void showHideSaveMenu(boolean show) {
        showHideMenu(R.id.action_save, show);
        showHideMenu(R.id.action_share, show);
    }

    public void showHideLayerMenu(boolean show) {
        showHideMenu(R.id.action_layer, show);
    }

    public void showHideUndoMenu(boolean show) {
        showHideMenu(R.id.action_undo, show);
    }

    public void setLayerMenuTitle(int title) {
        layerMenuTitle = title;
        if (menu != null)
            menu.findItem(R.id.action_layer).setTitle(title);
    }

    private void showHideMenu(int id, boolean show) {
        menuVisibility.put(id, show);
        if (menu != null)
            menu.findItem(id).setVisible(show);
    }
}
