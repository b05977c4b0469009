/*
 * Builds the search bar shown above the map in two alternate layouts. The normal container holds
 * the menu button, the search text, the search and back icons and a clear button. The transparent
 * container has its own text and its own back and search buttons. Taps on these views go through
 * one onClick that maps them onto four MainTopViewEventListener callbacks, with a shared no-op
 * listener standing in when none is set. Callers switch layouts with showTransparentButton and
 * fade the background and texts with the alpha methods, while fTransparent records which of the
 * two background fades ran last.
 */
package com.naver.sally.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class MainTopView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout fMainMenuView;
    private LinearLayout fContainer;
    private TextView fSearchTabView;
    private ImageView fSearchImageView;
    private ImageView fFrontBackBtn;
    private View fMainTextArea;
    private ImageButton fCancelBtn;
    private MainTopViewEventListener fMainTopViewEventListener = nullListener;
    private Drawable savedBackground;
    private MainTopViewGhostBackground fBackgroundGhost;
    private ImageView fSearchNearbySpotBtnViewOn;
    private ImageView fSearchNearbySpotBtnViewOff;
    private ImageView fEndSearchImageView;
    
    private RelativeLayout fTransparentContainer;
    private RelativeLayout fTransparentBackBtn;
    private RelativeLayout fTransparentSearchBtn;
    private TextView fTransparentSearchTabView;
    
    /**
     * Background behind the normal bar; hideTopViewAlpha and showTopViewAlpha change its alpha.
     */
    private View ftransparentBackground;
    
    /**
     * When false, taps on the text area or the search text are ignored, but the end-search and
     * transparent search buttons still fire onSearchTap.
     */
    private boolean fEnableTextTouch = true;
    /**
     * Set true only by an animated hide, hideTopViewAlpha(true), and set false by
     * showTopViewAlpha; an instant hide leaves it unchanged.
     */
    private boolean fTransparent;

    /**
     * Shared no-op listener, static because it holds no state.
     */
    private static final MainTopViewEventListener nullListener = new MainTopViewEventListener() {
        @Override
        public void onTapBackBtn() {

        }

        @Override
        public void onSearchTap() {

        }

        @Override
        public void onClear() {

        }

        @Override
        public void onBackList() {
        }
    };

    public enum FRONT_ICON {
        SEARCH_IMG, BACK_BTN
    }

    public static interface MainTopViewEventListener {
        void onTapBackBtn();

        void onSearchTap();

        void onClear();

        void onBackList();
    }

    public MainTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
    }

    public MainTopView(Context context) {
        // The cast selects the String overload, so this is the same as constructing with no
        // initial text.
        this(context, (String) null);
    }

    public MainTopView(Context context, String initText) {
        super(context);
        initContentView();
        // The initial text is used both as text and as hint, so it still shows as the hint after
        // the text is cleared.
        if (initText != null) {
            fSearchTabView.setText(initText);
            fSearchTabView.setHint(initText);
        }
    }

    public void setQuery(String query) {
        // An empty or null query leaves the current text in place, but the input area is
        // re-enabled either way.
        if (!TextUtils.isEmpty(query))
            fSearchTabView.setText(query);

        toggleSearchInputAreaEnabled(true);
    }

    /**
     * 검색 후 키워드를 보여줄때 editText를 disable 처리하며 setQuery를 대체함.
     */
    public void setReadonlyQuery(String query) {
        // setQuery enables the input area, so disabling it must come after that call.
        setQuery(query);
        toggleSearchInputAreaEnabled(false);
    }

    /**
     * 입력창 및 관련 버튼 enabled 상태 토글
     */
    private void toggleSearchInputAreaEnabled(boolean enabled) {
        fMainTextArea.setEnabled(enabled);
        fSearchImageView.setEnabled(enabled);
        fSearchTabView.setEnabled(enabled);
    }
    
    public boolean isTransparentMode() {
        return fTransparent;
    }

    private void initContentView() {
        inflate(getContext(), R.layout.main_top_view, this);

        setBackgroundColor(Color.TRANSPARENT);

        fContainer = (LinearLayout) findViewById(R.id.LinearLayout_main_top_view_container);

        ftransparentBackground = findViewById(R.id.View_main_top_view_transparentBackground);
        
        fMainMenuView = (RelativeLayout) findViewById(R.id.RelativeLayout_main_top_view_menu_btn);
        fMainMenuView.setOnClickListener(this);
        
        fSearchTabView = (TextView) findViewById(R.id.EditText_main_top_view_searchTab);
        fSearchTabView.setOnClickListener(this);

        fSearchImageView = (ImageView) findViewById(R.id.ImageView_main_top_view_search_btn);
        fSearchImageView.setOnClickListener(this);

        fMainTextArea = findViewById(R.id.Layout_main_top_view_Text);
        fMainTextArea.setOnClickListener(this);

        fCancelBtn = (ImageButton) findViewById(R.id.Button_main_top_view_Cancel);
        fCancelBtn.setOnClickListener(this);

        fFrontBackBtn = (ImageView) findViewById(R.id.ImageView_main_top_view_back_btn);
        fFrontBackBtn.setOnClickListener(this);

        fEndSearchImageView = (ImageView) findViewById(R.id.ImageView_main_top_view_search_btn_end);
        fEndSearchImageView.setOnClickListener(this);

        // Ghost background whose drawer top is set through setDrawerTop; only openGhoBackground
        // makes it visible.
        fBackgroundGhost = (MainTopViewGhostBackground) findViewById(R.id.View_main_top_view_transparentBackground_ghost);

        
        fTransparentContainer = (RelativeLayout) findViewById(R.id.ImageView_main_top_view_transparent_container);
        fTransparentSearchTabView = (TextView) findViewById(R.id.EditText_main_top_view_transparent_searchTab);
        fTransparentBackBtn = (RelativeLayout) findViewById(R.id.ImageView_main_top_view_transparent_btn_back_wrap);
        fTransparentSearchBtn = (RelativeLayout) findViewById(R.id.ImageView_main_top_view_transparent_btn_search_wrap);
        
        // The transparent search text gets no listener; in this layout only the back and search
        // wraps react to taps.
        fTransparentBackBtn.setOnClickListener(this);
        fTransparentSearchBtn.setOnClickListener(this);
        
    }

    public void showTransparentButton(boolean b) {
        if(b){
            // Exactly one of the two containers is visible at a time.
            fContainer.setVisibility(View.GONE);
            fTransparentContainer.setVisibility(View.VISIBLE);
        }else{
            fContainer.setVisibility(View.VISIBLE);
            fTransparentContainer.setVisibility(View.GONE);
        }
    }
    
    public void openGhoBackground() {
        fBackgroundGhost.setVisibility(View.VISIBLE);
    }

    public void setDrawerTop(int top) {
        fBackgroundGhost.setDraewerTop(top);
    }

    public void toggleLeftIcon(FRONT_ICON type) {

        // The search icon and the back button share one slot, and only one of them is visible; a
        // null type changes nothing.
        if (type == FRONT_ICON.SEARCH_IMG) {
            fSearchImageView.setVisibility(View.VISIBLE);
            fFrontBackBtn.setVisibility(View.GONE);
        } else if (type == FRONT_ICON.BACK_BTN) {
            fSearchImageView.setVisibility(View.GONE);
            fFrontBackBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setTextColor(int res) {
        fSearchTabView.setTextColor(res);
    }

    public void showEndSearchButton(boolean isShow) {
        if (isShow)
            fEndSearchImageView.setVisibility(VISIBLE);
        else
            fEndSearchImageView.setVisibility(GONE);
    }

    public void showMenuButton(boolean isShow) {
        if (isShow)
            fMainMenuView.setVisibility(VISIBLE);
        else
            fMainMenuView.setVisibility(GONE);
    }

    public void setToggleNearSpotButton(boolean isShow) {
        if (isShow) {
            fSearchNearbySpotBtnViewOn.setVisibility(VISIBLE);
            fSearchNearbySpotBtnViewOff.setVisibility(GONE);
        } else {
            fSearchNearbySpotBtnViewOff.setVisibility(VISIBLE);
            fSearchNearbySpotBtnViewOn.setVisibility(GONE);
        }
    }

    public void setVisibleClearBtn(int visibility, boolean isClearState) {

        // isClearState picks the x icon, otherwise the delete icon; visibility takes a View
        // constant such as VISIBLE or GONE and is applied after the image is set.
        if (isClearState) {
            fCancelBtn.setImageResource(R.drawable.indoormap_search_edit_btn_x);
        } else {
            fCancelBtn.setImageResource(R.drawable.indoormap_search_edit_btn_delete);
        }

        fCancelBtn.setVisibility(visibility);
    }

    public void setEventListener(MainTopViewEventListener fMainTopViewEventListener) {
        this.fMainTopViewEventListener =
            fMainTopViewEventListener == null ? nullListener : fMainTopViewEventListener;
    }

    @Override
    public void onClick(View v) {
        // Text taps honor fEnableTextTouch. The search icon reports onTapBackBtn, while the front
        // back button and the transparent back button report onBackList.
        if (v.equals(fMainTextArea) || v.equals(fSearchTabView)) {
            if (fEnableTextTouch) {
                fMainTopViewEventListener.onSearchTap();
            }
        } else if (v.equals(fEndSearchImageView) || v.equals(fTransparentSearchBtn)) {
            fMainTopViewEventListener.onSearchTap();
        } else if (v.equals(fSearchImageView)) {
            fMainTopViewEventListener.onTapBackBtn();
        } else if (v.equals(fCancelBtn)) {
            fMainTopViewEventListener.onClear();
        } else if (v.equals(fFrontBackBtn) || v.equals(fTransparentBackBtn)) {
            fMainTopViewEventListener.onBackList();
        } 


    }

    public void setEnableTextTouch(boolean b) {
        fEnableTextTouch = b;
    }
    
	public void hideTopViewAlpha(boolean isFromDrawer) {
        if(!isFromDrawer){
            // Without the drawer, alpha drops to 0 at once and fTransparent is left as it was;
            // from the drawer it fades from 1 to 0 over 300 ms and marks the bar transparent.
            ftransparentBackground.setAlpha(0);
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ftransparentBackground, "alpha", 1f, 0f);
    	    objectAnimator.setRepeatCount(0);
        	objectAnimator.setDuration(300);
        	objectAnimator.start();
        	
            fTransparent = true;
        }
	}
    
	public void showTopViewAlpha() {
		
	    // The background and the search text both fade from 0 to 1 over 500 ms, started together;
	    // fTransparent is cleared as soon as the fades start, not when they end.
	    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ftransparentBackground, "alpha", 0f, 1f);
	    objectAnimator.setRepeatCount(0);
    	objectAnimator.setDuration(500);
    	objectAnimator.start();
    	
    	fTransparent = false;
    	
	    objectAnimator = ObjectAnimator.ofFloat(fSearchTabView, "alpha", 0f, 1f);
	    objectAnimator.setRepeatCount(0);
    	objectAnimator.setDuration(500);
    	objectAnimator.start();
	}

	public void showTopViewTransparentText() {
        // Fades the transparent layout's text in over 300 ms, and hideTopViewTransparentText runs
        // the reverse. Each starts from a fixed value, so a call made during the opposite fade
        // jumps to that value before animating.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(fTransparentSearchTabView, "alpha", 0f, 1f);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setDuration(300);
        objectAnimator.start();
	}
	
	public void hideTopViewTransparentText() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(fTransparentSearchTabView, "alpha", 1f, 0f);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setDuration(300);
        objectAnimator.start();
	}
	
	public void setTransparentText(String msg) {
	    fTransparentSearchTabView.setText(msg);
	}
}
