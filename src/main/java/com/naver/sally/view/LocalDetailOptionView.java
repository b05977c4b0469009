/*
 * Lays out a place's enabled options as icon-and-label pairs that flow left to right and wrap to
 * new rows. measureHeight and onDraw repeat the same walk over optionList, skipping null entries,
 * those with option_use "0" and those with an empty label, with the same spacing and wrap test, so
 * the measured height matches the drawn rows. Any spacing change must be made in both.
 * getOptionImg and getOptionStr map option ids 1 to 16 to an icon and label resource and fall back
 * to the first ones for other ids.
 */
package com.naver.sally.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.naver.sally.model.LocalInfoModel;
import com.naver.sally.util.UIUtil;

import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

public class LocalDetailOptionView extends View {

	/** 옵션데이터 변수 */
	private List<LocalInfoModel.LocalOption> optionList;
	/** 옵션 이미지 변수 */
	private Drawable imgIcon;
	/** 텍스트 크기 변수 */
	private TextPaint textPaint;

	public LocalDetailOptionView(Context context) {
		super(context);
		initView();
	}

	public LocalDetailOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Stores the list and measures again so the height follows the new options.
	 */
	public void setLocalDetailOption(List<LocalInfoModel.LocalOption> option) {
		this.optionList = option;
		measure(getMeasuredWidth(), 0);
	}

