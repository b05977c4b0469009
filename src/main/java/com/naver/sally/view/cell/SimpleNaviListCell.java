/*
 * Renders one row of a navigation list and reuses a single inflated layout for three kinds of row:
 * a start or goal point, an intermediate guide step, and a floor header. The constructor inflates
 * the layout and caches its views once. Each setData overload then fills the views it needs and
 * sets the visibility of every section, so a recycled cell keeps nothing from the kind of row it
 * showed before. The bound object is kept as the view tag, which setHighlightNumber reads back to
 * swap the number image and text style without a full rebind. For that reason the point overload
 * has to run before any highlight change.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.rg.RGFloor;
import com.naver.sally.rg.RGPointInfo;
import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class SimpleNaviListCell extends LinearLayout {
    /**
     * View references found once in init. Every later update goes through these fields instead of
     * repeating the lookups.
     */
    private LinearLayout fMainLayout;
    private LinearLayout fGuideLayout;
    private TextView fGuideText;
    private ImageView fGuideDirectionIcon;
    private ImageView fGuideIcon;
    private ImageView fGuideNumber;
    private LinearLayout fStarEndGuideLayout;
    private ImageView fStartEndGuideIcon;
    private TextView fStartEndGuideText;
    private LinearLayout fFloorLayout;
    private TextView fFloorLabelText;
    private TextView fFloorGuideText;
    private View fGoalBorder;

    public SimpleNaviListCell(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this (true) makes the inflated views children of this LinearLayout, which
        // is why the lookups below can use this.findViewById. The constructor runs init before any
        // setData can be called.
        inflater.inflate(R.layout.simple_navi_list_cell, this, true);

        fMainLayout = (LinearLayout) this
                .findViewById(R.id.LinearLayout_SimpleNaviListCell_main);

        fGuideLayout = (LinearLayout) this
                .findViewById(R.id.LinearLayout_SimpleNaviListCell_guide);

        fGuideText = (TextView) this
                .findViewById(R.id.TextView_SimpleNaviListCell_guide_text);

        fGuideDirectionIcon = (ImageView) this
                .findViewById(R.id.ImageView_SimpleNaviListCell_guide_direction_icon);

        fGuideIcon = (ImageView) this
                .findViewById(R.id.ImageView_SimpleNaviListCell_guide_icon);

        fGuideNumber = (ImageView) this
                .findViewById(R.id.ImageView_SimpleNaviListCell_guide_number);

        fStarEndGuideLayout = (LinearLayout) this
                .findViewById(R.id.LinearLayout_SimpleNaviListCell_start_end_guide);

        fStartEndGuideIcon = (ImageView) this
                .findViewById(R.id.ImageView_SimpleNaviListCell_start_end_guide_icon);

        fStartEndGuideText = (TextView) this
                .findViewById(R.id.TextView_SimpleNaviListCell_start_end_guide_text);

        fGoalBorder = this
                .findViewById(R.id.View_SimpleNaviListCell_end_border);

        fFloorLayout = (LinearLayout) this
                .findViewById(R.id.LinearLayout_SimpleNaviListCell_floor);

        fFloorLabelText = (TextView) this
                .findViewById(R.id.TextView_SimpleNaviListCell_floor_label_text);

        fFloorGuideText = (TextView) this
                .findViewById(R.id.TextView_SimpleNaviListCell_floor_guide_text);
    }

    /**
     * @param bNextFloorisFirst true 이면 guide 영역 아래에 여백을 준다.
     */
    public void setData(RGPointInfo element, boolean isSelected, boolean bNextFloorisFirst) {
        // setHighlightNumber casts this tag back to RGPointInfo, so it has to be set before any
        // highlight change on this cell.
        setTag(element);

        fMainLayout.setSelected(isSelected);

        LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        fGuideText.setText(element.getText());
        tempLayoutParams.setMargins(0, 0, UIUtil.pxFromDp(15), 0);
        fGuideText.setLayoutParams(tempLayoutParams);

        // A second params object is created rather than reusing the first one, which now belongs
        // to fGuideText. Sharing one instance would tie the two views' sizes and margins together.
        tempLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                UIUtil.pxFromDp(65));

        // Example: when the next row starts a new floor, the 65dp-tall guide block gets 22.5dp of
        // space below it. Otherwise the bottom margin is 0.
        int bottomOffset = (bNextFloorisFirst ?  UIUtil.pxFromDp(22.5F) : 0);
        tempLayoutParams.setMargins(0, 0, 0, bottomOffset);

        fGuideLayout.setLayoutParams(tempLayoutParams);

        // Shown by default. The start/goal branch hides it again, so only intermediate steps keep
        // it visible.
        fGuideLayout.setVisibility(View.VISIBLE);

        // build image
        int guideImageDrawableID = element.getListIconId();
        int iconType = element.getIconType();
        
        // icon type 0: start, 1: goal
        if(iconType == 0 || iconType == 1){
            // Only a goal row (type 1) shows the end border. A start row hides it explicitly so a
            // cell reused from a goal row does not keep it.
            if(iconType  == 1) {
                fGoalBorder.setVisibility(View.VISIBLE);
            } else {
                fGoalBorder.setVisibility(View.GONE);
            }
            // Unlike the other branch, this one loads the icon id without a zero check, so start
            // and goal points are expected to carry a valid drawable id.
            fStartEndGuideIcon.setImageDrawable(getContext().getResources().getDrawable(guideImageDrawableID));
            fStartEndGuideText.setText(element.getText());

            fStarEndGuideLayout.setVisibility(View.VISIBLE);
            fGuideLayout.setVisibility(View.GONE);

            fFloorLayout.setVisibility(View.GONE);
            fGuideIcon.setVisibility(View.GONE);
            fGuideNumber.setVisibility(View.GONE);
            fGuideDirectionIcon.setVisibility(View.GONE);
        } else {
            // An id of 0 means the step has no direction icon. The image is cleared as well as
            // hidden, so a recycled cell does not hold on to the old drawable.
            if (guideImageDrawableID != 0) {
                fGuideDirectionIcon.setImageDrawable(getContext().getResources().getDrawable(guideImageDrawableID));
                fGuideDirectionIcon.setVisibility(View.VISIBLE);
            } else {
                fGuideDirectionIcon.setImageDrawable(null);
                fGuideDirectionIcon.setVisibility(View.GONE);
            }

            if (element.hasNumber()) {
                // The initial number image follows the selection state. setHighlightNumber can
                // switch it later without rebinding the row.
                if (isSelected) {
                    fGuideNumber.setImageDrawable(element.getNumberHighlightImage());
                } else {
                    fGuideNumber.setImageDrawable(element.getNumberGuideImage());
                }

                fGuideNumber.setVisibility(View.VISIBLE);
            } else {
                fGuideNumber.setVisibility(View.GONE);
            }

            fFloorLayout.setVisibility(View.GONE);
            fStarEndGuideLayout.setVisibility(View.GONE);
            fGuideIcon.setVisibility(View.GONE);
            fGoalBorder.setVisibility(View.GONE);
        }

        // Layout params and visibilities changed above, so a new layout pass is requested.
        requestLayout();
    }

    public void setHighlightNumber(boolean isSelected) {
        // Assumes the tag is the RGPointInfo stored by the point overload. After the floor
        // overload the tag is an RGFloor and this cast throws.
        RGPointInfo element = (RGPointInfo) getTag();

        if (isSelected) {
            // Only the image and text style change. The number view's visibility stays as setData
            // left it, so a step without a number stays hidden.
            fGuideNumber.setImageDrawable(element.getNumberHighlightImage());
            fGuideText.setTypeface(null, Typeface.BOLD);
            fGuideText.setTextColor(Color.parseColor("#212834"));
        } else {
            fGuideNumber.setImageDrawable(element.getNumberGuideImage());
            fGuideText.setTypeface(null, Typeface.NORMAL);
            fGuideText.setTextColor(Color.parseColor("#6d6f79"));
        }
    }

    public void setData(RGFloor element, boolean includeZoneGuide) {
        setTag(element);

        // The floor name gets an F suffix, e.g. a name of "2" is shown as "2F".
        fFloorLabelText.setText(element.getName() + "F");

        // Zone text is written only when requested and the zone name is non-null; otherwise it is cleared.
        if (includeZoneGuide && element.getZoneName() != null) {
            fFloorGuideText.setText(element.getZoneName());
        } else {
            fFloorGuideText.setText("");
        }

        // Every point-related section is hidden, so a cell that was previously bound to a point
        // shows only the floor header.
        fGuideLayout.setVisibility(View.GONE);
        fStarEndGuideLayout.setVisibility(View.GONE);
        fGuideDirectionIcon.setVisibility(View.GONE);
        fGuideIcon.setVisibility(View.GONE);
        fGuideNumber.setVisibility(View.GONE);
        fGoalBorder.setVisibility(View.GONE);

        fFloorLayout.setVisibility(View.VISIBLE);

        requestLayout();
    }
}
