/*
 * A tappable grid cell that shows a category's title above its icon. setCategoryModel sets the
 * text and a top compound drawable whose resource names are built from the category code; it falls
 * back to a fixed icon when the normal or the pressed resource is missing. The cell is its own
 * click listener and forwards taps to fEventListener, which holds a no-op placeholder until a real
 * listener is set, so onClick never needs a null check.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.naver.sally.model.CategoryModelList;
import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class CategoryGridViewCell extends TextView implements View.OnClickListener {
    public static final String TAG = CategoryGridViewCell.class.getSimpleName();

    /**
     * A shared do-nothing listener that stands in whenever no listener is set, so fEventListener
     * is never null.
     */
    private static final CategoryGridViewCellEventListener nullListener = new CategoryGridViewCellEventListener() {
        @Override
        public void onTapCell(CategoryGridViewCell view) {

        }
    };

    /**
     * When true, a newline is appended to the title, so a one-line title still takes up two lines
     * of height.
     */
    private  boolean fKeepDoubleLine = false;

    protected CategoryModelList.CategoryModel fCategoryModel;

    protected CategoryGridViewCellEventListener fEventListener = nullListener;

    public CategoryGridViewCell(Context context) {
        super(context);
        initContentView();
    }

    public CategoryGridViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads index 0 of the CategoryGridView styleable as the keep-double-line flag, defaulting
        // to false; only this constructor can turn the flag on.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CategoryGridView, 0, 0);
        fKeepDoubleLine = a.getBoolean(0, false);

        initContentView();
    }

    public interface CategoryGridViewCellEventListener {
        public void onTapCell(CategoryGridViewCell view);
    }

    public void setEventListener(CategoryGridViewCellEventListener eventListener) {
        // A null argument is replaced by the no-op listener, which keeps the non-null rule that
        // onClick relies on.
        this.fEventListener = eventListener == null ? nullListener : eventListener;
    }

    /**
     * Applies the styling that both constructors share: a pressed/normal text color list, 11dip
     * text, and a 7dp gap between the icon and the text.
     */
    private void initContentView() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(getResources().getColorStateList(R.color.indoormap_category_icon_text_color));

        setIncludeFontPadding(false);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        setCompoundDrawablePadding(UIUtil.pxFromDp(7));

        setOnClickListener(this);
    }

    /**
     * A null model clears both the text and the icon. The model is kept so that getCategoryModel
     * can return it to the listener's code after a tap.
     */
    public void setCategoryModel(CategoryModelList.CategoryModel categoryModel) {
        this.fCategoryModel = categoryModel;

        if (categoryModel != null) {
            if (fKeepDoubleLine) {
                setText(categoryModel.getCategoryDisplayTitle()+"\n");
            } else {
                setText(categoryModel.getCategoryDisplayTitle());
            }

            // For example, category code "abc" looks up indoormap_category_icon_a_abc_normal and
            // indoormap_category_icon_a_abc_press.
            Drawable imageId = getIconId(categoryModel.category_code);
            setCompoundDrawablesWithIntrinsicBounds(null, imageId, null, null);
        } else {
            setText(null);
            // Passing zero resource ids removes every compound drawable.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private Drawable getIconId(String category) {
        int normalIconId = UIUtil.getIdentifier(getResources(), "indoormap_category_icon_a_" + category + "_normal", "drawable");
        int pressIconId = UIUtil.getIdentifier(getResources(), "indoormap_category_icon_a_" + category + "_press", "drawable");

        StateListDrawable sld;
        Drawable result;
        // A zero id from UIUtil.getIdentifier is treated as not found, so the etc icon is used
        // unless both states exist.
        if (normalIconId != 0 && pressIconId != 0) {
            final Resources res = getContext().getResources();

            sld = new StateListDrawable();
            // The pressed state must be added before EMPTY_STATE_SET because StateListDrawable
            // picks the first matching entry, and the empty set matches every state.
            sld.addState(View.PRESSED_STATE_SET, res.getDrawable(pressIconId));
            sld.addState(View.EMPTY_STATE_SET, res.getDrawable(normalIconId));

            result = sld;
        } else {
            result = getContext().getResources().getDrawable(R.drawable.indoormap_category_icon_a_etc);
        }

        return result;
    }

    public CategoryModelList.CategoryModel getCategoryModel() {
        return fCategoryModel;
    }

    @Override
    public void onClick(View v) {
        fEventListener.onTapCell(this);
    }
}
