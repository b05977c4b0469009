/*
 * A horizontal search box that inflates search_text into itself and combines an NCEditor with a
 * delete button and a left icon. The editor's text, focus, click, editor-action and completion
 * events all arrive here and are passed on to one CallBackListener. Taps are reported as small
 * integer button codes. The delete button is shown or hidden from the current text and the
 * mEditable flag, and keyboard calls are passed straight to the editor. initSearchText must run
 * before anything else, because every other method reads the fields it sets.
 */
package com.naver.sally.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * The class registers itself as each listener on the editor, so every editor event passes through
 * here. Until setCallBackListener is called, those events go no further.
 */
public class NCSearchText extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener, NCEditor.OnCommitCompletionListener
{
    /**
     * Matches the 100-character cap that initSearchText installs; setFilter can replace that cap
     * with another limit.
     */
    public static final int MAX_TEXT_LENGTH = 100;
    /**
     * These are the button codes sent to onButtonClick; onClick passes the literals 4, 3 and 1,
     * which match these three constants.
     */
    protected static final int SEARCHTEXT_BACK = 4;
    protected static final int SEARCHTEXT_DELETE = 3;
    protected static final int SEARCHTEXT_TEXTEDIT = 1;
    protected ImageButton mBtnRightDel;
    protected NCEditor mEditText;
    protected ImageView mLeftIcon;
    protected CallBackListener mListener;
    /**
     * Starts true and may be set from styled attribute index 1; while false, resetDeleteVisibility
     * keeps the delete button hidden.
     */
    protected boolean mEditable = true;

    public NCSearchText(Context context)
    {
        super(context);
        initSearchText(context, null);
    }

    public NCSearchText(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initSearchText(context, attributeSet);
    }

    public void willKeyboardVisible() {

    }

    public NCEditor getEditor(){
          return mEditText;
    }
    /**
     * Both constructors call this once; when built from code, attributeSet is null, so the hint
     * and editability keep their defaults.
     */
    protected void initSearchText(Context context, AttributeSet attributeSet)
    {
        this.setOrientation(LinearLayout.HORIZONTAL);

        // With this as the root, the layout's children are added under this view, which lets the
        // findViewById calls below find them.
        inflate(context, R.layout.search_text, this);

        this.mEditText = (NCEditor)this.findViewById(R.id.editText);
        this.mEditText.setSingleLine(true);
        this.mEditText.setEllipsize(TextUtils.TruncateAt.END);
        this.mEditText.setSingleLine();
        // A single LengthFilter replaces any filters set by the layout, so edits past 100
        // characters are cut off.
        InputFilter[] arrayOfInputFilter = new InputFilter[1];
        arrayOfInputFilter[0] = new InputFilter.LengthFilter(100);
        this.mEditText.setFilters(arrayOfInputFilter);

        this.mEditText.addTextChangedListener(this);
        this.mEditText.setOnFocusChangeListener(this);
        this.mEditText.setOnClickListener(this);
        this.mEditText.setOnEditorActionListener(this);
        this.mEditText.setOnCommitCompletionListener(this);

        // setRawInputType adds the flag to the existing type bits without changing the editor's
        // key listener.
        int inputType = this.mEditText.getInputType();
        // 0x10000 = InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
        this.mEditText.setRawInputType(inputType | 0x10000);
        this.mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        this.mBtnRightDel = ((ImageButton)this.findViewById(R.id.right_del));
        this.mBtnRightDel.setFocusable(true);
        this.mBtnRightDel.setOnClickListener(this);

        // Child drawable states are merged into this container; childDrawableStateChanged limits
        // refreshes to changes from the editor.
        this.setAddStatesFromChildren(true);

        this.mLeftIcon = ((ImageView)this.findViewById(R.id.left_route_type));
        this.mLeftIcon.setOnClickListener(this);

        this.setAddStatesFromChildren(true);

        if (attributeSet != null)
        {
            // Index 0 is read as the hint string and index 1 as the editable flag; getString gives
            // null when the hint is absent.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.NCSearchText);
            String hintText = typedArray.getString(0);
            this.setHint(hintText);

            this.mEditable = typedArray.getBoolean(1, true);
            if (!this.mEditable) {
                this.mEditText.setEditable(false);
            }

            // Returns the TypedArray to the framework; it must come after the last read.
            typedArray.recycle();
        }
    }

    public void setKeyboardVisible(boolean show) {
            mEditText.setKeyboardVisible(show);
    }

    public boolean isKeyboardVisible() {
            return mEditText.isKeyboardVisible();
    }

