/*
 * Hosts an AlbumFragment, which receives the launching intent's extras as its arguments and
 * handles back presses in place of the activity. REQUEST_CODE is shared with the fragment for its
 * preview round trip.
 */
package com.zalnolio.c2c.ui.ablum.display;

import android.content.Intent;
import android.view.Window;

import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;

public class AlbumActivity extends BaseActivity {
    public static final int REQUEST_CODE = 1;
    private AlbumFragment albumFragment;

    @Override
    public int getLayoutResId() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.cc_activity_album;
    }

    @Override
    public void init(Intent intent) {
        albumFragment = new AlbumFragment();
        albumFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, albumFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Super is not called here, because the fragment's handler finishes the activity itself.
        albumFragment.onBackPressed();
    }
}
