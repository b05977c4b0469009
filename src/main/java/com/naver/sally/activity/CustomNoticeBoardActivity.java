/*
 * Gives the inherited notice board a full-width header, 50 dp tall and inflated from the notice
 * header layout, that finishes the activity when tapped, and sends an analytics screen view
 * whenever the activity starts.
 */
package com.naver.sally.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.naver.sally.ga.GA;
import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;
import jp.naver.common.android.notice.board.NoticeBoardActivity;

public class CustomNoticeBoardActivity extends NoticeBoardActivity
{

	@Override
	public void addHeader(LinearLayout parentLayout)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, UIUtil.pxFromDp(50.0F));
		
		LinearLayout headerLayout = (LinearLayout) inflater.inflate(R.layout.notice_board_header_view, null);
		
		parentLayout.addView(headerLayout, layoutParam);
		
		headerLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * Marked final, so subclasses cannot drop the analytics call; super.onStart runs before the
	 * view is reported.
	 */
	@Override
    public final void onStart() {
	    super.onStart();
	    
	    GA.sendView(this);
	    
    }
}
