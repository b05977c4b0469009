/*
 * Wraps a DisableScrollView in a RelativeLayout and lays a floating "top" button over it; children
 * added through addView go into the scroll view unless tagged "addToParent". Touching the scroll
 * view registers a scroll listener that fades the button in once the content is scrolled down and
 * fades it out at scroll 0. After a touch ends with the button visible, a hide is scheduled 4
 * seconds later, and any other touch event cancels it. Tapping the button first asks
 * fEventListener; if that returns false, a GA event is sent and the view scrolls to the top. The
 * fade animations are loaded lazily on the first scroll change while the button is enabled.
 */
package com.naver.sally.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.naver.sally.ga.GA;

import jp.linecorp.LINEMAPS.dev.R;

public class TopButtonScrollView extends RelativeLayout implements View.OnClickListener {
    public static final String TAG = TopButtonScrollView.class.getSimpleName();
    // top 버튼 위치
    public static final int TOP_BUTTON_ALIGN_RIGHT_BOTTOM = 0;
    public static final int TOP_BUTTON_ALIGN_LEFT_BOTTOM = 1;
    /**
     * Values read from styleable index 0 in the constructor; any other value falls back to
     * right-bottom in setTopButtonAlign.
     */
    public static final int TOP_BUTTON_ALIGN_RIGHT_TOP = 2;
    public static final int TOP_BUTTON_ALIGN_LEFT_TOP = 3;

    /**
     * True until the first scroll change with the button enabled loads the animations; it never
     * goes back to true.
     */
    private boolean fIsInit = true;
    protected DisableScrollView fScrollView;
    private Button fTopButton;

    /**
     * Null until initAnimation runs, so showTopButton then makes the button visible without a
     * fade.
     */
    private Animation fShowingAnimation;

    private Animation fHidingAnimation;

    /**
     * Replaced on every touch; the previous instance is removed first so repeated touches do not
     * stack listeners on the observer.
     */
    private ViewTreeObserver.OnScrollChangedListener fScrollChangedListener;

    public interface TopButtonScrollViewListener {
        boolean onTapTopButton(TopButtonScrollView view);
        void lastScrolling();
    }

    /**
     * Substituted whenever null is set, so onClick can call fEventListener without a null check;
     * returning false keeps the default scroll-to-top behaviour.
     */
    public static final TopButtonScrollViewListener fNullListener = new TopButtonScrollViewListener() {
        @Override
        public boolean onTapTopButton(TopButtonScrollView view) {
            return false;
        }

        @Override
        public void lastScrolling() {

        }
    };
    public TopButtonScrollViewListener fEventListener = fNullListener;

    public void setEventListener(TopButtonScrollViewListener eventListener) {
        fEventListener = eventListener == null ? fNullListener : eventListener;
    }

    public TopButtonScrollView(Context context) {
        super(context);
        initContentView();
    }

    public TopButtonScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initContentView must run before the attributes are read, because setTopButtonAlign and
     * setTopButtonMargin read fTopButton's layout params.
     */
    public TopButtonScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initContentView();
        // Attributes are read by position: 0 is the align, and 1, 4, 2 and 3 feed the left, top,
        // right and bottom margins.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TopButtonScrollView, defStyle, 0);

        // top 버튼 위치 정보
        int align = array.getInt(0, TOP_BUTTON_ALIGN_RIGHT_BOTTOM);
        setTopButtonAlign(align);
        // top 버튼 여백정보
        int left = array.getDimensionPixelSize(1, 0);
        int top = array.getDimensionPixelSize(4, 0);
        int right = array.getDimensionPixelSize(2, 0);
        int bottom = array.getDimensionPixelSize(3, 0);
        // Applied after the align, because setTopButtonAlign copies the margins that are current
        // at that moment, which are still zero here.
        setTopButtonMargin(left, top, right, bottom);

