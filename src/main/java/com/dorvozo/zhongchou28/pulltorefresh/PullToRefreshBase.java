package com.dorvozo.zhongchou28.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvozo.zhongchou28.R;

/**
 * Vertical container of a refreshable view T with a pull header above it and a pull-up footer
 * below it. A drag down at the start of T (or up at its end in Mode.BOTH) past the refresh height
 * starts a refresh and calls the listener; onRefreshComplete hides the header or footer again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * PULL_FROM_START: pull-down only. BOTH: pull-down and pull-up.
     */
    public static enum Mode {
        PULL_FROM_START, BOTH
    }

    public static interface OnRefreshListener<V extends View> {
        public void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public static interface OnRefreshListener2<V extends View> {
        public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /** The drag moves the header by half the finger's distance. */
    private static final float FRICTION = 2.0f;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private Mode mMode;
    private int mState = STATE_RESET;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    /** Height of the header/footer while refreshing, and the drag distance that starts a refresh. */
    private final int mRefreshHeight;
    private float mInitialX;
    private float mInitialY;
    private boolean mIsBeingDragged;
    private boolean mPullFromStart;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // The XML value is the Mode ordinal, with 0 (PULL_FROM_START) as default. Reordering Mode
        // changes what existing layouts mean, and a value other than 0 or 1 throws.
        mMode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, 0)];
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, for example 120 px at density 2.0. With FRICTION 2, the finger must
        // travel 240 px to reach it.
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);

        mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...", Gravity.BOTTOM);
        mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...", Gravity.TOP);
        // Must exist before the header is placed, because subclasses may put the header inside it.
        // The overridden addView also forwards into it.
        mRefreshableView = createRefreshableView(context, attrs);

        // Insertion order gives the vertical order: header, content, footer.
        addHeaderLayout(mHeaderLayout);
        // Height 0 with weight 1 gives the content all the space left after the header and footer.
        addViewInternal(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addViewInternal(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates the view that is scrolled and refreshed. Called from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when T shows its first content at the top, so a pull-down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when T shows its last content at the bottom, so a pull-up may start. */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Places the header; by default above the refreshable view. Subclasses may put it inside T.
     */
    protected void addHeaderLayout(LoadingLayout headerLayout) {
        addViewInternal(headerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * Children added from XML go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children inflated from XML land here, not beside the header and footer.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    private void addViewInternal(View child, ViewGroup.LayoutParams params) {
        // Index -1 appends at the end, bypassing the forwarding addView above.
        super.addView(child, -1, params);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Only one listener kind is active at a time; setting one clears the other.
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * Shows the header as refreshing (doScroll: with the header opened) and calls the listener
     * set at that later moment with a pull-down, once. Does nothing while already refreshing.
     */
    public void setRefreshing(boolean doScroll) {
        if (mState == STATE_REFRESHING) {
            return;
        }
        mState = STATE_REFRESHING;
        // A refresh started from code always uses the header and the pull-down callback.
        mPullFromStart = true;
        mHeaderLayout.refreshing();
        mHeaderLayout.setVisibleHeight(doScroll ? mRefreshHeight : 0);
        // Posted rather than called directly, so a listener set right after this call still gets
        // the callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callRefreshListener(true);
            }
        });
    }

    /**
     * Ends a refresh; may be called any number of times.
     */
    public void onRefreshComplete() {
        // Calling it with no refresh or drag in progress has no effect.
        if (mState == STATE_RESET) {
            return;
        }
        // A drag still in progress is dropped too; the next move must pass the touch slop again.
        mIsBeingDragged = false;
        reset();
    }

    private void reset() {
        mState = STATE_RESET;
        mHeaderLayout.setVisibleHeight(0);
        mHeaderLayout.reset();
        mFooterLayout.setVisibleHeight(0);
        mFooterLayout.reset();
    }

    private void callRefreshListener(boolean fromStart) {
        // OnRefreshListener gets both directions through one callback; OnRefreshListener2 tells
        // them apart.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private boolean isReadyForPull() {
        // An end edge only counts in Mode.BOTH.
        return isReadyForPullStart() || (mMode == Mode.BOTH && isReadyForPullEnd());
    }

    /**
     * Starts a drag once the finger has moved vertically past the touch slop from a ready edge.
     */
    private void checkStartDrag(MotionEvent event) {
        // No new drag can start while refreshing, so the open header or footer stays put.
        if (mState == STATE_REFRESHING) {
            return;
        }
        float dx = event.getX() - mInitialX;
        float dy = event.getY() - mInitialY;
        // The move must pass the slop and be more vertical than horizontal. For example, dy 20
        // with dx 30 stays with the child as a sideways swipe.
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && isReadyForPullStart()) {
                mIsBeingDragged = true;
                mPullFromStart = true;
            } else if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
                mIsBeingDragged = true;
                mPullFromStart = false;
            }
            if (mIsBeingDragged) {
                // Restarting from the current point keeps the header from jumping by the slop
                // distance on the first frame.
                mInitialY = event.getY();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // DOWN is never intercepted here. Children see the gesture until checkStartDrag starts a
        // drag.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mInitialX = event.getX();
            mInitialY = event.getY();
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                checkStartDrag(event);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The gesture is only claimed at an edge and outside a refresh. Returning false leaves
            // it to the parent.
            if (mState != STATE_REFRESHING && isReadyForPull()) {
                mInitialX = event.getX();
                mInitialY = event.getY();
                mIsBeingDragged = false;
                return true;
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                checkStartDrag(event);
            }
            if (mIsBeingDragged) {
                // A pull-up is measured upward, so both directions give a positive distance.
                // Moving back past the start gives a negative value, which is clamped to 0.
                float distance = mPullFromStart ? event.getY() - mInitialY : mInitialY - event.getY();
                // Halved by FRICTION, so a 120 px finger move shows 60 px.
                pullTo(Math.max(0, Math.round(distance / FRICTION)));
                return true;
            }
            return false;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                // A cancelled gesture never starts a refresh, even past the threshold.
                if (mState == STATE_RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
                    mState = STATE_REFRESHING;
                    layout.refreshing();
                    // Stays open at the refresh height until onRefreshComplete.
                    layout.setVisibleHeight(mRefreshHeight);
                    // Called synchronously, unlike the posted call in setRefreshing.
                    callRefreshListener(mPullFromStart);
                } else {
                    reset();
                }
                return true;
            }
            return false;
        }
        return false;
    }

    private void pullTo(int height) {
        LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
        layout.setVisibleHeight(height);
        // Reaching exactly mRefreshHeight already arms the refresh.
        if (height >= mRefreshHeight) {
            // The label only changes on a state change, not on every move.
            if (mState != STATE_RELEASE_TO_REFRESH) {
                mState = STATE_RELEASE_TO_REFRESH;
                layout.releaseToRefresh();
            }
        } else if (mState != STATE_PULL_TO_REFRESH) {
            mState = STATE_PULL_TO_REFRESH;
            layout.pullToRefresh();
        }
    }
}