	private void initView() {
		// Setting text size
		textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(UIUtil.pxFromDp(16));
		textPaint.setColor(Color.parseColor("#000000"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, 0);
		setMeasuredDimension(widthMeasureSpec, measureHeight());
	}

	/**
	 * A null list gives height 0. Otherwise the width is taken from the last measurement and the
	 * items are placed without drawing to find the last row's top.
	 */
	private int measureHeight() {

		int height;

		if (optionList == null) {
			height = 0;
		} else {
			// View width
			int width = getMeasuredWidth();

			// Option Image
			imgIcon = getOptionImg(1);
			// Every item is spaced using icon 01's intrinsic size, whatever icon the item actually
			// shows.
			int img_width = imgIcon.getIntrinsicWidth();
			int img_height = imgIcon.getIntrinsicHeight();

			String txt = "";
			int txt_width = 0;

			// 시작좌표
			int x_pos = 0;
			int y_pos = 0;

			// 옵션데이터를 이용해 화면에 보여줄 데이터 만들기
			for (int i = 0; i < optionList.size(); i++) {
				LocalInfoModel.LocalOption info = optionList.get(i);
				if (info != null && (!info.option_use.equals("0"))) {
					imgIcon = getOptionImg(info.option_id);
					txt = getOptionStr(info.option_id);

					// 한줄에 뿌려줄 데이터가 없는 경우 생략
					if (TextUtils.isEmpty(txt)) {
						continue;
					}

					// 글자 width
					txt_width = (int) textPaint.measureText(txt);
					int x_start = x_pos;
					// Each item takes the icon width plus a 10dp gap, then its text, then a 22.5dp
					// gap before the next item.
					x_pos += UIUtil.pxFromDp(10) + img_width;

					// 한줄을 넘어가면 다음줄로 넘김
					if (x_start > 0 && x_pos + txt_width > width) {
						// Wraps only when the item does not start the row (x_start > 0), so an
						// overlong item sits alone. With width 300, a 30px icon and 10dp = 10px,
						// an item at x_start 160 with 120px text reaches 320, so x_pos drops to 40
						// and y_pos grows by 11dp plus the icon height.
						x_pos -= x_start;
						y_pos += UIUtil.pxFromDp(11) + img_height;
					}
					x_pos += UIUtil.pxFromDp(22.5f) + txt_width;
				}
			}
			// The height is the last row's top plus one icon height, so each row is sized to the
			// icon.
			height = y_pos + img_height;
		}
		return height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until a list has been set.
		if (optionList == null) {
			return;
		}

		// View width
		int width = getMeasuredWidth();

		// Option Image
		imgIcon = getOptionImg(1);
		int img_width = imgIcon.getIntrinsicWidth();
		int img_height = imgIcon.getIntrinsicHeight();

		String txt = "";
		int txt_width = 0;
		int txt_height = 0;

		// 시작좌표
		int x_pos = 0;
		int y_pos = 0;

		// 옵션데이터를 이용해 화면에 보여줄 데이터 만들기
		for (int i = 0; i < optionList.size(); i++) {
			LocalInfoModel.LocalOption info = optionList.get(i);
			if (info != null && (!info.option_use.equals("0"))) {
				imgIcon = getOptionImg(info.option_id);
				txt = getOptionStr(info.option_id);

				// 한줄에 뿌려줄 데이터가 없는 경우 생략
				if (TextUtils.isEmpty(txt)) {
					continue;
				}

				// 글자 width
				txt_width = (int) textPaint.measureText(txt);
				// ascent() is negative, so this is descent minus the ascent's size. With ascent
				// -15, descent 4 and a 30px icon, txt_height is -11 and the baseline lands at
				// y_pos + 20.
				txt_height = (int)textPaint.ascent() + (int)textPaint.descent();

				// 이미지 보여줄 좌표 생성
				int x_pos_img = x_pos;
				int y_pos_img = y_pos;
				x_pos += UIUtil.pxFromDp(10) + img_width;

				// 글자 보여줄 y좌표 생성
				int y_pos_txt = y_pos + (img_height - txt_height) / 2;

				// 한줄을 넘어가면 다음줄로 넘김
				if (x_pos_img > 0 && x_pos + txt_width > width) {
					// Same wrap test as measureHeight. Because x_pos_img > 0 is required, an item
					// that starts a row never wraps again, so the retry below ends.
					y_pos += UIUtil.pxFromDp(11) + img_height;
					// Stepping i back retries the same option at the start of the next row, so the
					// item is drawn only once it fits or starts a row.
					i--;
					x_pos = 0;
				} else {
					// 이미지 보여줌
					imgIcon.setBounds(x_pos_img, y_pos_img, x_pos_img + img_width, y_pos_img + img_height);
					// The icon's bounds are set at its intrinsic size each time because the same
					// spacing is used for every item.
					imgIcon.draw(canvas);
					// 글자 보여줌
					canvas.drawText(txt, x_pos, y_pos_txt, textPaint);
					// Advances past the text and the 22.5dp gap, matching measureHeight.
					x_pos += UIUtil.pxFromDp(22.5f) + txt_width;
				}
			}
		}
	}

	/**
	 * Ids 1 to 16 each select their own icon; any other id gets icon 01. A new Drawable is loaded
	 * on every call, including during each measure and draw.
	 */
	public Drawable getOptionImg(int option_id) {

		int resId = R.drawable.indoormap_storeinfo_icon_01;
		switch (option_id) {
		case 1:
			resId = R.drawable.indoormap_storeinfo_icon_01;
			break;

		case 2:
			resId = R.drawable.indoormap_storeinfo_icon_02;
			break;

		case 3:
			resId = R.drawable.indoormap_storeinfo_icon_03;
			break;

		case 4:
			resId = R.drawable.indoormap_storeinfo_icon_04;
			break;

		case 5:
			resId = R.drawable.indoormap_storeinfo_icon_05;
			break;

		case 6:
			resId = R.drawable.indoormap_storeinfo_icon_06;
			break;

		case 7:
			resId = R.drawable.indoormap_storeinfo_icon_07;
			break;

		case 8:
			resId = R.drawable.indoormap_storeinfo_icon_08;
			break;

		case 9:
			resId = R.drawable.indoormap_storeinfo_icon_09;
			break;

		case 10:
			resId = R.drawable.indoormap_storeinfo_icon_10;
			break;

		case 11:
			resId = R.drawable.indoormap_storeinfo_icon_11;
			break;

		case 12:
			resId = R.drawable.indoormap_storeinfo_icon_12;
			break;

		case 13:
			resId = R.drawable.indoormap_storeinfo_icon_13;
			break;

		case 14:
			resId = R.drawable.indoormap_storeinfo_icon_14;
			break;

		case 15:
			resId = R.drawable.indoormap_storeinfo_icon_15;
			break;

		case 16:
			resId = R.drawable.indoormap_storeinfo_icon_16;
			break;

		default:
			break;
		}
		return getContext().getResources().getDrawable(resId);
	}

	/**
	 * Same id mapping for labels; any id outside 1 to 16 gets the moreinfo_book label.
	 */
	public String getOptionStr(int option_id) {

		int resId = R.string.moreinfo_book;
		switch (option_id) {
		case 1:
			resId = R.string.moreinfo_book;
			break;

		case 2:
			resId = R.string.moreinfo_group;
			break;

		case 3:
			resId = R.string.moreinfo_smoking;
			break;

		case 4:
			resId = R.string.moreinfo_parking;
			break;

		case 5:
			resId = R.string.moreinfo_balletparking;
			break;

		case 6:
			resId = R.string.moreinfo_takeout;
			break;

		case 7:
			resId = R.string.moreinfo_delivery;
			break;

		case 8:
			resId = R.string.moreinfo_visit;
			break;

		case 9:
			resId = R.string.moreinfo_wifi;
			break;

		case 10:
			resId = R.string.moreinfo_fat;
			break;

		case 11:
			resId = R.string.moreinfo_kidsroom;
			break;

		case 12:
			resId = R.string.moreinfo_toilet;
			break;

		case 13:
			resId = R.string.moreinfo_creditcard;
			break;

		case 14:
			resId = R.string.moreinfo_alcohol;
			break;

		case 15:
			resId = R.string.moreinfo_cigarette;
			break;

		case 16:
			resId = R.string.moreinfo_babychair;
			break;

		default:
			break;
		}
		return getContext().getResources().getString(resId);
	}
}
