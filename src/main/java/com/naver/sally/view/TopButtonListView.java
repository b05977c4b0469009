/*
 * Wraps a ListView and an overlaid button in a RelativeLayout. The button fades in once the list
 * scrolls past its first item and fades out when the first item is back at the top. An internal
 * scroll listener drives this and forwards every callback to the listener given to
 * setOnScrollListener. dispatchTouchEvent schedules a hide 4 seconds after each touch ends and
 * cancels it while a touch is in progress. A tap on the button first asks fEventListener whether
 * it handles the tap; otherwise a GA event is sent and the list returns to the top. The fade
 * animations are loaded on the first scroll callback, so show and hide calls made before that do
 * not animate.
 */
package com.naver.sally.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.naver.sally.ga.GA;

import jp.linecorp.LINEMAPS.dev.R;

public class TopButtonListView extends RelativeLayout implements OnClickListener{
	
	
	public static interface TopButtonListViewListener {
		
		/**
		 * 리스트 스크롤이 가속에 의해 이동하다가 정지되었을 때 발생하는 이벤트
		 */
		void onFlingEnd();
		
		/**
		 * 버튼이 클릭되었을 때 발생하는 이벤트
		 * @param pListView 이벤트가 발생된 리스트 뷰
		 * @return true를 리턴하면 TopButtonListView내부에서는 <br>
		 * 더이상의 아무런 처리를하지 않는다. <br>
		 * false를 리턴하면 TopButtonListView내부에서는 리스트를 최상단으로 올리는 processing을 계속 수행한다.
		 */
		boolean onTapTopButton( TopButtonListView pListView );
	}
	
	public static final int TOP_BUTTON_ALIGN_RIGHT_BOTTOM  = 0;
	public static final int TOP_BUTTON_ALIGN_LEFT_BOTTOM   = 1;
	public static final int TOP_BUTTON_ALIGN_RIGHT_TOP     = 2;
	public static final int TOP_BUTTON_ALIGN_LEFT_TOP      = 3;
	
	public static final String TAG = TopButtonListView.class.getSimpleName();
	/**
	 * Default listener used in place of null, so callers need no null checks. Its tap handler
	 * returns false, so by default a tap scrolls the list to the top.
	 */
	public static final TopButtonListViewListener fNullListener = new TopButtonListViewListener() {
		@Override
		public void onFlingEnd() { }
		
		@Override
		public boolean onTapTopButton( TopButtonListView pListView ) {
			return false;
		}
	};
	
	public TopButtonListViewListener fEventListener = fNullListener;
	
	/* 콘텐츠 뷰 구성 관련 변수 */
	protected ListView  fListView;
	private   Button  fTopButton;
	private AbsListView.OnScrollListener fScrollListener;
	
	private Animation fShowingAnimation;
	private Animation fHidingAnimation;
	/**
	 * A single instance is posted and removed on the button, so removeCallbacks cancels exactly
	 * the pending delayed hide.
	 */
	private Runnable fHidingRunnable;
	
	/* 쾌속스크롤에 관련된 변수 */
	private boolean fFling;
	/** 버튼 활성화 여부 */
	private boolean fTopButtonEnabled = true;
	/**
	 * True from hideTopButton until the fade-out ends. While set, further hides are not started
	 * and no delayed hide is scheduled.
	 */
	private boolean fHideAnimating = false;
	
	public void setEventListener( TopButtonListViewListener pEventListener ) {
		fEventListener = (pEventListener != null) ? pEventListener : fNullListener;
	}
	
	/**
	 * This constructor reads no attributes, so the button keeps WRAP_CONTENT params with no
	 * alignment rules until setTopButtonAlign is called.
	 */
	public TopButtonListView(Context context) {
		super(context);
		initContentView();
	}
	
	public TopButtonListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TopButtonListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContentView();
		
		int topButtonAlign;
		int marginLeft, marginTop, marginRight, marginBottom;
        // Attributes are read by position in the TopButtonScrollView styleable array: 0 alignment,
        // 1 left, 2 right, 3 bottom and 4 top margin. Alignment is applied before the margins
        // because setTopButtonAlign copies the margins from the existing params.
        TypedArray typedArray = context.obtainStyledAttributes( attrs , R.styleable.TopButtonScrollView, defStyle, 0 );
        
