/*
 * Hosts two fragment pages, dream and income, in a ViewPager driven by a tab strip. The "type"
 * intent extra picks the opening page and title, and the tab strip's selection callback keeps the
 * title in step when the user switches pages.
 */
package com.dorvozo.zhongchou28.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.adapter.BaseFMPagerAdapter;
import com.dorvozo.zhongchou28.fragment.DreamFragment;
import com.dorvozo.zhongchou28.fragment.IncomeFragment;
import com.dorvozo.zhongchou28.view.PagerSlidingTabStrip;
import com.dorvozo.zhongchou28.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:梦想/收益分页显示<br>
 */
public class DICActivity extends BaseActivity implements PagerSlidingTabStrip.OnCurrentSelected {
    
    private PagerSlidingTabStrip tabs;
    private ViewPager vp_project;
    private BaseFMPagerAdapter myPagerAdapter;
    private List<Fragment> fragments;
    private DreamFragment dreamFragment;
    private IncomeFragment incomeFragment;
    private TitleBarView titleBarView;
    private String type;
    
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_dic);
        // type is read here and used by initView: "dream" opens page 0 and "income" opens page 1;
        // any other value sets no title and leaves the pager's default page.
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_view);
        titleBarView.setBackImageVisible(true);
        titleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setOnCurrentSelected(this);
        vp_project = (ViewPager) findViewById(R.id.vp_my_project);
        fragments = new ArrayList<Fragment>();
        dreamFragment = new DreamFragment();
        incomeFragment = new IncomeFragment();
        // The order of this list sets the page indexes (0 dream, 1 income), and onCurrentSelected
        // relies on that order.
        fragments.add(dreamFragment);
        fragments.add(incomeFragment);
        myPagerAdapter = new BaseFMPagerAdapter(getSupportFragmentManager(), fragments);
        vp_project.setAdapter(myPagerAdapter);
        // The tab strip is bound only after the pager has its adapter.
        tabs.setViewPager(vp_project);
        if(type.equals("dream")) {
            titleBarView.setCenterTitleText(getString(R.string.string_dream));
            vp_project.setCurrentItem(0);
        }else if(type.equals("income")) {
            titleBarView.setCenterTitleText(getString(R.string.string_income));
            vp_project.setCurrentItem(1);
        }
    }
    
    @Override
    public void onCurrentSelected(int currentIndex) {
        // Indexes other than 0 and 1 leave the title unchanged.
        if(currentIndex == 0) {
            titleBarView.setCenterTitleText(getString(R.string.string_dream));
        }else if(currentIndex == 1) {
            titleBarView.setCenterTitleText(getString(R.string.string_income));
        }
    }
}
