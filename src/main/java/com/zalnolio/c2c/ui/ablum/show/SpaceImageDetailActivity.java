/*
 * Hosts the image preview screen. It hides the title bar, uses the album layout and adds a
 * SpaceImageDetailFragment to the container. The launching intent's extras are passed on as that
 * fragment's arguments. The back key is handed to that fragment.
 */
package com.zalnolio.c2c.ui.ablum.show;

import android.content.Intent;
import android.view.Window;

import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;

public class SpaceImageDetailActivity extends BaseActivity {


    /**
     * 进入方式，从聊天界面进入，从相册界面进入
     */
    public static int FROM_CHATING = 1, FROM_ALBUM = 2;

    public static final int REQUEST_CODE = 1;//跳转到此页面的请求码
    //请求参数 
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_DATAS = "datas";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_LOCATION_X = "locationX";
    public static final String EXTRA_LOCATION_Y = "locationY";
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_HEIGHT = "height";

    private SpaceImageDetailFragment spaceImageDetailFragment;

    @Override
    public int getLayoutResId() {
        // requestWindowFeature only takes effect before the content view is set, so this relies on
        // getLayoutResId being called ahead of that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.cc_activity_album;
    }

    @Override
    public void init(Intent intent) {
        initView();
    }

    private void initView() {
        spaceImageDetailFragment = new SpaceImageDetailFragment();
        // The fragment reads mode, list, position and origin rectangle from these extras; the
        // EXTRA_ keys declared here match the fragment's own.
        spaceImageDetailFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, spaceImageDetailFragment).commit();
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
        // Delegates to the fragment instead of calling super, so the screen closes through the
        // fragment's finish call.
        spaceImageDetailFragment.onBackPressed();
    }


}