        topButtonAlign   = typedArray.getInt( 0, TOP_BUTTON_ALIGN_RIGHT_BOTTOM );
        marginLeft       = typedArray.getDimensionPixelSize( 1, 0 );
        marginTop        = typedArray.getDimensionPixelSize( 4, 0 );
        marginRight      = typedArray.getDimensionPixelSize( 2, 0 );
        marginBottom     = typedArray.getDimensionPixelSize( 3, 0 );
        
        setTopButtonAlign( topButtonAlign );
        setTopButtonMargin( marginLeft, marginTop, marginRight, marginBottom );
        
        typedArray.recycle();
	}
	
	private void initContentView() {
		fListView = new ListView( this.getContext() );
		fListView.setVerticalFadingEdgeEnabled( false );
		// The list is inserted at index 0 and the button at index 1, so the button draws above the
		// list.
		super.addView( fListView,0 , new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) );
		
		fTopButton = new Button( this.getContext() );
		fTopButton.setBackgroundResource( R.drawable.indoormap_search_result_list_top_btn );
		fHidingRunnable = new Runnable() {
			@Override
			public void run() {
				hideTopButton();
			}
		};
		
		super.addView( fTopButton,1, new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
		fTopButton.setOnClickListener( this );
		
		fListView.setOnScrollListener( new AbsListView.OnScrollListener() {
			private boolean fIsInit = true ;
			
			@Override
			public void onScrollStateChanged( AbsListView view, int scrollState ) {
				// Animations are loaded on the first state change even when the button is
				// disabled; in onScroll they are loaded only while it is enabled.
				if(fIsInit){
					initAnimation();
					fIsInit = false;
				}
				if (fScrollListener != null){
					fScrollListener.onScrollStateChanged( view, scrollState );
				}
				// onFlingEnd fires for every state other than FLING, including IDLE and the start
				// of a touch scroll, so it can be called with no fling before it.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					fFling = true;
					break;
				default:
					fFling = false;
					fEventListener.onFlingEnd();
					break;
				}
			}
			
			@Override
			public void onScroll( AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount ) {
				if(fTopButtonEnabled && fIsInit){
					initAnimation();
					fIsInit = false;
				}
				if(fTopButtonEnabled) {
					// firstVisibleItem of 0 also covers an empty list, which keeps the button
					// hidden.
					if ( firstVisibleItem <= 0){ // 리스트가 최상단을 유지하고 있을 경우 버튼을 보여주지 않는다.
						if (fTopButton.getVisibility() == VISIBLE && !fHideAnimating) {
							hideTopButton();
							fHideAnimating = false;
						}
					} else { // 그밖의 경우는 버튼을 보여줘야 한다.
						// Showing only from INVISIBLE keeps repeated scroll callbacks from
						// restarting the fade-in.
						if(fTopButton.getVisibility() == INVISIBLE) {
							showTopButton(); 
						}
					}
				}
				
				if (fScrollListener != null){
					fScrollListener.onScroll( view, firstVisibleItem, visibleItemCount, totalItemCount );
				}
			} 
		} );
		
		fTopButton.setVisibility(INVISIBLE);
	}
	
	private void initAnimation() {
		fShowingAnimation = AnimationUtils.loadAnimation( this.getContext(), R.anim.fade_in );
		// The start state applies immediately and the end state is not kept, so the button's final
		// look comes from its visibility, which the end listener below sets for the fade-out.
		fShowingAnimation.setFillEnabled( true );
		fShowingAnimation.setFillBefore( true );
		fShowingAnimation.setFillAfter( false );

		fHidingAnimation = AnimationUtils.loadAnimation( this.getContext(), R.anim.fade_out );
		fHidingAnimation.setFillEnabled( true );
		fHidingAnimation.setFillBefore( true );
		fHidingAnimation.setFillAfter( false );
		
		fTopButton.startAnimation( fHidingAnimation ); // 처음시작시 버튼을 숨겨놓는 것이 목적이다.
		fHidingAnimation.setAnimationListener( new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The button becomes INVISIBLE only here, when a fade-out completes; hideTopButton
				// itself does not change visibility.
				fTopButton.setVisibility(INVISIBLE);
				fHideAnimating = false;
			}
		});
	}
	
	/**
	 * 터치이벤트가 종료되었을 경우 
	 * 버튼이 사라지라는 명령어를 실행하기 때문에
	 * 그 사라지는 명령을 4초간 유예시켜서 문답이 가능한 시간을 벌어준다.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any event other than UP or CANCEL removes the pending hide, so the 4-second countdown
		// restarts from the last release.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (fTopButton.getVisibility() == VISIBLE && !fHideAnimating) {
				fTopButton.postDelayed(fHidingRunnable, 4000);
			}
		} else {
			fTopButton.removeCallbacks(fHidingRunnable);
		}

		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * TOP_BUTTON_ALIGN_LEFT_BOTTOM = 1;
	 * TOP_BUTTON_ALIGN_RIGHT_TOP = 2;
	 * TOP_BUTTON_ALIGN_LEFT_TOP = 3;
	 * 다른 값일 경우에는 TOP_ALIGN_RIGHT_BOTTOM(기본값)으로 처리된다.
	 */
	public void setTopButtonAlign(int pAlign) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		switch (pAlign) {
		case TOP_BUTTON_ALIGN_LEFT_BOTTOM: // 1
			lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
			lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
			break;
		case TOP_BUTTON_ALIGN_RIGHT_TOP: // 2
			lp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
			break;
		case TOP_BUTTON_ALIGN_LEFT_TOP: // 3
			lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
			lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
			break;
		default: // case TOP_BUTTON_ALIGN_RIGHT_BOTTOM // 0
			lp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
			break;
		}
		
		// Alignment changes replace the params, so the margins are copied over to keep them.
		LayoutParams beforeLayout = (LayoutParams)fTopButton.getLayoutParams();
		lp.leftMargin = beforeLayout.leftMargin;
		lp.topMargin = beforeLayout.topMargin;
		lp.rightMargin = beforeLayout.rightMargin;
		lp.bottomMargin = beforeLayout.bottomMargin;
		
		fTopButton.setLayoutParams( lp );
		
		this.requestLayout();
		
	}
	
	/**
	 * 픽셀 단위의 값이 들어와야 함
	 */
	public void setTopButtonMargin(int pLeft, int pTop, int pRight, int pBottom) {
		LayoutParams lp = (LayoutParams)fTopButton.getLayoutParams();
		lp.leftMargin   = pLeft;
		lp.topMargin    = pTop;
		lp.rightMargin  = pRight;
		lp.bottomMargin = pBottom;
		fTopButton.setLayoutParams( lp );
		
		this.requestLayout();
	}
	
	
	/**
	 * Hides the button at once whether enabling or disabling. When disabled, scroll events no
	 * longer show it.
	 */
	public void setEnabledTopButton( boolean pEnabledTopButton ) {
		fTopButtonEnabled = pEnabledTopButton;
		fTopButton.setVisibility( View.INVISIBLE );
	}
	
	
	public void showTopButton() {
		// Clears any running fade-out and pending delayed hide before becoming visible, so a hide
		// in progress cannot turn the button invisible right after it is shown.
		fTopButton.clearAnimation();
		fTopButton.removeCallbacks(fHidingRunnable);
		fTopButton.setVisibility(VISIBLE);
		if (fShowingAnimation != null) {
			fTopButton.startAnimation( fShowingAnimation );
		}
	}
	
	public void hideTopButton() {
		// The flag is set before the animation starts, so the fade-out end listener is what clears
		// it again.
		fHideAnimating = true;
		fTopButton.removeCallbacks(fHidingRunnable);
		fTopButton.clearAnimation();
		if (fHidingAnimation != null) {
			fTopButton.startAnimation( fHidingAnimation );
		}
	}
	
	@SuppressLint("NewApi")
	public void moveToTop() {
		// The jump to the first item runs 100 ms later, after the cancel event below has reached
		// the list.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				fListView.setSelectionFromTop( 0, 0 );
			}
		}, 100);
		
		// 진행 중인 리스트의 터치 처리를 취소한다.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
		fListView.dispatchTouchEvent(event);
		hideTopButton();
	}
	
	public void setOnScrollListener( AbsListView.OnScrollListener pListener ) {
		fScrollListener = pListener;
	}

	@Override
	public void onClick(View v) {
		// pListener가 실행되었을 경우에는 click 이벤트를 소비하도록 모두 위임하게 된다.
		if(!fEventListener.onTapTopButton( this )){
			
			//GA 전송
			GA.sendEvent("Common", "top");
			
			// pListener가 실행되지 않던가, null일 경우에는 click 이벤트를 소비하지 않고 moveToTop의 순서가 진행된다.
			moveToTop();
		}
		
	}
	
	/**
	 * True only between a FLING state change and the next scroll-state change.
	 */
	public boolean isFling(){
		return fFling;
	}

}
