/*
 * Builds a single-line route search field by inflating its own layout and binding the editor,
 * delete button and left icon into fields declared in NCSearchText. The editor is limited to
 * MAX_TEXT_LENGTH characters, flagged for auto-complete and given a search action. This view
 * receives its text, focus, click, editor-action and completion callbacks. Styled attributes from
 * the NCSearchText set supply the hint and whether editing is allowed.
 */
package com.naver.sally.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.linecorp.LINEMAPS.dev.R;

public class NCRouteSearchText extends NCSearchText {
	protected static final int MAX_TEXT_LENGTH = 100;

	public NCRouteSearchText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initSearchText(Context context, AttributeSet attrs) {

		setOrientation(HORIZONTAL);
		View.inflate(context, R.layout.route_search_text, this);

		mEditText = (NCEditor) findViewById(R.id.route_editText);
		mEditText.setEllipsize(TextUtils.TruncateAt.END);
		mEditText.setSingleLine(true);
		InputFilter[] filterArray = new InputFilter[1];
		// LengthFilter cuts typed or pasted input to fit; pasting into a 95-character field keeps
		// only the first 5 pasted characters.
		filterArray[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH);
		mEditText.setFilters(filterArray);
		mEditText.addTextChangedListener(this);
		mEditText.setOnFocusChangeListener(this);
		mEditText.setOnClickListener(this);
		mEditText.setOnEditorActionListener(this);
		mEditText.setOnCommitCompletionListener(this);

		int type = mEditText.getInputType();

		// setRawInputType only adds the auto-complete flag, without the other changes setInputType
		// would make, so the input method may offer completions.
		mEditText.setRawInputType(type | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		mBtnRightDel = (ImageButton) findViewById(R.id.route_right_del);
		mBtnRightDel.setFocusable(true);
		mBtnRightDel.setOnClickListener(this);

		// The container takes on its children's drawable states, so a focused editor shows the
		// whole box as focused.
		setAddStatesFromChildren(true);

		mLeftIcon = (ImageView) findViewById(R.id.route_left_route_type);

		setAddStatesFromChildren(true);

		if (attrs != null) {
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NCSearchText);
			// Indexes 0 and 1 are positions in the NCSearchText styleable array, read as the hint
			// and as the editable flag, which defaults to true.
			String hint = typedArray.getString(0);
			setHint(hint);

			mEditable = typedArray.getBoolean(1, true);

			// Only false needs applying, because NCEditor starts out editable.
			if (!mEditable) {
				mEditText.setEditable(false);
			}

			typedArray.recycle();
		}
	}
}
