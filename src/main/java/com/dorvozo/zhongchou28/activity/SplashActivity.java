/*
 * Runs a three-page swipeable intro with dot indicators and ends in a button that opens the main
 * screen. onCreate inflates the pages into the views list, which SplashPagerAdapter serves to the
 * pager. SplashPageChangeListener moves the highlighted dot and starts the third page's animations
 * each time that page is selected. The up/down animation pairs loop because each one's end
 * listener starts its partner. onDestroy clears the animations and stops the frame animation.
 */
package com.dorvozo.zhongchou28.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

	private ViewPager viewPager;
	private ImageView iv_earth, iv_fire, iv_dream, iv_cloud,iv_left_cloud;
	private TextView tv_main;
	/**
	 * The three inflated pages; the list index is the pager position, and the adapter reads views
	 * by that index.
	 */
	private List<View> views;
	/**
	 * Indicator views in page order, so dots.get(position) is the dot for that page.
	 */
	private List<View> dots;
	private View view1, view2, view3;
	private Animation earthAnim, fireAnim, dreamAnimUp, dreamAnimDown,
			cloudAnimUp, cloudAnimDown;
	private AnimationDrawable fireAnimationDrawable;
	private int currentItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		views = new ArrayList<View>();

		LayoutInflater lf = getLayoutInflater().from(this);

		// Inflated with no parent because SplashPagerAdapter attaches each page to the pager
		// later, in instantiateItem.
		view1 = lf.inflate(R.layout.splash_item01, null);
		view2 = lf.inflate(R.layout.splash_item02, null);
		view3 = lf.inflate(R.layout.splash_item03, null);

		views.add(view1);
		views.add(view2);
		views.add(view3);

		dots = new ArrayList<View>();
		// The dots come from the activity layout, not from the pages, so they stay in place while
		// the pages slide.
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		
		viewPager = (ViewPager) findViewById(R.id.sp_vp);
		viewPager.setAdapter(new SplashPagerAdapter());
		viewPager.setOnPageChangeListener(new SplashPageChangeListener());

		// The animated images all live inside the third page, so they are looked up in view3
		// rather than in the activity layout.
		iv_earth = (ImageView) view3.findViewById(R.id.iv_earth);
		iv_fire = (ImageView) view3.findViewById(R.id.iv_fire);
		// The frame animation is set as the background and started right away, before the third
		// page is shown; clearAnim stops it in onDestroy.
		iv_fire.setBackgroundResource(R.drawable.fire_frame_anim);
		fireAnimationDrawable = (AnimationDrawable) iv_fire.getBackground();
		fireAnimationDrawable.start();
		iv_dream = (ImageView) view3.findViewById(R.id.iv_dream);
		iv_cloud = (ImageView) view3.findViewById(R.id.iv_cloud);
		iv_left_cloud = (ImageView) view3.findViewById(R.id.iv_left_cloud);
		// Must run before the listeners below are attached, because those listeners go on the
		// Animation objects that initAnim creates.
		initAnim();
		

		// The up and down listeners start each other: up ends, then down starts; down ends, then
		// up starts again. The dream image keeps bobbing until its animation is cleared.
		dreamAnimUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_dream.startAnimation(dreamAnimDown);
			}
		});

		dreamAnimDown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_dream.startAnimation(dreamAnimUp);
			}
		});

		// Both cloud images share one Animation instance, so they move in step, and a single end
		// callback restarts both of them.
		cloudAnimUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_cloud.startAnimation(cloudAnimDown);
				iv_left_cloud.startAnimation(cloudAnimDown);
			}
		});

		cloudAnimDown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				iv_cloud.startAnimation(cloudAnimUp);
				iv_left_cloud.startAnimation(cloudAnimUp);
			}
		});

		tv_main = (TextView) view3.findViewById(R.id.tv_main);
		tv_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The splash is finished so that Back does not return to it; the transition
				// override follows startActivity and finish so it applies to this switch.
				Intent intent = new Intent(SplashActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				// The flag is written only when the user leaves through this button; closing the
				// splash any other way leaves it as it was.
				SharePreferenceUtil.setParam(SplashActivity.this, "isFirstRun", false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearAnim();
	}

	/**
	 * Loads all six animations from resources and gives them one shared LinearInterpolator, so
	 * each moves at constant speed.
	 */
	private void initAnim() {
		LinearInterpolator li = new LinearInterpolator();
		earthAnim = AnimationUtils.loadAnimation(this,
				R.anim.earth_rotate_anim);
		earthAnim.setInterpolator(li);

		fireAnim = AnimationUtils.loadAnimation(this, R.anim.fire_rotate_anim);
		fireAnim.setInterpolator(li);

		dreamAnimUp = AnimationUtils.loadAnimation(this,
				R.anim.dream_trans_anim_up);
		dreamAnimUp.setInterpolator(li);

		dreamAnimDown = AnimationUtils.loadAnimation(this,
				R.anim.dream_trans_anim_down);
		dreamAnimDown.setInterpolator(li);

		cloudAnimUp = AnimationUtils.loadAnimation(this,
				R.anim.cloud_trans_anim_up);
		cloudAnimUp.setInterpolator(li);

		cloudAnimDown = AnimationUtils.loadAnimation(this,
				R.anim.cloud_trans_anim_down);
		cloudAnimDown.setInterpolator(li);

	}

	/**
	 * Each clearAnimation call is guarded by a null check on the matching Animation, so it only
	 * runs for animations that initAnim created.
	 */
	private void clearAnim() {
		if (earthAnim != null) {
			iv_earth.clearAnimation();
		}
		if (fireAnim != null) {
			iv_fire.clearAnimation();
		}
		if (dreamAnimUp != null && dreamAnimDown != null) {
			iv_dream.clearAnimation();
		}
		if (cloudAnimUp != null && cloudAnimDown != null) {
			iv_cloud.clearAnimation();
			iv_left_cloud.clearAnimation();
		}
		if (fireAnimationDrawable != null) {
			fireAnimationDrawable.stop();
		}
	}

	/**
	 * Serves the prebuilt pages from views. Each page object is its own key, so isViewFromObject
	 * is an identity check.
	 */
	private class SplashPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private class SplashPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Starts at 0 to match the pager's first page, so the first selection turns off dot 0.
		 */
		private int oldPosition = 0;
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;

			// Example: moving from page 0 to page 1 resets dot 0 to normal, focuses dot 1, then
			// sets oldPosition to 1.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);

			oldPosition = position;
			
			// Position 2 is the last page. Its animations restart every time it is selected,
			// including when the user swipes back to it.
			if (position == 2) {
				iv_earth.startAnimation(earthAnim);
				iv_fire.startAnimation(fireAnim);
				iv_dream.startAnimation(dreamAnimUp);
				iv_cloud.startAnimation(cloudAnimUp);
				iv_left_cloud.startAnimation(cloudAnimUp);
			} 
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
