/*
 * A compact navigation guide row: auto-resizing guide text, optionally led by a number image, and
 * a top icon chosen by resource id. setData fills both from an RGPointInfo and then requests a new
 * layout, since the text and the icon can change the cell's size.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.naver.sally.rg.RGPointInfo;
import com.naver.sally.view.AutoResizeTextView;

import jp.linecorp.LINEMAPS.dev.R;

public class SimpleNaviCell extends LinearLayout {

	private AutoResizeTextView fGuideText;
	private ImageView fIcon;

	public SimpleNaviCell(Context context) {
		super(context);
		init();
	}

	public SimpleNaviCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.simple_navi_cell, this, true);
		fGuideText = (AutoResizeTextView) findViewById(R.id.AutoResizeTextView_SimpleNaviCell_autoview);
		fIcon = (ImageView) findViewById(R.id.ImageView_SimpleNaviCell_top);
	}

	public void setData(RGPointInfo guideInfo, boolean isPanView ) {
		// Empty or null guide text leaves the previous text unchanged.
		if( !TextUtils.isEmpty(guideInfo.getText()) ) {
			// prefix the text with the number image when one is available
			BitmapDrawable drawable = guideInfo.getNumberNormalImage();
			if( drawable != null ) {
				ImageSpan span = new ImageSpan(getContext(), drawable.getBitmap(), ImageSpan.ALIGN_BOTTOM);
				// Two spaces are prepended: the ImageSpan over range 0 to 1 replaces the first
				// space with the number bitmap, and the second space separates the picture from
				// the text; ALIGN_BOTTOM lines up the bitmap's bottom with the text's bottom.
				SpannableString ss = new SpannableString("  " + guideInfo.getText());
				ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				fGuideText.setText(ss);
			} else {
				fGuideText.setText( guideInfo.getText() );
			}
		}
		
		int slidingResId = guideInfo.getSlidingIconId();
		
		// A resource id of 0 means no icon and hides the icon view; a drawable that resolves to
		// null hides it as well.
		if( slidingResId == 0 ) {
			fIcon.setVisibility(View.GONE);
		} else {
			Drawable iconDrawable = getContext().getResources().getDrawable(slidingResId);
			if( iconDrawable != null ) {
				fIcon.setImageDrawable(iconDrawable);
				fIcon.setVisibility(View.VISIBLE);
			} else {
				fIcon.setVisibility(View.GONE);
			}
		}
		
		// Re-measures the cell, so new text or a shown or hidden icon updates its size.
		requestLayout();
	}

}
