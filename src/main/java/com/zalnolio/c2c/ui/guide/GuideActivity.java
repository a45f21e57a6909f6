/*
 * Runs the first-launch guide when the stored preference says it is still due, and otherwise goes
 * straight on. The guide shows three inflated pages in a ViewPager with a DotsView indicator added
 * to the dots container. A page-change listener keeps the selected dot and the two buttons in step
 * with the current page. Both buttons, like the skipped case, end in toRegister, which clears the
 * preference, opens LoginActivity and finishes this screen.
 */
package com.zalnolio.c2c.ui.guide;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalnolio.c2c.R;
import com.zalnolio.c2c.ui.login.LoginActivity;
import com.zalnolio.c2c.base.BaseActivity;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private ViewPager vpGuide;
    private LinearLayout llDots;
    private ArrayList<View> views;
    private DotsView dotsView;
    private Button btnJump;
    private Button btnExperience;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_guide;
    }

    @Override
    public void init(Intent intent) {
        // Returns before initView, so no views are looked up when the guide is skipped.
        if (!SharedPreferencesUtils.isShowGuide()) {
            toRegister();
            return;
        }
        initView();
    }

    private void initView() {
        vpGuide = (ViewPager)find(R.id.vp_guide_viewpager);
        llDots = (LinearLayout)find(R.id.ll_dots_container);
        // The ids passed with true here are the ones onClick(int) handles.
        btnJump = (Button)find(R.id.btn_jump, true);
        btnExperience = (Button)find(R.id.btn_experience, true);
        vpGuide.setOnPageChangeListener(new PageChange());
        views = initGuideItemView();
        // initGuideItemView always returns three pages, so this check only guards the adapter and
        // dots setup.
        if (views != null && views.size() > 0) {
            GuidePagerAdapter mVpAdapter = new GuidePagerAdapter(views);
            vpGuide.setAdapter(mVpAdapter);
            initDots(views.size());
        }
    }

    private void initDots(int size) {
        dotsView = new DotsView(this);
        dotsView.createDots(size);
        llDots.addView(dotsView);
        // Page 0 is selected by hand because the listener is not told about the page the pager
        // starts on.
        dotsView.setPosition(0);
    }

    private ArrayList<View> initGuideItemView() {
        ArrayList<View> guideViews = new ArrayList<View>();
        View view1 = View.inflate(this, R.layout.layout_guide1, null);
        View view2 = View.inflate(this, R.layout.layout_guide2, null);
        View view3 = View.inflate(this, R.layout.layout_guide3, null);
        guideViews.add(view1);
        guideViews.add(view2);
        guideViews.add(view3);
        return guideViews;
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.btn_jump) {
            toRegister();
        } else if (id == R.id.btn_experience) {
            toRegister();
        }
    }

    private void toRegister() {
        // Clearing the flag first makes later launches skip the guide; finish keeps the back key
        // from returning here.
        SharedPreferencesUtils.setIsShowGuide(false);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key only logs and the guide stays open.
        Logd("guide backpressed");
    }

    class PageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // On the last page, index 2 of 3, the jump button gives way to the experience button;
            // every other page shows the reverse.
            if (position == views.size() - 1) {
                btnJump.setVisibility(View.GONE);
                btnExperience.setVisibility(View.VISIBLE);
            } else {
                btnJump.setVisibility(View.VISIBLE);
                btnExperience.setVisibility(View.GONE);
            }
            dotsView.setPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
