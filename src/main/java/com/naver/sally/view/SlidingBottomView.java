/*
 * Pages horizontally through views from a ListAdapter, one page per view width, and keeps only the
 * pages next to the current one attached as children. Drags scroll the content directly. On
 * release, onTouchEvent picks a target page from fling speed or drag distance and animates there
 * with the Scroller, which computeScroll advances. It also shifts mNextX and requests layout, so
 * layout() can drop the child that fell off one side, load the missing neighbours and place every
 * child at an absolute x offset. Dropped views are queued and handed back to the adapter for
 * reuse; goToPage jumps without animation and rebuilds the child set.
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

public class SlidingBottomView extends ViewGroup {

	/**
	 * Serves twice: as the units for computeCurrentVelocity (pixels per 1000 ms, i.e. per second)
	 * and as the speed in pixels per second above which a release counts as a fling.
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
     * Next adapter index to load on the left; fillList decrements it after each load and
     * removeNonVisibleItems increments it after dropping the first child.
     */
    private int mLeftViewIndex = -1;
    /**
     * Next adapter index to load on the right, one past the last attached page.
     */
    private int mRightViewIndex = 0;
    
    protected int mWidth = 0;
    /**
     * Last page reported through onPageChange; a settled page different from this one triggers a
     * new report.
     */
    protected int mChangePage = 0;
    
    protected ListAdapter mAdapter;
    
    private boolean isMoreView = false;
    
    /**
     * Views removed during layout wait here and are passed to getView as convertView; poll yields
     * null when the queue is empty, so the adapter then inflates a new view.
     */
    private Queue<View> mRemovedViewQueue = new LinkedList<View>();
    
    private GestureDetector mGesture;
    
    public SlidingBottomView(Context context) {
        super(context);
        init();
    }

    public SlidingBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
        mLastPoint = new PointF();
        mGesture = new GestureDetector(getContext(), mOnGesture);
    }
    
    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
    	
    	@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
    		if(mListener != null) mListener.onPageClick(mCurPage);
			return true;
		}
    	
    };
    
    private SlidingBottomViewListener mListener;
    public void setOnSlidingBottomViewListener(SlidingBottomViewListener listener) {
    	mListener = listener;
    }
    
    public static interface SlidingBottomViewListener {
    	
    	public void onPageChange(int page, boolean isNext);
    	
    	public void onPageClick(int page);
    	
    	public void onScrollPage(int page);
    	
    }
    
    /**
     * Restores the first-page state: no children, page 0, scroll 0. The indices -1 and 0 make the
     * next fillList load pages 0 and 1.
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
    
    public View getPageView(int num) {
    	return num < getChildCount() ? getChildAt(num) : null;
    }
    
    /**
     * Setting mChangePage together with mCurPage means a programmatic page change never later
     * triggers onPageChange for that page.
     */
    public void setCurrentPage(int page) {
    	mCurPage = page;
    	mChangePage = page;
    }
    
    public int getCurrentPage() {
    	return mCurPage;
    }
    
    public void showMoreView(boolean show) {
    	isMoreView = show;
    }
    
    /**
     * Scrolls with a duration of 0, i.e. a jump. It then rebuilds the children around the page:
     * for page 5, left=4 and right=5, so fillList adds page 4 in front and pages 5 and 6 behind.
     * The views removed here are not queued for reuse.
     */
    public void goToPage(int toPageNum) {
    	if(!mScroller.isFinished()) mScroller.abortAnimation();
    	setCurrentPage(toPageNum);
    	int move = getViewWidth() * mCurPage - getScrollX();
		mScroller.startScroll(getScrollX(), 0, move, 0, 0);
		removeAllViewsInLayout();
		mLeftViewIndex = toPageNum - 1;
		mRightViewIndex = toPageNum;
		requestLayout();
    }
    
    /**
	 * onSizeChanged 는 디바이스가 처음 시작할 때에는 호출되지 않는다. 따라서, 수동으로 가로 사이즈를 기억하고 있는다.
	 * 
	 */
    public void onSizeChanged(int width, int height) {
    	mWidth = width;
    	postGoToCurPage();
    }
    
    public int getViewWidth() {
    	// Falls back from the measured width to the width recorded by onSizeChanged and finally to
    	// the screen width, so page offsets can be computed before the first layout.
    	return getWidth() > 0 ? getWidth() : mWidth > 0 ? mWidth : getContext().getResources().getDisplayMetrics().widthPixels;
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
    	requestLayout();
    	postGoToCurPage();
	}
    
    protected Runnable mPageRunnable;
    /**
     * One reused runnable that is removed before being posted, so several calls before the next
     * message loop pass end up as a single goToPage.
     */
    public void postGoToCurPage() {
    	if(mPageRunnable == null) {
			mPageRunnable = new Runnable() {
				public void run() {
					goToPage(mCurPage);
				}
			};
		}
    	removeCallbacks(mPageRunnable);
		post(mPageRunnable);
    }
    
    /**
     * Nudges the content a third of a page forward at once, then animates back at 3 ms per pixel.
     * With a width of 900 it moves 300 px and returns over 900 ms, starting 100 ms later.
     */
    public void hintAnimation() {
    	final int move = getViewWidth() / 3;
    	scrollBy(move, 0);
    	invalidate();
    	postDelayed(new Runnable() {
			public void run() {
				mScroller.startScroll(getScrollX(), 0, -move, 0, Math.abs(move) * 3);
		        invalidate();
			}
		}, 100);
    }
    
	private void addAndMeasureChild(final View child, final int viewPos) {
		if (child != null) {
	        LayoutParams params = child.getLayoutParams();
	        if (params == null) {
	            params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	        }
	        // Passing true keeps this add from requesting another layout while layout() is
	        // running. Each child is then measured to exactly one page width and this view's
	        // height.
	        addViewInLayout(child, viewPos, params, true);
	        child.measure(MeasureSpec.makeMeasureSpec(getViewWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		}
    }

    @Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	layout();
	}
    
    protected int mCurrentX;
    protected int mNextX;
    protected Handler mHandler;
    protected Runnable mLayoutRunnable;
    /**
     * The order matters: dropping children first frees views that fillList can reuse, and
     * positionItems must run after the child list is final. dx is mCurrentX minus mNextX, so it is
     * negative after moving forward and positive after moving back, and it is consumed by setting
     * mCurrentX.
     */
    private void layout() {
        if (mAdapter != null) {
            int dx = mCurrentX - mNextX;
        	removeNonVisibleItems(dx);
            fillList(dx);
            positionItems(dx);
            mCurrentX = mNextX;
            invalidate();
        }
    }
    
    private void postLayout() {
    	if(mHandler == null) mHandler = new Handler();
    	if(mLayoutRunnable == null) {
	    	mLayoutRunnable = new Runnable() {
				public void run() {
					requestLayout();
				}
			};
    	}
    	mHandler.removeCallbacks(mLayoutRunnable);
    	mHandler.post(mLayoutRunnable);
    }
    
    /**
     * With page 0 and the initial indices (-1, 0), the left branch is skipped and the loop adds
     * pages 0 and 1. With page 3 and indices (1, 4), page 2 goes first at position 0 and page 4 is
     * appended, leaving right at 5.
     */
    private void fillList(final int dx) {
    	View newViewLeft, newViewRight;
    	if(mRightViewIndex < mCurPage) mRightViewIndex = mCurPage;
    	// If the left index lags more than two pages behind, it is pulled to the page just before
    	// the current one.
    	if(mLeftViewIndex < mCurPage - 2) mLeftViewIndex = mCurPage - 1;
        if((mCurPage-1) == mLeftViewIndex && mLeftViewIndex >= 0) {
	        newViewLeft = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
	        addAndMeasureChild(newViewLeft, 0);
	        mLeftViewIndex--;
        }
        while((mCurPage+1) >= mRightViewIndex && mRightViewIndex < mAdapter.getCount()) {
        	newViewRight = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
    	    addAndMeasureChild(newViewRight, -1);
	        mRightViewIndex++;
        }
    }
    
    private void removeNonVisibleItems(final int dx) {
    	// Removes at most one child per pass, only when the content moved, the page is at least 2
    	// and the child count differs from page + 3. That count gets one more when the extra view
    	// is shown and every adapter item has been loaded.
    	int isMore = (isMoreView && mAdapter.getCount() == mRightViewIndex) ? 1 : 0;
    	if (dx != 0 && mCurPage >= 2 && mCurPage + 3 + isMore != getChildCount() && getChildCount() >= 1) {
        	View child;
        	if (dx < 0) {
                child = getChildAt(0);
                mRemovedViewQueue.offer(child);
                removeViewInLayout(child);
                mLeftViewIndex ++;
            } else {
                final int viewLength = getChildCount();
                child = getChildAt(viewLength - 1);
                mRemovedViewQueue.offer(child);
                removeViewInLayout(child);
                mRightViewIndex --;
            }
        }
    }
	
	private void positionItems(final int dx) {
    	if (getChildCount() > 0) {
    		// The first child is assumed to be the page before the current one, except on page 0,
    		// where it is page 0 itself. On page 3 with width 1000, children are placed at x =
    		// 2000, 3000, 4000.
    		int left = mCurPage * getViewWidth();
    		if(mCurPage > 0) left -= getViewWidth();
    		for(int i=0 ; i<getChildCount() ; i++) {
    			View child = getChildAt(i);
    			int childWidth = child.getMeasuredWidth();
    			child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
    			left += childWidth;
    		}
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        boolean rst = mGesture.onTouchEvent(event);
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	if (!mScroller.isFinished()) {
        		mScroller.abortAnimation();
        	}
        	mLastPoint.set(event.getX(), event.getY());
        	if(mHandler != null && mChangePageRunnable != null) mHandler.removeCallbacks(mChangePageRunnable);
        	break;
        	
        case MotionEvent.ACTION_MOVE:
        	// Dragging right gives a positive x and scrolls the content left, so it follows the
        	// finger.
        	final int x = (int) (event.getX() - mLastPoint.x);
        	scrollBy(-x, 0);
            invalidate();
        	mLastPoint.set(event.getX(), event.getY());
        	if(mHandler != null && mChangePageRunnable != null) mHandler.removeCallbacks(mChangePageRunnable);
        	break;
        	
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	// 마지막 이동 및 화면 전환
        	if(!rst) {
        		mVelocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
                int v = (int)mVelocityTracker.getXVelocity();
        		int gap = getScrollX() - mCurPage * getViewWidth();
        		int nextPage = mCurPage;
        		// A fast enough flick wins over the distance. Otherwise the drag must pass half a
        		// page: at width 1080 on page 2, a scrollX of 2800 gives gap 640 > 540, so the
        		// target is page 3 and move is 3240 - 2800 = 440 px. The bounds checks stop paging
        		// below 0 and past the last adapter item.
        		if ((v > SNAP_VELOCITY || gap < -getViewWidth() / 2) && mCurPage > 0) {
        	         nextPage--;
        	    } else if ((v < -SNAP_VELOCITY || gap > getViewWidth() / 2) && mCurPage < mAdapter.getCount() - 1) {
        	         nextPage++;
        	    }
        		int move;
        		if(mCurPage != nextPage) {
        			move = getViewWidth() * nextPage - getScrollX();
        		} else {
        			move = getViewWidth() * mCurPage - getScrollX();
        		}
                // Duration equals the distance in milliseconds, 440 ms in the example above.
                mScroller.startScroll(getScrollX(), 0, move, 0, Math.abs(move));
                
                invalidate();
                boolean next = true;
                // mNextX moves a page in the paging direction; the resulting dx tells the coming
                // layout pass which side to trim.
                if(mCurPage != nextPage) {
            		if(mCurPage < nextPage) {
            			mNextX += getViewWidth();
            			next = true;
            		} else {
            			mNextX -= getViewWidth();
            			next = false;
            		}
    	    		// requestLayout only schedules the pass, so the layout runs after mCurPage has
    	    		// been updated below.
    	    		requestLayout();
        		}
        		mCurPage = nextPage;
            	// onScrollPage fires right away. onPageChange is deferred so that further flicks
            	// within 300 ms collapse into one report, because each DOWN or MOVE removes the
            	// pending runnable.
            	if(mCurPage != mChangePage) {
            		if(mListener != null) mListener.onScrollPage(mCurPage);
            		postChangePage(mCurPage, next);
            	}
        	}
        	mCurTouchState = TOUCH_STATE_NORMAL;
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
    	}
    	return true;
    }
    
    protected Runnable mChangePageRunnable;
    private void postChangePage(final int nextPage, final boolean next) {
    	if(mHandler == null) mHandler = new Handler();
    	if(mChangePageRunnable != null) mHandler.removeCallbacks(mChangePageRunnable);
    	mChangePageRunnable = new Runnable() {
    		public void run() {
    			if(mListener != null) {
    				// The reported page is read when the runnable runs, not taken from the
    				// nextPage argument, and mChangePage is only updated when a listener is set.
    				mChangePage = mCurPage;
    				mListener.onPageChange(mChangePage, next);
    				mChangePageRunnable = null;
    			}
    		}
    	};
    	mHandler.postDelayed(mChangePageRunnable, 300);
    }

	@Override
    public void computeScroll() {
        super.computeScroll();
        // Called during each redraw while the Scroller is running; the invalidate keeps requesting
        // frames until computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int x = (int)ev.getX();
		final int y = (int)ev.getY();
		
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int moveX = Math.abs(x - (int)mLastPoint.x);
			if (moveX > mTouchSlop) {
				mCurTouchState = TOUCH_STATE_SCROLLING;
				mLastPoint.set(x, y);
			}
			break;
			
		case MotionEvent.ACTION_DOWN:
			// A touch that lands while a snap animation is still running is intercepted at once,
			// so the user can catch the page.
			mCurTouchState = mScroller.isFinished() ? TOUCH_STATE_NORMAL : TOUCH_STATE_SCROLLING;
			mLastPoint.set(x, y);
			break;
		}
		return (mCurTouchState == TOUCH_STATE_SCROLLING) ? true : false;
	}

	public void setAdapter(ListAdapter adapter) {
		// Only a different adapter instance resets the pager; setting the same one again keeps the
		// current page and children.
		if(mAdapter != adapter) {
			mAdapter = adapter;
			initView();
		}
	}

}
