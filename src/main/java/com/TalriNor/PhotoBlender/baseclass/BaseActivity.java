package com.TalriNor.PhotoBlender.baseclass;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.TalriNor.PhotoBlender.R;

/**
 * Base of the app's activities: swaps the fragments shown in R.id.container.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the fragment named fragmentName, created with args, under the tag fragmentName, so
     * that it can be found again by its class name. Back returns to what backStackName names.
     */
    public void replaceFragment(String fragmentName, String backStackName, Bundle args) {
        Fragment fragment = Fragment.instantiate(this, fragmentName, args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, fragmentName)
                .addToBackStack(backStackName)
                .commit();
    }
}