    public void postShowKeyboard() {
        this.mEditText.postShowKeyboard();
    }

    public void requestShowKeyboard() {
        this.mEditText.requestShowKeyboard();
    }

    public void hideKeyboard() {
        this.mEditText.hideKeyboard();
    }

    public void setCompletion(CompletionInfo[] text)
    {
        this.mEditText.setCompletion(text);
    }

    /**
     * Only drawable-state changes from the editor refresh this container; changes from the delete
     * button or the left icon are ignored.
     */
    public void childDrawableStateChanged(View view)
    {
        if (view == this.mEditText)
            super.childDrawableStateChanged(view);
    }

    /**
     * Runs after every change, including setText calls and the delete button's clearing, so the
     * button's visibility is updated before the listener receives the full string.
     */
    public void afterTextChanged(Editable editable)
    {
        resetDeleteVisibility();
        if (this.mListener != null)
            this.mListener.afterTextChanged(this, editable.toString());
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {
    }

    /**
     * Only the editor is registered for focus, so focused is the editor's own focus state.
     */
    public void onFocusChange(View view, boolean focused)
    {
        if (this.mListener != null)
            this.mListener.onEditorFocusChange(this, focused);
    }

    public void onClick(View view)
    {
        // setText("") fires afterTextChanged synchronously first, so the listener sees an empty
        // string and the button hides before onButtonClick arrives with SEARCHTEXT_DELETE.
        if (view == this.mBtnRightDel)
        {
            this.mEditText.setText("");
            if (this.mListener != null)
                this.mListener.onButtonClick(this, 3);
        }
        else if (view == this.mLeftIcon)
        {
            // A tap on the left icon is reported as SEARCHTEXT_BACK.
            if (this.mListener != null)
                this.mListener.onButtonClick(this, 4);
        }
        else if (view == this.mEditText)
        {
            // A tap inside the editor is reported as SEARCHTEXT_TEXTEDIT.
            if (this.mListener != null)
                this.mListener.onButtonClick(this, 1);
        }
    }

    public void onCommitCompletion(CompletionInfo text)
    {
        if (this.mListener != null)
            this.mListener.onCommitCompletion(this, text);
    }

    public void setHint(String hintText)
    {
        this.mEditText.setHint(hintText);
    }

    public void setText(CharSequence charSequence)
    {
        this.mEditText.setText(charSequence);
        // Puts the caret after the last character; for example, "abc" gives selection 3.
        this.mEditText.setSelection(this.mEditText.length());
        resetDeleteVisibility();
    }
    public void setSelection(int index){
    		this.mEditText.setSelection(index);
    }
    /**
     * afterTextChanged may show the delete button during setText; the GONE applied afterwards wins
     * until the next edit recomputes visibility.
     */
    public void setTextWithoutDeleteImage(String gpsAddres)
    {
        this.mEditText.setText(gpsAddres);
        this.mEditText.setSelection(this.mEditText.length());
        this.mBtnRightDel.setVisibility(View.GONE);
    }

    public String getText()
    {
        return this.mEditText.getText().toString();
    }

    public void setEditTextPadding(int start, int top, int space, int end)
    {
        this.mEditText.setPadding(start, top, space, end);
    }

    /**
     * Returns the listener's answer; with no listener it returns false, so TextView goes on with
     * its default handling of the action.
     */
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
    {
        if(mListener != null){
        	 return mListener.onEditorAction(this, i, keyEvent);
        } else {
        	return false;
        }
    }

    /**
     * Visible only when the text is non-empty and mEditable is true; for example, "a" in a
     * non-editable box stays GONE.
     */
    protected void resetDeleteVisibility()
    {
        Editable editable = this.mEditText.getText();
        if ((editable.length() > 0) && (this.mEditable))
            this.mBtnRightDel.setVisibility(View.VISIBLE);
        else
            this.mBtnRightDel.setVisibility(GONE);
    }

    /**
     * Overrides the length and editability rule, but only until the next text change calls
     * resetDeleteVisibility.
     */
    public void setDeleteVisibility(boolean isVisible) {
        if(isVisible)
            this.mBtnRightDel.setVisibility(View.VISIBLE);
        else
            this.mBtnRightDel.setVisibility(GONE);
    }

    public void setDeleteImage(Drawable drawable) {
            this.mBtnRightDel.setImageDrawable(drawable);
    }

    /**
     * The event always goes on to super. When the focused child is the editable editor, a
     * DPAD-center key down also asks for the keyboard.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent)
    {
        View view = this.getFocusedChild();
                if ((view == this.mEditText) && (this.mEditText.isEditable())) {
                    // 23 = KeyEvent.KEYCODE_DPAD_CENTER, 0 = KeyEvent.ACTION_DOWN
                    if (keyEvent.getKeyCode() == 23) {
                        if (keyEvent.getAction() == 0) {
                            this.setKeyboardVisible(true);
                        }
                    }
                }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Only one listener is held; a new one replaces the old, and null stops all callbacks.
     */
    public void setCallBackListener(CallBackListener paramCallBackListener)
    {
        this.mListener = paramCallBackListener;
    }

    public static abstract interface CallBackListener
    {
        /**
         * spanText is the editor's whole text after each change.
         */
        public abstract void afterTextChanged(NCSearchText searchText, String spanText);

        /**
         * buttonType is one of SEARCHTEXT_DELETE, SEARCHTEXT_BACK or SEARCHTEXT_TEXTEDIT.
         */
        public abstract void onButtonClick(NCSearchText searchText, int buttonType);

        public abstract void onEditorFocusChange(NCSearchText searchText, boolean paramBoolean);

        public abstract boolean onEditorAction(NCSearchText searchText, int actionId, KeyEvent event);

        public abstract void onCommitCompletion(NCSearchText searchText, CompletionInfo text);
    }

	public void setTextSize(float textSize) {
		// The value is always taken in dip units.
		this.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}

	public void setTextColor(int color) {
		this.mEditText.setTextColor(color);
	}

	public void setHintColor(int color) {
		this.mEditText.setHintTextColor(color);
	}

	public void showLeftIconVisibility(boolean visibility) {
		if(mLeftIcon != null){
			if(visibility){
				mLeftIcon.setVisibility(View.VISIBLE);
				} else {
					mLeftIcon.setVisibility(View.GONE);
				}
		}
		
	}

	/**
	 * Applies resId as the left icon's background; the icon's image and visibility stay as they
	 * are.
	 */
	public void setLeftIconVisibility(int resId) {
		if(mLeftIcon != null){
			mLeftIcon.setBackgroundResource(resId);
		}
		
	}

	public void setLeftIconImage(int resId) {
		if(mLeftIcon != null){
			mLeftIcon.setImageResource(resId);
		}
		
	}
	
	/**
	 * Only the left padding changes; the other three sides are read back and kept.
	 */
	public void setEditTextLeftPadding(int leftPx){
		mEditText.setPadding(leftPx, mEditText.getPaddingTop(), mEditText.getPaddingRight(), mEditText.getPaddingBottom());
	}

	/**
	 * The value goes through UIUtil.pxFromDp first. The cast assumes LinearLayout.LayoutParams and
	 * throws ClassCastException for any other type.
	 */
	public void setLeftIconLeftMargin(float leftMargin) {
		LayoutParams layoutParams = (LayoutParams)mLeftIcon.getLayoutParams();
		layoutParams.leftMargin = UIUtil.pxFromDp(leftMargin);
		mLeftIcon.setLayoutParams(layoutParams);
	}

	/**
	 * Applied as right padding inside the button rather than as a layout margin.
	 */
	public void setDelBtnRightMargin(float rightMargin) {
		int paddingPx = UIUtil.pxFromDp(rightMargin);
		mBtnRightDel.setPadding(mBtnRightDel.getPaddingLeft(), mBtnRightDel.getPaddingTop(), paddingPx, mBtnRightDel.getPaddingBottom());
	}
	
	public void setDelBtnLeftMargin(float leftMargin) {
		int paddingPx = UIUtil.pxFromDp(leftMargin);
		mBtnRightDel.setPadding( paddingPx, mBtnRightDel.getPaddingTop(), mBtnRightDel.getPaddingRight(), mBtnRightDel.getPaddingBottom());
		
	}

	/**
	 * One value sets both sides, so the button is always square.
	 */
	public void setDelBtnWidthHeight(float width) {
		LayoutParams param = (LayoutParams) mBtnRightDel.getLayoutParams();
		param.width = UIUtil.pxFromDp(width);
		param.height = UIUtil.pxFromDp(width);
		mBtnRightDel.setLayoutParams(param);
	}
	
	/**
	 * Replaces the whole filter array, including the default 100-character cap; the new limit
	 * applies to later edits.
	 */
	public void setFilter(int limitCnt){
		InputFilter[] arrayOfInputFilter = new InputFilter[1];
        arrayOfInputFilter[0] = new InputFilter.LengthFilter(limitCnt);
        this.mEditText.setFilters(arrayOfInputFilter);
 
	}
}
