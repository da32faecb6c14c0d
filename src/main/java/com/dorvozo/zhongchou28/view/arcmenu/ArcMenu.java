/*
 * Drives an expandable arc menu: a control button toggles an ArcLayout of item views, rotates a
 * hint icon, and shows a translucent backdrop that collapses the menu when tapped. A tap opens the
 * menu only after isRelease confirms that the user is logged in, has a phone number and is
 * real-name verified, and only if the device is online; otherwise it reports to the login callback
 * or shows a dialog. Items added through addItem get a wrapped listener that plays exit
 * animations, rotates the hint back and calls the caller's listener, then resets all items once
 * the clicked item's animation ends.
 */
package com.dorvozo.zhongchou28.view.arcmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.util.DialogUitl;
import com.dorvozo.zhongchou28.util.PhoneUtil;

public class ArcMenu extends RelativeLayout {

	public ImageView mHintView;
	public ArcLayout mArcLayout;
	public FrameLayout fl_bg;
	/**
	 * Optional; notified with false when the control is tapped without a logged-in, active user.
	 */
	private ISLoginCallBack isLoginCallBack;

	public ISLoginCallBack getIsLoginCallBack() {
		return isLoginCallBack;
	}

	public void setIsLoginCallBack(ISLoginCallBack isLoginCallBack) {
		this.isLoginCallBack = isLoginCallBack;
	}

	public ArcMenu(Context context) {
		super(context);
		init(context);
	}

	public ArcMenu(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		// Attributes are applied after init because they configure the ArcLayout that init looks
		// up.
		applyAttrs(attrs);
	}

	private void init(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.arc_menu, this);
		fl_bg = (FrameLayout) findViewById(R.id.fl_bg);
		mArcLayout = (ArcLayout) findViewById(R.id.item_layout);

