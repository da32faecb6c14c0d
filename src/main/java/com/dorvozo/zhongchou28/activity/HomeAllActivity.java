/*
 * Shows two fragment pages, ChipingFragment and IncomingFragment, in a ViewPager with a tab strip.
 * Both fragments receive the same "type" argument taken from the launching intent, and the title
 * bar text is chosen from that value.
 */
package com.dorvozo.zhongchou28.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.adapter.BaseFMPagerAdapter;
import com.dorvozo.zhongchou28.fragment.ChipingFragment;
import com.dorvozo.zhongchou28.fragment.IncomingFragment;
import com.dorvozo.zhongchou28.view.PagerSlidingTabStrip;
import com.dorvozo.zhongchou28.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门推荐和最新发布
 */
public class HomeAllActivity extends BaseActivity {
    private PagerSlidingTabStrip tabs;
    private ViewPager vp_project;
    private List<Fragment> fragments;
    private BaseFMPagerAdapter myPagerAdapter;
    private ChipingFragment chipingFragment;
    private IncomingFragment incomingFragment;
    /**
     * Read from the intent together with the layout; initView relies on it for the fragment
     * arguments and the title.
     */
    private String type;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_home_all);
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
        titleBarView.setBackImageVisible(true);
        titleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        vp_project = (ViewPager) findViewById(R.id.vp_my_project);
        // One Bundle is shared by both fragments, so each sees the same "type" value.
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragments = new ArrayList<>();
        chipingFragment = new ChipingFragment();
        chipingFragment.setArguments(bundle);
        incomingFragment = new IncomingFragment();
        incomingFragment.setArguments(bundle);
        fragments.add(chipingFragment);
        fragments.add(incomingFragment);
        // Page order follows the list, so ChipingFragment is page 0 and IncomingFragment is page
        // 1.
        myPagerAdapter = new BaseFMPagerAdapter(getSupportFragmentManager(), fragments);
        vp_project.setAdapter(myPagerAdapter);
        // Bound after setAdapter, because the tab strip builds its tabs from the pager's adapter.
        tabs.setViewPager(vp_project);
        // Expects the intent to carry "type"; only "hot" and "latest" set a title, and any other
        // value leaves the title text untouched.
        if (type.equals("hot")) {
            titleBarView.setCenterTitleText("热门推荐");
        } else if (type.equals("latest")) {
            titleBarView.setCenterTitleText("最新发布");
        }
    }

}
