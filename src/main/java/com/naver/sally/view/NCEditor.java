/*
 * An EditText that can be made read-only while still passing confirm keys, tells a listener about
 * committed completions and about a keyboard that is about to show, and tidies the text after a
 * paste. Keyboard display goes through the InputMethodManager fetched in init, often through
 * chains of posted, delayed runnables so that focus is requested before the soft input is shown
 * and the cursor is revealed last. While the field is empty, losing focus sets the input type to
 * TYPE_NULL and regaining focus restores the type read at construction.
 */
package com.naver.sally.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 키보드 표시 제어와 붙여넣기 처리를 제공하는 EditText.
 */
public class NCEditor extends EditText {
	public interface OnCommitCompletionListener {
		public void willKeyboardVisible();

		public void onCommitCompletion(CompletionInfo text);
	}

	/**
	 * Optional; every use checks it for null.
	 */
	private OnCommitCompletionListener mListener;

	private boolean mEditable = true;
	private String mQuery;
	private InputMethodManager imm;

	/**
	 * Kept in a field so that requestShowKeyboard can cancel a pending show with removeCallbacks
	 * before it schedules a new one.
	 */
	private Runnable fRunnable = new Runnable() {

		@Override
		public void run() {
			imm.showSoftInput(NCEditor.this, 0);
			setCursorVisible(true);
		}
	};

	public NCEditor(Context context) {
		super(context);
		init();
	}

	public NCEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Read before any change, so the focus listener can restore the original type.
		final int inputType = getInputType();
		imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				// Only an empty field switches type; once it holds text, it keeps whatever type it
				// has.
				if (getEditableText().length() == 0) {
					if (hasFocus) {
						setInputType(inputType);
					} else {
						setInputType(InputType.TYPE_NULL);
					}
				}
			}
		});
	}

	public void setOnCommitCompletionListener(OnCommitCompletionListener listener) {
		mListener = listener;
	}

	/**
	 * dispatchKeyEvent checks mEditable; turning off focus in touch mode keeps taps from focusing
	 * the field.
	 */
	public void setEditable(boolean bEditable) {
		mEditable = bEditable;
		setCursorVisible(bEditable);
		setFocusableInTouchMode(bEditable);
	}

	public boolean isEditable() {
		return mEditable;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (mEditable == false) {

			// 편집 불가 상태에서도 확인/엔터 키는 전달한다.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				return super.dispatchKeyEvent(event);
			}
			return false;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onCommitCompletion(CompletionInfo text) {
		if (mListener != null) {
			mListener.onCommitCompletion(text);
		}
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The snapshot is taken before super runs the menu action, so after a paste it still holds
		// the text from before the paste.
		mQuery = getText().toString();

		boolean consumed = super.onTextContextMenuItem(id);

		switch (id) {
		case android.R.id.paste:
			// 붙여넣기
			if (!TextUtils.isEmpty(mQuery)) {
				onTextPaste(mQuery);
			}
			break;
		}

		return consumed;
	}

	/**
	 * 붙여넣기가 생겼을 경우
	 * 
	 * @param oldStr
	 *            붙여넣기 전의 string
	 */
	private void onTextPaste(final String oldStr) {
		// newStr is the trimmed text with every occurrence of the old text removed. If totalStr
		// exceeds 100 characters only newStr is kept; the cursor always goes to the
		// end.
		final String totalStr = getText().toString().trim();
		final String newStr = totalStr.replace(oldStr, "").trim();

		String newTotal = totalStr;

		// A 90-character field plus a 20-character paste gives 110 characters, so the field is
		// replaced by newStr.
		if (newTotal != null && newTotal.length() > 100) {
			setText(newStr);
			setSelection(newStr.length());
		}else {
			setText(newTotal);
			setSelection(newTotal.length());
		}
	}

	public void hideKeyboard() {
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * Runs after 200 ms and only while enabled; unlike requestShowKeyboard, it neither requests
	 * focus nor tells the listener.
	 */
	public void showKeyboard() {
		if (isEnabled()) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					imm.showSoftInput(NCEditor.this, 0);
				}
			},  200);
		}
	}

	/**
	 * 키보드 상태 설정
	 * 
	 * @param request
	 *            visible인지
	 */
	public void setKeyboardVisible(boolean request) {
		// Acts at once, with no delay and no focus request.
		if (request) {
			imm.showSoftInput(this, 0);
		} else {
			imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
		}
	}

	/**
	 * Hands the list to the current input method; an entry the user picks comes back through
	 * onCommitCompletion.
	 */
	public void setCompletion(CompletionInfo[] completions) {
		imm.displayCompletions(this, completions);
	}

	public void showKeyboardAndFireWillKeyboardVisible() {
		postShowKeyboard();
	}

	/**
	 * After 200 ms it notifies the listener, then on a later pass toggles the soft input and calls
	 * postShowKeyboard, which notifies the listener a second time.
	 */
	public void toggleKeyboardAndFireWillKeyboardVisible() {
		if (isEnabled()) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					fireWillKeyboardVisible();
					postDelayed(new Runnable() {
						@Override
						public void run() {
							imm.toggleSoftInput(0, 0);
							postShowKeyboard();
						}
					}, 0);
				}
			},  200);
		}
	}

	public boolean isKeyboardVisible() {
		boolean ret = false;

		// isActive with no argument reports whether any view is active in the input method, not
		// whether the keyboard is on screen.
		if (imm != null) {
			ret = imm.isActive();
		}

		return ret;
	}

	private void fireWillKeyboardVisible() {
		if (mListener != null)
			mListener.willKeyboardVisible();
	}

	/**
	 * 열때는 4단계로 열고, 닫을때는 1단계로 닫는다.
	 */
	public void postShowKeyboard() {
		// The chain hides the cursor and notifies the listener at once, requests focus on the next
		// pass, shows the soft input 500 ms later, requests focus again after another 500 ms, and
		// shows the cursor 500 ms after that, about 1.5 s in all.
		if (isEnabled()) {
			// Without a key listener the field takes no typed input, so it only gets focus after
			// 200 ms and no keyboard is requested.
			if (this.getKeyListener() != null) {
				setCursorVisible(false);
				fireWillKeyboardVisible();
				post(new Runnable() {

					@Override
					public void run() {
						requestFocus();
						postDelayed(new Runnable() {

							@Override
							public void run() {
								imm.showSoftInput(NCEditor.this, 0);
								postDelayed(new Runnable() {

									@Override
									public void run() {
										requestFocus();
										postDelayed(new Runnable() {

											@Override
											public void run() {
												setCursorVisible(true);
											}
										}, 500);
									}
								}, 500);
							}
						}, 500);
					}
				});
			} else {
				postDelayed(new Runnable() {

					@Override
					public void run() {
						requestFocus();
					}
				}, 200);
			}
		}
	}

	/**
	 * 키보드를 1단계로 띄운다.
	 */
	public void requestShowKeyboard() {
		// Cancels an earlier pending show, so repeated calls leave a single show 200 ms after the
		// latest call.
		removeCallbacks(fRunnable);

		if (isEnabled()) {
			if (this.getKeyListener() != null) {
				setCursorVisible(false);
				fireWillKeyboardVisible();

				// Focus is requested at once here, whereas postShowKeyboard posts that request.
				requestFocus();
				postDelayed(fRunnable, 200);

			} else {
				postDelayed(new Runnable() {

					@Override
					public void run() {
						requestFocus();
					}
				}, 200);
			}
		}
	}
}
