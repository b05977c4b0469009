/*
 * A horizontal pager that shows adapter items as full-width pages and keeps only the current page
 * and its neighbours as children. Touch drags scroll the view directly. On release, the fling
 * velocity or a drag past half a page picks the target page, a Scroller animates there, and
 * computeScroll applies each step. A page change shifts mNextX and requests layout, where layout()
 * may drop a far child into a recycle queue, adds missing neighbours from the adapter, and places
 * each child at its page's x offset. Listeners hear of taps, of each settled page at once, and of
 * page changes after a 300 ms quiet period.
 */
package com.naver.sally.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalSlidingView extends ViewGroup {
    /**
     * Used both as the unit passed to computeCurrentVelocity, so velocity is in pixels per second,
     * and as the fling speed a release must exceed to change page.
     */
    private static final int SNAP_VELOCITY = 1000;
    private static final int TOUCH_STATE_SCROLLING = 0;
    private static final int TOUCH_STATE_NORMAL = 1;

    private VelocityTracker mVelocityTracker = null;
    /**
     * Horizontal distance in pixels a move must exceed before onInterceptTouchEvent takes the
     * gesture from the children.
     */
    private int mTouchSlop = 20;
    private Scroller mScroller = null;

    private PointF mLastPoint = null;
    private int mCurTouchState;
    private int mCurPage = 0;

    /**
     * Adapter positions bounding the children: mLeftViewIndex is the next page to add on the left,
     * mRightViewIndex the next on the right. The starting values -1 and 0 make the first layout
     * add pages 0 and 1.
     */
    private int mLeftViewIndex = -1;
    private int mRightViewIndex = 0;

    protected int mWidth = 0;
    /**
     * Logical offsets compared in layout(): a page change moves mNextX by one width, and its
     * difference from mCurrentX tells layout() which way the window shifted.
     */
    protected int mCurrentX;
    protected int mNextX;

    private SlidingBottomViewListener mListener;

    public static interface SlidingBottomViewListener {
        public void onScrollPage(int currentPage);

        public void onPageClick(int currentPage);

        public void onPageChange(int currentPage, boolean next);

    }


    public HorizontalSlidingView(Context context) {
        super(context);
        init();
    }

    public HorizontalSlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalSlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public boolean isScrolling() {
        return !mScroller.isFinished();
    }

    private void init() {
        mScroller = new Scroller(getContext());
        mLastPoint = new PointF();
        mGesture = new GestureDetector(getContext(), mOnGesture);
    }

    public void setOnSlidingBottomViewListener(SlidingBottomViewListener listener) {
        mListener = listener;
    }

    /**
     * Drops all children and the recycle queue and resets the window, so the next layout rebuilds
     * pages 0 and 1 from the adapter at scroll position 0.
     */
    public void initView() {
        removeAllViewsInLayout();
        mRemovedViewQueue.clear();

        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        setCurrentPage(0);
        scrollTo(0, 0);
        requestLayout();
    }

    public int getPageCount() {
        return getChildCount();
    }

    /**
     * The index counts children, not adapter positions; once the window has moved past page 1,
     * child 0 is no longer page 0.
     */
    public View getPageView(int num) {
        return (num < getChildCount()) ? getChildAt(num) : null;
    }


    private GestureDetector mGesture;
    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            if (mListener != null) {
                mListener.onPageClick(mCurPage);
            }
            return true;
        }
    };

    protected int mChangePage = 0;

    /**
     * Also sets mChangePage, so a page chosen in code is not later reported through onPageChange.
     */
    public void setCurrentPage(int page) {
        mCurPage = page;
        mChangePage = page;
    }

    public int getCurrentPage() {
        return mCurPage;
    }

    /**
     * When set, removeNonVisibleItems counts one extra child once the adapter's last page has been
     * added.
     */
    private boolean isMoreView = false;

    public void showMoreView(boolean show) {
        isMoreView = show;
    }

    /**
     * Jumps without animation: a zero-duration scroll to page times width, then all children are
     * discarded without queuing and the indices are set so fillList adds page - 1, page and page +
     * 1. Example: page 5 gives left 4 and right 5, so the next layout adds 4 in front, then 5 and
     * 6.
     */
    public void goToPage(int page) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

        setCurrentPage(page);
        int dx = getViewWidth() * mCurPage - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, 0);

        removeAllViewsInLayout();

        mLeftViewIndex = page - 1;
        mRightViewIndex = page;

        requestLayout();
    }

    /**
     * Stores the width for getViewWidth and re-snaps, since page offsets are multiples of the
     * width.
     */
    public void onSizeChanged(int w, int h) {
        mWidth = w;
        postGoToCurPage();
    }

    /**
     * Falls back to the stored width and then the screen width, so offsets can be computed before
     * the first layout.
     */
    public int getViewWidth() {
        if (getWidth() > 0)
            return getWidth();
        else if (mWidth > 0)
            return mWidth;
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        requestLayout();
        postGoToCurPage();
    }

    protected Runnable mPageRunnable;

    /**
     * Re-snaps to the current page on the next frame.
     */
    public void postGoToCurPage() {
        if (mPageRunnable == null) {
            mPageRunnable = new Runnable() {

                @Override
                public void run() {
                    goToPage(mCurPage);
                }
            };
        }

        // Removing before posting collapses repeated calls into a single goToPage.
        removeCallbacks(mPageRunnable);
        post(mPageRunnable);

    }

    /**
     * Scrolls a third of a page forward at once and, after 100 ms, animates back over three
     * milliseconds per pixel. For a 1080-pixel width that is 360 pixels back over 1080 ms.
     */
    public void hintAnimation() {
        final int dx = getViewWidth() / 3;
        scrollBy(dx, 0);
        invalidate();

        postDelayed(new Runnable() {

            @Override
            public void run() {
                mScroller.startScroll(getScrollX(), 0, -dx, 0, Math.abs(dx) * 3);
                invalidate();
            }

        }, 100);
    }

    /**
     * Position 0 puts the child in front and -1 at the end; the child is measured to exactly one
     * page width and this view's height.
     */
    private void addAndMeasureChild(View child, int viewPos) {
        if (child != null) {
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }

            addViewInLayout(child, viewPos, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(getViewWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        }
    }

    private boolean updateMeasure = false;

    /**
     * Marks every child for re-measuring on the next onMeasure, for size changes that add no
     * children.
     */
    public void updateMeasure() {
        updateMeasure = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Children added through addAndMeasureChild are already measured, so the rest are
        // re-measured only on request.
        if (updateMeasure) {
            for (int i = 0, size = getChildCount(); i < size; ++i) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(getViewWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));

            }
            updateMeasure = false;
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layout();
    }

    protected Handler mHandler;
    protected Runnable mLayoutRunnable;

    /**
     * Order matters: a child removed first can be reused by fillList from the queue, and
     * positionItems must run once the set of children is final. mCurrentX then catches up, so
     * later layouts see a dx of zero until the next page change.
     */
    private void layout() {
        if (mAdapter != null) {
            // Negative after a move to a later page, positive after a move to an earlier one.
            int dx = mCurrentX - mNextX;

            removeNonVisibleItems(dx);
            fillList(dx);
            positionItems(dx);

            mCurrentX = mNextX;
            invalidate();
        }

    }

    private void postLayout() {
        if (mHandler == null)
            mHandler = new Handler();

        if (mLayoutRunnable == null) {
            mLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            };
        }

        mHandler.removeCallbacks(mLayoutRunnable);
        mHandler.post(mLayoutRunnable);
    }

    private Queue<View> mRemovedViewQueue = new LinkedList<View>();
    protected ListAdapter mAdapter;

    /**
     * The two clamps bring the indices back toward the current page when they lag behind it. At
     * most one page, mCurPage - 1, is then added on the left, and pages are added on the right up
     * to mCurPage + 1 or the adapter's end. Example: after initView on page 0, the left step adds
     * nothing and the loop adds pages 0 and 1, leaving mRightViewIndex at 2.
     */
    private void fillList(final int dx) {
        if (mRightViewIndex < mCurPage) {
            mRightViewIndex = mCurPage;
        }

        if (mLeftViewIndex < mCurPage - 2) {
            mLeftViewIndex = mCurPage - 1;
        }

        if (mCurPage - 1 == mLeftViewIndex && mLeftViewIndex >= 0) {
            // A view polled from the queue is offered to the adapter for reuse; poll gives null
            // when the queue is empty.
            View item = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);

            addAndMeasureChild(item, 0);
            mLeftViewIndex--;
        }

        while (mRightViewIndex <= mCurPage + 1 && mRightViewIndex < mAdapter.getCount()) {
            View item = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);

            addAndMeasureChild(item, -1);
            mRightViewIndex++;
        }

    }

    /**
     * Removes at most one child per pass: the leftmost when moving forward, the rightmost when
     * moving back, and queues it for reuse. Nothing is removed on pages 0 and 1, or when the child
     * count equals mCurPage + 3 plus the more-view count. Example: moving from page 1 to 2 with
     * children 0, 1, 2 removes page 0 and raises mLeftViewIndex to 0; fillList then adds page 3.
     */
    private void removeNonVisibleItems(int dx) {
        int curCount = isMoreView && (mAdapter.getCount() == mRightViewIndex) ? 1 : 0;
        if (dx == 0 || mCurPage < 2 || mCurPage + 3 + curCount == getChildCount() || getChildCount() < 1) {
            // skip
        } else if (dx < 0) {
            View child = getChildAt(0);
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
        } else {
            View child = getChildAt(getChildCount() - 1);
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
        }
    }

    /**
     * The first child is taken to be page mCurPage - 1, or page 0 on the first page, and the rest
     * follow edge to edge at their measured widths. Example: on page 2 with width 1000, the
     * children sit at 1000, 2000 and 3000, so the current page matches scroll x 2000.
     */
    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            int left = mCurPage * getViewWidth();
            if (mCurPage > 0)
                left -= getViewWidth();

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    private boolean fDragEnable = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);

        // The detector always receives the event first, so taps are detected even while dragging
        // is disabled.
        boolean rst = mGesture.onTouchEvent(event);

        // With dragging disabled the method still returns true, so the view keeps the gesture
        // without scrolling.
        if (fDragEnable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!mScroller.isFinished())
                        mScroller.abortAnimation();

                    mLastPoint.set(event.getX(), event.getY());

                    // A new touch postpones a pending onPageChange until the next release.
                    if (mHandler != null && mChangePageRunnable != null) {
                        mHandler.removeCallbacks(mChangePageRunnable);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Snapping runs only when the gesture detector did not consume the release.
                    if (!rst) {
                        int dx = 0;
                        boolean next = true;
                        mVelocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
                        int velocityX = (int) mVelocityTracker.getXVelocity();
                        // Signed distance from the current page's resting position. Example: width
                        // 1000, page 2 and scroll x 2600 give a gap of 600, above 500, so the next
                        // page is 3 if the adapter has more than 3 items.
                        int gap = getScrollX() - mCurPage * getViewWidth();

                        int nextPage = mCurPage;
                        // A positive velocity means the finger moved right, which leads to the
                        // previous page. Page 0 and the last page keep their own page in that
                        // direction.
                        if ((velocityX > SNAP_VELOCITY || gap < -getViewWidth() / 2) && mCurPage > 0) {
                            nextPage = mCurPage - 1;
                        } else if ((velocityX < -SNAP_VELOCITY || gap > getViewWidth() / 2)
                                && mCurPage < mAdapter.getCount() - 1) {
                            nextPage = mCurPage + 1;
                        }

                        if (mCurPage != nextPage) {
                            dx = getViewWidth() * nextPage - getScrollX();
                        } else {
                            dx = getViewWidth() * mCurPage - getScrollX();
                        }

                        // The duration is one millisecond per pixel; with no page change this
                        // animates back to the current page.
                        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
                        invalidate();

                        if (mCurPage != nextPage) {
                            if (mCurPage < nextPage) {
                                next = true;
                                // Shifting mNextX by one width gives the requested layout a
                                // nonzero dx, which moves the child window in that direction.
                                mNextX += getViewWidth();
                            } else {
                                next = false;
                                mNextX -= getViewWidth();
                            }
                            requestLayout();
                        }
                        mCurPage = nextPage;

                        // mChangePage is the last page reported through onPageChange; onScrollPage
                        // fires now, and onPageChange after the delay.
                        if (mCurPage != mChangePage) {
                            if (mListener != null) {
                                mListener.onScrollPage(mCurPage);
                            }
                            postChangePage(mCurPage, next);
                        }
                    }

                    mCurTouchState = TOUCH_STATE_NORMAL;
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // mLastPoint stays put here, so several small moves add up until together they
                    // pass 10 pixels.
                    if (Math.abs(event.getX() - mLastPoint.x) < 10) {
                        // ignore moves shorter than 10 pixels
                    } else {
                        int x = (int) (event.getX() - mLastPoint.x);
                        // The content follows the finger: a move to the right lowers scroll x.
                        scrollBy(-x, 0);
                        invalidate();
                        mLastPoint.set(event.getX(), event.getY());

                        if (mHandler != null && mChangePageRunnable != null) {
                            mHandler.removeCallbacks(mChangePageRunnable);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    protected Runnable mChangePageRunnable;

    /**
     * Replaces any pending report, so pages reached in quick succession produce one callback. The
     * runnable reads mCurPage when it runs 300 ms later. mChangePage and the cleared runnable are
     * updated only when a listener is set.
     */
    private void postChangePage(final int nextPage, final boolean next) {

        if (mHandler == null)
            mHandler = new Handler();

        if (mChangePageRunnable != null) {
            mHandler.removeCallbacks(mChangePageRunnable);
        }
        {
            mChangePageRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mChangePage = mCurPage;

                        mListener.onPageChange(mChangePage, next);
                        mChangePageRunnable = null;
                    }
                }
            };
        }

        mHandler.postDelayed(mChangePageRunnable, 300);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mCurTouchState = mScroller.isFinished() ? TOUCH_STATE_NORMAL : TOUCH_STATE_SCROLLING;
                mLastPoint.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                final int moveX = Math.abs(x - (int) mLastPoint.x);

                if (moveX > mTouchSlop) {
                    mCurTouchState = TOUCH_STATE_SCROLLING;
                    mLastPoint.set(x, y);
                }
                break;
            default:
                break;
        }

        return (mCurTouchState != TOUCH_STATE_NORMAL);

    }

    /**
     * Setting the same adapter again does nothing; a new one resets the view to page 0.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != adapter) {
            mAdapter = adapter;
            initView();
        }
    }

    public void setDragDisable() {
        fDragEnable = false;
    }

    public void setDragEnable() {
        fDragEnable = true;
    }

}