        array.recycle();
    }

    private void initContentView() {
        fScrollView = new DisableScrollView(getContext());
        fScrollView.setVerticalFadingEdgeEnabled(false);
        // super.addView bypasses the overridden addView, which would otherwise put these views
        // inside the scroll view; index 0 then 1 draws the button above the scroll content.
        super.addView(fScrollView, 0, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        fTopButton = new Button(getContext());
        fTopButton.setBackgroundResource(R.drawable.indoormap_search_result_list_top_btn);
        super.addView(fTopButton, 1, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        fTopButton.setOnClickListener(this);

        // 터치 시 스크롤 위치에 따라 top 버튼을 보이거나 숨기는 리스너를 등록
        fScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewTreeObserver vto = fScrollView.getViewTreeObserver();
                if (fScrollChangedListener != null) {
                    vto.removeOnScrollChangedListener(fScrollChangedListener);
                }
                fScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

                    public void onScrollChanged() {
                        if (fTopButtonEnabled) {
                            if (fIsInit) {
                                initAnimation();
                                fIsInit = false;
                            }
                        }
                        if (fTopButtonEnabled) {
                            // For example, scrollY 0 hides a visible button, while scrollY 120
                            // shows it only if it is INVISIBLE, so the fade-in is not restarted on
                            // every scroll event.
                            if (fScrollView.getScrollY() <= 0) {
                                // The fHideAnimating check keeps repeated scroll events at the top
                                // from restarting the fade-out.
                                if (fTopButton.getVisibility() == View.VISIBLE && !fHideAnimating) {
                                    hideTopButton();
                                }
                            } else {
                                if (fTopButton.getVisibility() == View.INVISIBLE) {
                                    showTopButton();
                                }
                            }
                        }
                    }
                };
                vto.addOnScrollChangedListener(fScrollChangedListener);
                return false;
            }
        });

        fTopButton.setVisibility(View.INVISIBLE);
        // A single instance is kept so that removeCallbacks can cancel a hide that postDelayed
        // scheduled earlier.
        fHidingRunnable = new Runnable() {
            @Override
            public void run() {
                hideTopButton();
            }
        };
    }

    public void setScrollable(boolean scrollable) {
        fScrollView.setScrollable(scrollable);
    }

    public ScrollView getScrollView() {
        return fScrollView;
    }

    private void initAnimation() {
        fShowingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        // Fill before applies the first frame immediately, and fill after false returns the view
        // to its normal state when the animation ends; the end listener below sets the real
        // visibility.
        fShowingAnimation.setFillEnabled(true);
        fShowingAnimation.setFillBefore(true);
        fShowingAnimation.setFillAfter(false);

        fHidingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fHidingAnimation.setFillEnabled(true);
        fHidingAnimation.setFillBefore(true);
        fHidingAnimation.setFillAfter(false);
        fTopButton.startAnimation(fHidingAnimation);

        fHidingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this, fill-after false would leave the button fully shown once the
                // fade-out finished.
                fTopButton.setVisibility(View.INVISIBLE);
                fHideAnimating = false;
            }
        });
    }

    private Runnable fHidingRunnable;
    /**
     * Gates only the scroll listener; showTopButton and hideTopButton still work when this is
     * false.
     */
    private boolean fTopButtonEnabled = true;

    /**
     * True from hideTopButton until the fade-out ends, or reset at once when no hiding animation
     * is loaded.
     */
    private boolean fHideAnimating = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Example: lifting the finger with the button visible posts a hide for 4000 ms later,
        // while a following down or move removes it, so the button stays up while the user is
        // touching.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (fTopButton.getVisibility() == View.VISIBLE && !fHideAnimating) {
                fTopButton.postDelayed(fHidingRunnable, 4 * 1000);
            }
        } else {
            fTopButton.removeCallbacks(fHidingRunnable);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Tagged children become direct overlays of this layout; all others go into the scroll
        // view, which, like any ScrollView, takes a single direct child.
        if ("addToParent".equals(child.getTag())) {
            super.addView(child, index, params);
        } else {
            fScrollView.addView(child, index, params);
        }
    }

    /**
     * top 버튼을 위치 조정한다.
     *
     * @param align 디폴트는 우측하단
     */
    public void setTopButtonAlign(int align) {
        // Fresh params are built so the rules from a previous align do not remain; for example,
        // align 2 gives right plus top, and an unknown value gives right plus bottom.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (align) {
        case TOP_BUTTON_ALIGN_LEFT_BOTTOM:
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        case TOP_BUTTON_ALIGN_RIGHT_TOP:
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            break;
        case TOP_BUTTON_ALIGN_LEFT_TOP:
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            break;
        case TOP_BUTTON_ALIGN_RIGHT_BOTTOM:
        default: // default align
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        }

        // The existing margins are carried over, so changing the align does not reset margins set
        // earlier.
        LayoutParams beforeParams = (LayoutParams) fTopButton.getLayoutParams();
        params.leftMargin = beforeParams.leftMargin;
        params.topMargin = beforeParams.topMargin;
        params.rightMargin = beforeParams.rightMargin;
        params.bottomMargin = beforeParams.bottomMargin;

        fTopButton.setLayoutParams(params);
        requestLayout();
    }

    /**
     * top 버튼의 여백정보를 설정한다.
     */
    public void setTopButtonMargin(int left, int top, int right, int bottom) {
        // The current params are edited in place and set again so the new margins are applied at
        // the next layout.
        LayoutParams params = (LayoutParams) fTopButton.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;

        fTopButton.setLayoutParams(params);
        requestLayout();
    }

    /**
     * Either value hides the button at once; when enabled, it only reappears on a later scroll
     * change away from the top.
     */
    public void setEnabledTopButton(boolean enabled) {
        fTopButtonEnabled = enabled;
        fTopButton.setVisibility(View.INVISIBLE);
    }

    public void fullScroll(int direction) {
        fScrollView.fullScroll(direction);
    }

    public void showTopButton() {
        // Stops any running fade-out and any pending hide, so the button is not hidden right after
        // being shown.
        fTopButton.clearAnimation();
        fTopButton.removeCallbacks(fHidingRunnable);

        fTopButton.setVisibility(View.VISIBLE);
        if (fShowingAnimation != null) {
            fTopButton.startAnimation(fShowingAnimation);
        }
    }

    public void hideTopButton() {
        // Set before the animation starts, so scroll events arriving during the fade-out skip
        // calling hide again.
        fHideAnimating = true;
        fTopButton.removeCallbacks(fHidingRunnable);
        fTopButton.clearAnimation();

        if (fHidingAnimation != null) {
            fTopButton.startAnimation(fHidingAnimation);
        } else {
            fTopButton.setVisibility(View.INVISIBLE);
            fHideAnimating = false;
        }
    }

    public void moveToTop() {
        // The scroll to the top runs as a post on the scroll view's queue about 100 ms later, not
        // synchronously.
        fScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        // A listener that returns true consumes the tap, and then neither the event nor the scroll
        // happens.
        if (!fEventListener.onTapTopButton(this)) {
            GA.sendEvent("Common", "top");
            moveToTop();
        }
    }
}