		final ViewGroup controlLayout = (ViewGroup) findViewById(R.id.control_layout);
		controlLayout.setClickable(true);
		controlLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN counts, and the checks run in order, so a failed account check
				// stops before the network is checked.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isRelease(context)) {
						if (PhoneUtil.isNetworkConnected(context)) {
							// The animation is built from the state before switchState, so a
							// collapsed menu rotates the hint from 0 to 45 degrees and an expanded
							// one rotates it back from 45 to 0.
							mHintView.startAnimation(createHintSwitchAnimation(mArcLayout.isExpanded()));
							mArcLayout.switchState(true);

							// After 100 ms the backdrop is matched to the state the layout
							// reports: when expanded, it shows a tappable translucent backdrop;
							// otherwise it is cleared and stops taking clicks.
							postDelayed(new Runnable() {
								@Override
								public void run() {
									if (mArcLayout.isExpanded()) {
										fl_bg.setClickable(true);
										fl_bg.setBackgroundColor(getResources()
												.getColor(R.color.color_translucent));
										fl_bg.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// Tapping the backdrop collapses the menu and
												// rotates the hint from 45 back to 0 degrees.
												fl_bg.setClickable(false);
												mArcLayout.switchState(true);
												mHintView.startAnimation(createHintSwitchAnimation(true));
												fl_bg.setBackgroundColor(getResources().getColor(R.color.translate_color));
											}
										});
									} else {
										fl_bg.setClickable(false);
										fl_bg.setBackgroundColor(getResources().getColor(R.color.translate_color));
									}

								}
							}, 100L);
						}
					}
				}
				// Returning false leaves the event to the control layout's own handling, which
				// consumes it because the layout is clickable.
				return false;
			}
		});
		// Assigned after the listener is set; the listener reads it only when a touch arrives,
		// which happens after construction.
		mHintView = (ImageView) findViewById(R.id.control_hint);
	}

	private void applyAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray attr = getContext().obtainStyledAttributes(attrs,
					R.styleable.ArcLayout, 0, 0);
			// Defaults span 270 to 360.
			float fromDegrees = attr.getFloat(R.styleable.ArcLayout_fromDegrees, 270.0f);
			float toDegrees = attr.getFloat(R.styleable.ArcLayout_toDegrees, 360.0f);
			mArcLayout.setArc(fromDegrees, toDegrees);
			// The child size falls back to the layout's current value when the attribute is
			// absent.
			int defaultChildSize = mArcLayout.getChildSize();
			int newChildSize = attr
					.getDimensionPixelSize(R.styleable.ArcLayout_childSize, defaultChildSize);
			mArcLayout.setChildSize(newChildSize);
			// recycle returns the TypedArray for reuse; it must not be read afterwards.
			attr.recycle();
		}
	}

	public void addItem(View item, OnClickListener l) {
		mArcLayout.addView(item);
		// The caller's listener is wrapped, so a click also animates and collapses the menu; l may
		// be null.
		item.setOnClickListener(getItemClickListener(l));
	}

	private OnClickListener getItemClickListener(final OnClickListener l) {
		return new OnClickListener() {

			@Override
			public void onClick(View viewClicked) {
				// The clicked item scales up to twice its size and fades over 400 ms, while every
				// other item shrinks to nothing and fades over 300 ms.
				Animation anim = bindItemAnimation(viewClicked, true, 400);

				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// Posting defers the reset until after the animation callback returns;
						// only the clicked item's animation, the longest one, triggers it.
						postDelayed(new Runnable() {

							@Override
							public void run() {
								itemDidDisappear();
							}

						}, 0);
					}
				});

				int itemCount = mArcLayout.getChildCount();
				for (int i = 0; i < itemCount; i++) {
					View item = mArcLayout.getChildAt(i);
					if (viewClicked != item) {
						bindItemAnimation(item, false, 300);
					}
				}

				mArcLayout.invalidate();
				mHintView.startAnimation(createHintSwitchAnimation(true));

				// The caller's listener runs right away, not after the animations finish.
				if (l != null) {
					l.onClick(viewClicked);
				}
			}
		};
	}

	private Animation bindItemAnimation(final View child,
			final boolean isClicked, final long duration) {
		Animation itemAnimation = createItemDisappearAnimation(duration,
				isClicked);
		child.setAnimation(itemAnimation);
		return itemAnimation;
	}

	/**
	 * Clearing the animations is needed because fillAfter would keep the items scaled and
	 * transparent; after that, the layout state is switched and the backdrop is cleared.
	 */
	public void itemDidDisappear() {
		int itemCount = mArcLayout.getChildCount();
		for (int i = 0; i < itemCount; i++) {
			View item = mArcLayout.getChildAt(i);
			item.clearAnimation();
		}
		mArcLayout.switchState(false);
		fl_bg.setClickable(false);
		fl_bg.setBackgroundColor(getResources().getColor(
				R.color.translate_color));
	}

	private static Animation createItemDisappearAnimation(final long duration,
			final boolean isClicked) {
		AnimationSet animationSet = new AnimationSet(true);

		// Scales about the view's center: up to 2x for the clicked item, down to 0 for the rest.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,
				isClicked ? 2.0f : 0.0f, 1.0f, isClicked ? 2.0f : 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		
		animationSet.setDuration(duration);
		animationSet.setInterpolator(new DecelerateInterpolator());
		// fillAfter holds the end frame until itemDidDisappear clears it.
		animationSet.setFillAfter(true);

		return animationSet;
	}

	private Animation createHintSwitchAnimation(final boolean isExpanded) {
		// true rotates from 45 to 0 degrees and false from 0 to 45, over 100 ms, holding the final
		// angle.
		int degree = 45;
		Animation animation = new RotateAnimation(isExpanded ? degree : 0,
				isExpanded ? 0 : degree, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setStartOffset(0);
		animation.setDuration(100);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	private boolean isRelease(Context context) {

		boolean isYes = true;

		// A null user, or a user whose status is false, counts as not logged in and is reported
		// through the callback.
		if (ZCApplication.getInstance().getCurrentUser() == null|| (ZCApplication.getInstance().getCurrentUser() != null
				&& !ZCApplication.getInstance().getCurrentUser().isStatus())) {
			isYes = false;
			if (isLoginCallBack != null) {
				isLoginCallBack.isLogin(false);
			}
		} else {
			// Next, an empty telephone shows the phone-binding dialog, and real-name verification
			// is checked only when a phone is present; each failing step returns false after
			// showing one dialog.
			if (ZCApplication.getInstance().getCurrentUser().getTelephone().equals("")) {
				isYes = false;
				DialogUitl.showBindingPhoneDialog(context);
			}else{
				if(!ZCApplication.getInstance().getCurrentUser().isRealNameVerifyStatus()){
					isYes = false;
					DialogUitl.showAuthNameDialog(context);
				}
			}
		}
		return isYes;
	}

	/**
	 * 是否发起登陆回调接口
	 */
	public interface ISLoginCallBack {
		/**
		 * This class calls it only with false.
		 */
		public void isLogin(boolean isLogin);
	}

}
