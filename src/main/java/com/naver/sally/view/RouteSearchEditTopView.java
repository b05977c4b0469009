/*
 * Top bar with two route search fields, start and goal, plus a swap control, a my-location button
 * and a go-to-map button. It forwards clicks, clears, focus gains, text changes and editor actions
 * to one RouteSearchEditTopViewListener. The constructor registers this view as the click listener
 * and as the callback for both fields. Each handler dereferences fListener without a null check,
 * so setListener must run before any event arrives. Focus gains record the last focused field in
 * fIsStartSearchTextFocused, and the keyboard helpers use that flag to pick which field to act on.
 */
package com.naver.sally.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.CompletionInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * NCSearchTextView 를 커스터마징화하기 위한 화면 
 * 출발지와 도착지를 입력할 수 있는 컨트롤이 있으며 swap route 아이콘,
 * my location 버튼과 go map 버튼이 있다.
 */
public class RouteSearchEditTopView extends LinearLayout implements View.OnClickListener, NCSearchText.CallBackListener {

	/**
	 * True after the start field last gained focus, false after the goal field did. It starts
	 * false, so before any focus event the keyboard helpers target the goal field.
	 */
	private boolean fIsStartSearchTextFocused;
	private RouteSearchEditTopViewListener fListener;
	private NCRouteSearchText fStartSearchText;
	private NCRouteSearchText fGoalSearchText;
	private View fSwapView;
	private Button fMyLocationButton;
	private Button fDirectMapButton;
	private ImageView fSwapRouteImageView;

