/*
 * Shows the user's projects as three swipeable pages (invest, attention and publish fragments)
 * under a tab strip, with a title bar whose back button also closes an open
 * ProjectReleaseActivity. loadViewLayout reads the optional release extra, and initView builds the
 * pager and uses that extra to jump straight to the publish page.
 */
package com.dorvozo.zhongchou28.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.adapter.BaseFMPagerAdapter;
import com.dorvozo.zhongchou28.fragment.MyAttentionFragment;
import com.dorvozo.zhongchou28.fragment.MyInvestFragment;
import com.dorvozo.zhongchou28.fragment.MyPublishFragment;
import com.dorvozo.zhongchou28.util.AppManager;
import com.dorvozo.zhongchou28.view.PagerSlidingTabStrip;
import com.dorvozo.zhongchou28.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 我的项目Activity
 */
public class ProjectActivity extends BaseActivity {
    private ViewPager vp_project;
    private PagerSlidingTabStrip tabs;
    private List<Fragment> fragments;
    private MyInvestFragment myInvestFragment;
    private MyAttentionFragment myAttentionFragment;
    private MyPublishFragment myPublishFragment;
    private BaseFMPagerAdapter myPagerAdapter;
    /**
     * Only checked for null: any value passed, even an empty string, opens the third page.
     */
    private String release;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_my_project);
        release = getIntent().getStringExtra("release");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
        titleBarView.setBackImageVisible(true); // 设置返回图标显示
        titleBarView.setCenterTitleText(getString(R.string.string_my_project)); // 设置标题文字
        titleBarView.setOnBackClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the release screen from the activity stack before finishing, so
                        // going back from here does not land on it.
                        if (AppManager.getActivityManager(ProjectActivity.this).hasActivity(ProjectReleaseActivity.class.getName())) {
                            AppManager.getActivityManager(ProjectActivity.this).killActivity(ProjectReleaseActivity.class);
                        }
                        finishActivity();
                    }
                }
        ); // 设置返回单击事件

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        vp_project = (ViewPager) findViewById(R.id.vp_my_project);
        fragments = new ArrayList<>();
        myInvestFragment = new MyInvestFragment();
        myAttentionFragment = new MyAttentionFragment();
        myPublishFragment = new MyPublishFragment();
        // Insertion order fixes the page positions: 0 invest, 1 attention, 2 publish; the
        // setCurrentItem(2) below relies on this order.
        fragments.add(myInvestFragment);
        fragments.add(myAttentionFragment);
        fragments.add(myPublishFragment);
        myPagerAdapter = new BaseFMPagerAdapter(getSupportFragmentManager(), fragments);
        vp_project.setAdapter(myPagerAdapter);
        // Bound after setAdapter so the pager already holds its pages when the strip is attached.
        tabs.setViewPager(vp_project);
        if (release != null) {
            vp_project.setCurrentItem(2);
        }
    }
}
