/*
 * Pages through a list of UrlImageModel with one UrlImageViewer per model. setUrlImageModel builds
 * all the viewers up front and installs an adapter that hands out those same views, starting each
 * image load when its page is instantiated. onInterceptTouchEvent leaves gestures to the current
 * image while it is zoomed or dragged, and otherwise turns a horizontal release of more than 5 dp
 * into a one-page move. setUrlImageModel must be called before cancelLoadingImage, recycle or any
 * touch, since all of them read the lists it creates.
 */
package com.naver.sally.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.naver.sally.model.UrlImageModel;
import com.naver.sally.util.UIUtil;

import java.util.List;
import java.util.Vector;

public class UrlImageViewerPager extends ViewPager {

    public static final String TAG = UrlImageViewerPager.class.getSimpleName();
    private List<UrlImageModel> fUrlImageModels;
    private List<UrlImageViewer> fImageViewers;

    public UrlImageViewerPager(Context context) {
        super(context);
        initContentView();
    }

    public UrlImageViewerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
    }

    private void initContentView() {
    }

    public void cancelLoadingImage() {
        for (UrlImageViewer each : fImageViewers) {
            each.cancelLoadImage();
        }
    }

    public void setUrlImageModel(List<UrlImageModel> urlImageModel) {
        fUrlImageModels = urlImageModel;
        // Each call builds new viewers; the previous viewers' loads are not cancelled here.
        fImageViewers = new Vector<UrlImageViewer>();
        for (UrlImageModel each : fUrlImageModels) {
            fImageViewers.add(new UrlImageViewer(getContext(), each));
        }
        setAdapter(new ImageViewerAdapter());
    }

    private class ImageViewerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return (fUrlImageModels != null) ? fUrlImageModels.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            // Each page's key object is the viewer itself, as returned from instantiateItem.
            return pager == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            UrlImageViewer imageViewer = fImageViewers.get(position);
            // Recreating a page calls loadImage again, which shows the cached bitmap or keeps a
            // fetch that is already running.
            imageViewer.loadImage();
            container.addView(imageViewer);
            return imageViewer;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * X position of the last down; reset to -1 after every release.
     */
    private float fDown;
    /**
     * Set by any move between down and up; a release without movement is not treated as a swipe.
     */
    private boolean fMoved;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        UrlImageViewer imageViewer = fImageViewers.get(getCurrentItem());
        // Returning false lets the zoomed or dragged ImageViewer keep the whole gesture instead of
        // the pager paging.
        if (imageViewer != null && (imageViewer.isZoomming() || imageViewer.isDraging())) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                fDown = event.getX();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                try {
                    // Every path leaves the switch by break or return, so ACTION_UP never falls
                    // through to ACTION_MOVE, and the finally block resets state on each path.
                    if (fDown == -1 || !fMoved) {
                        break;
                    }
                    // Example: down at 300 and up at 200 gives 100, more than the slop, so the
                    // pager moves to the next page; down at 200 and up at 300 gives -100, so it
                    // moves to the previous page, provided that page exists.
                    float direction = fDown - event.getX();
                    int item = getCurrentItem();
                    int slop = UIUtil.pxFromDp(5.0F);
                    if (direction < -slop) {    //이전 페이지로 이동
                        if (item - 1 >= 0) {
                            super.setCurrentItem(item - 1);
                            return true;
                        }
                    } else if (direction > slop) {
                        if (item + 1 < fImageViewers.size()) {
                            super.setCurrentItem(item + 1);
                            return true;
                        }
                    }
                    break;
                } finally {
                    fMoved = false;
                    fDown = -1;
                }

            case MotionEvent.ACTION_MOVE:
                fMoved = true;
        }

        // Any exception thrown by ViewPager's own interception is caught here and treated as not
        // intercepting.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Frees each model's resources through UrlImageModel.recycle; it uses the model list, so
     * setUrlImageModel must have been called first.
     */
    public void recycle() {
        for (UrlImageModel each : fUrlImageModels) {
            each.recycle();
        }
    }
}