	public RouteSearchEditTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.route_search_edit_top_view, this);
		fSwapView = findViewById(R.id.LinearLayout_RouteSearchEditTopView_swap_route);
		fMyLocationButton = (Button) findViewById(R.id.Button_RouteSearchEditTopView_mylocation);
		fDirectMapButton = (Button) findViewById(R.id.Button_RouteSearchEditTopView_go_map);
		fStartSearchText = (NCRouteSearchText)findViewById(R.id.NCRouteSearchText_RouteSearchEditTopView_start);
		fGoalSearchText = (NCRouteSearchText)findViewById(R.id.NCRouteSearchText_RouteSearchEditTopView_end);
		fStartSearchText.setCallBackListener(this);
		fGoalSearchText.setCallBackListener(this);
		fMyLocationButton.setOnClickListener(this);
		fDirectMapButton.setOnClickListener(this);
		fSwapRouteImageView = (ImageView) findViewById(R.id.ImageView_RouteSearchEditTopView_swap_route);
		fSwapView.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id. The three ids handled are the swap area, the my-location button and
	 * the go-map button registered in the constructor.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.LinearLayout_RouteSearchEditTopView_swap_route:

			// The listener is told first, then the keyboard is requested on the opposite field:
			// start focused moves it to goal, and goal focused moves it to start. If neither field
			// has focus, only the animation runs.
			fListener.onSwapRoute();

			if(fStartSearchText.hasFocus())
				fGoalSearchText.requestShowKeyboard();
			else if(fGoalSearchText.hasFocus())
				fStartSearchText.requestShowKeyboard();

			// Animation rotates around the center by 180 degrees
			RotateAnimation mRotateAnimation = new RotateAnimation(0.0f, 180.0f, fSwapRouteImageView.getWidth() / 2, fSwapRouteImageView.getHeight() / 2);
			// The pivot is half the image's current width and height, in pixels, so the 0 to 180
			// degree turn over 200 ms stays centered; e.g. a 40x40 icon pivots at (20, 20). No
			// fill-after is set, so the icon returns to its original angle when the animation
			// ends.
			mRotateAnimation.setDuration(200);
			fSwapRouteImageView.startAnimation(mRotateAnimation);

			break;

		case R.id.Button_RouteSearchEditTopView_mylocation:
			fListener.onMyLocationClick();
			break;

		case R.id.Button_RouteSearchEditTopView_go_map:
			fListener.onGoToMapClick();
			break;
		}
	}

	/**
	 * Only button type 3 is handled. The field's view id picks the callback: the start id clears
	 * start, and any other field falls to clearEndSearchText.
	 */
	@Override
	public void onButtonClick(NCSearchText searchText, int nButtonType) {
		// clear 버튼
		if (nButtonType == 3) {
			if(searchText.getId() == R.id.NCRouteSearchText_RouteSearchEditTopView_start)
				fListener.clearStartSearchText();
			else
				fListener.clearEndSearchText(); 
		}
	}

	/**
	 * Ignored: completion commits never reach the listener.
	 */
	@Override
	public void onCommitCompletion(NCSearchText searchText, CompletionInfo text) {
	}

	/**
	 * Only focus gains act here. Losing focus leaves the flag unchanged, so it keeps naming the
	 * field that most recently gained focus even after both lose it.
	 */
	@Override
	public void onEditorFocusChange(NCSearchText searchText, boolean hasFocus) {
		if(searchText.getId() == R.id.NCRouteSearchText_RouteSearchEditTopView_start && hasFocus) {
			fIsStartSearchTextFocused = true;
			fListener.startFocused();
		}
		else if(searchText.getId() == R.id.NCRouteSearchText_RouteSearchEditTopView_end && hasFocus) {
			fIsStartSearchTextFocused = false;
			fListener.goalFocused();
		}
	}

	/**
	 * Changes from either field are forwarded with this view, not the field, so the arguments
	 * don't say which field changed; isStartSearchTextFocused can tell the listener.
	 */
	@Override
	public void afterTextChanged(NCSearchText searchText, String text) {
		fListener.onChangeQuery(this, text);
	}

	/**
	 * The listener's boolean result is discarded, and true is returned for every action.
	 */
	@Override
	public boolean onEditorAction(NCSearchText searchText, int actionId, KeyEvent event) {

		fListener.onEditorAction(searchText, actionId, event);
		return true;
	}

	public boolean isStartSearchTextFocused() {
		return fIsStartSearchTextFocused;
	}

	public void setListener(RouteSearchEditTopViewListener listener) {
		fListener = listener;
	}

	/**
	 * setSkipChangeQuery(true) is called just before autoEllipsize writes shortened text, so the
	 * listener can tell that write apart from typing in the onChangeQuery that may follow.
	 */
	public interface RouteSearchEditTopViewListener {

		public void onSwapRoute();

		public void onMyLocationClick();

		public void onGoToMapClick();

		public void clearStartSearchText();

		public void clearEndSearchText();

		public void onChangeQuery(RouteSearchEditTopView topView, String query);
 
		public void startFocused();

		public void goalFocused();

		public boolean onEditorAction(NCSearchText searchText, int actionId, KeyEvent event);

		public void setSkipChangeQuery(boolean skip);
	}

	/**
	 * Hides the keyboard through whichever field currently has focus; if neither has focus,
	 * nothing happens.
	 */
	public void dismissKeyboard() {
		if (fStartSearchText.hasFocus()) {
			fStartSearchText.hideKeyboard();
		}
		if (fGoalSearchText.hasFocus()) {
			fGoalSearchText.hideKeyboard();
		}
	}

	/**
	 * Chooses the field by the last-focus flag, not by live focus.
	 */
	public boolean isKeyboardVisible(){
		return isStartSearchTextFocused() ? fStartSearchText.isKeyboardVisible() : fGoalSearchText.isKeyboardVisible(); 
	}

	/**
	 * Same effect as setShowKeyboradFocusedEditText: both request the keyboard on the field the
	 * flag names.
	 */
	public void showKeyboard() {
		if(isStartSearchTextFocused()) {
			fStartSearchText.requestShowKeyboard();
		} else {
			fGoalSearchText.requestShowKeyboard();
		}
	}
	private NCSearchText getNCSearchText(boolean isStart) {
		return isStart ? fStartSearchText : fGoalSearchText;
	}

	public String getSearchText(boolean isStart) {
		return isStart ? fStartSearchText.getText() : fGoalSearchText.getText();
	}

	/**
	 * default SearchTextIcon은 none이다.
	 * 초기 화면, text를 삭제되었을 때 none으로 설정되고 mylocation일 때에만  mylocation icon이 설정된다. 
	 */
	public void setSearchText(boolean isStart, String title) {
		// The color is reset to the default first. A title equal to the my-location string then
		// gets the icon and the highlight color, and an empty title hides the icon. Any other
		// title keeps the icon state from earlier calls. title must not be null, since equals is
		// called on it.
		NCSearchText searchText = getNCSearchText(isStart);
		
		// default color
		searchText.setTextColor(0xff434242);
		// mylocation 설정시 icon 설정 및 color 변경
		if(title.equals(getResources().getString(R.string.route_mylocation))) {
			setSearchTextIcon(isStart, true);
			searchText.setTextColor(0xff5490f0);
		} else if(TextUtils.isEmpty(title)) {
			setSearchTextIcon(isStart, false);
		}
		
		searchText.setTextWithoutDeleteImage(title);
	}

	public void setDeleteIcon(boolean isStart, boolean visible) {
		NCSearchText searchText = getNCSearchText(isStart);		
		searchText.setDeleteVisibility(visible);
	}

	/**
	 * Icon and color are tied: showing the icon sets the highlight color, and hiding it restores
	 * the default, overriding any color set before.
	 */
	public void setSearchTextIcon(boolean isStart, boolean visible) {
		NCSearchText searchText = getNCSearchText(isStart);	
		searchText.showLeftIconVisibility(visible);
		
		if(visible) 
			searchText.setTextColor(0xff5490f0);
		else
			searchText.setTextColor(0xff434242);
	}
	
	/**
	 * Same effect as showKeyboard.
	 */
	public void setShowKeyboradFocusedEditText(){
		if(fIsStartSearchTextFocused)
			fStartSearchText.requestShowKeyboard();
		else
			fGoalSearchText.requestShowKeyboard();
	}
	
	/**
	 * Requests the keyboard on the field opposite to isStart: true targets goal, and false targets
	 * start.
	 */
	public void setReverseFocus(boolean isStart){
		if(isStart)
			fGoalSearchText.requestShowKeyboard();
		else
			fStartSearchText.requestShowKeyboard();
			
	}
	
	/**
	 * Defers trimming of the chosen field until its next layout pass. The text only changes if it
	 * does not fit the field width.
	 */
	public void setSearchShortText(boolean isStart){
		if(isStart)
			autoEllipsize(fStartSearchText);
		else
			autoEllipsize(fGoalSearchText);
	}
	
	@SuppressLint("NewApi")
	private void autoEllipsize(final NCRouteSearchText ncText) {
		
		// A one-shot listener that unregisters itself before doing anything. The layout caused by
		// its own text write therefore does not trim again.
		final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				
				// removeOnGlobalLayoutListener exists from API level 16; earlier levels only offer
				// removeGlobalOnLayoutListener.
				if (UIUtil.getOsVersion() < 16) {
					ncText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					ncText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				
				// ... limit
				int ELLIPSIS_LIMIT = "...".length();
				
				// TextView size
				int textviewWidth = ncText.getWidth();
				
				// text에 ... 을 붙인 길이를 측정하여 TextView 너비와 비교한다.
				String text = ncText.getText();
				
				String measureText = text + "...";
				
				// text length
				int textLength = text.length();	
				
				// Estimates the width per character by dividing the measured width of text plus
				// "..." by the text's length alone. E.g. 10 characters measuring 130 px with the
				// ellipsis gives 13 px per character.
				float textPixel = UIUtil.measureTextLengthToPixel(ncText.mEditText.getTextSize(), measureText);			
				
				float textPerPixel = textPixel / textLength;
				
				if (textPixel > textviewWidth) {
					
					// The characters kept are the field width divided by the per-character width,
					// minus one. E.g. a 200 px field at 13 px gives (int)(15.38 - 1) = 14.
					int textPosition = (int)((textviewWidth / textPerPixel) - 1);
					
					text = text.substring(0, textPosition);
					
					// The byte length comes from getBytes() in the platform default charset. That
					// length minus ELLIPSIS_LIMIT (3) goes to UIUtil.subStringBytes, leaving room
					// for the "..." appended next.
					text = UIUtil.subStringBytes(text, text.getBytes().length - ELLIPSIS_LIMIT);
					text += "...";
					
					// Raised before the write, which may fire afterTextChanged and so
					// onChangeQuery. Nothing in this view lowers it again.
					fListener.setSkipChangeQuery(true);
					ncText.setTextWithoutDeleteImage(text);
				}
			}
		};
		
		// Registered on the field's own tree observer, so it runs on that tree's next global
		// layout.
		ncText.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}
	
	/**
	 * Switches the button between an enabled and a dimmed pair of left drawable and text color.
	 */
	public void setMyLocationIcon(boolean isMyLocationEnabled) {
		if(isMyLocationEnabled) {
			fMyLocationButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.indoormap_route_location), null, null, null);
			fMyLocationButton.setTextColor(Color.parseColor("#5f97f1"));
		} else {
			fMyLocationButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.indoormap_route_location_low), null, null, null);
			fMyLocationButton.setTextColor(Color.parseColor("#b8bab7"));
		}
	}
}
