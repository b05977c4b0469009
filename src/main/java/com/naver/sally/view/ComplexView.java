/*
 * Shows the detail page of a complex from a LocalInfoModel, and drives a logo shown by its host
 * from the scroll position. setModel fills the title, address, phone, image, business hour and URL
 * sections of the inflated layout, showing each section only when its list has data. The
 * DetailScrollView reports touches to onScrollTouchEvent and scrolls to onScrollChanged. After the
 * finger is lifted, these ask the ComplexViewListener to show the logo at the top and hide it
 * elsewhere. Tapping a thumbnail opens ImageViewerActivity with the collected image list and the
 * tapped index.
 */
package com.naver.sally.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.naver.sally.activity.ImageViewerActivity;
import com.naver.sally.model.LocalInfoModel;
import com.naver.sally.model.UrlImageModel;
import com.naver.sally.view.cell.ComplexBizhourCell;
import com.naver.sally.view.cell.ComplexListThumbnailCell;
import com.naver.sally.view.cell.ComplexPhoneCell;
import com.naver.sally.view.cell.ComplexUrlCell;

import java.util.ArrayList;
import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

public class ComplexView extends LinearLayout implements DetailScrollView.OnScrollChangedListener,
        ComplexListThumbnailCell.OnComplexListThumbnailCellListener {
    public interface ComplexViewListener {
        void hideLogo();

        void showLogo();

        void showShadow();

        void hideShadow();

        boolean getLogoVisibility();
    }

    /**
     * onScrollChanged calls this directly, so it has to be set through setEventListener before the
     * first scroll.
     */
    private ComplexViewListener fEventListener;

    private LocalInfoModel fModel;
    private DetailScrollView fDetailScrollView;
    private long fLastEventTime;
    /**
     * Image URLs handed to the viewer, in the same order as the thumbnail tags, so a tag is also
     * an index into this list.
     */
    private ArrayList<UrlImageModel> fImages = new ArrayList<UrlImageModel>();
    /**
     * True only between a finger lift and the next touch event, so scrolls during a drag are
     * ignored while a fling after the lift is still handled.
     */
    private boolean fActionUp = false;

    public ComplexView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.complex_view, this, true);
        fDetailScrollView = (DetailScrollView) findViewById(R.id.DetailScrollView_ComplexView_scrollview);
        fDetailScrollView.setOnScrollChangedListener(this);
    }

    /**
     * Cells are appended to the section containers and fImages only grows, so each call adds to
     * whatever earlier calls left in place.
     */
    public void setModel(LocalInfoModel model) {
        fModel = model;

        List<LocalInfoModel.LocalBizhour> localBizhours = model.local_bizhours;
        List<LocalInfoModel.LocalInfo> localInfos = model.local_infos;
        List<LocalInfoModel.LocalUrl> localUrls = model.local_urls;
        List<LocalInfoModel.LocalPhone> localPhones = model.local_phones;
        List<LocalInfoModel.LocalImage> localImages = model.local_images;

        // display title
        TextView dispTitle = (TextView) findViewById(R.id.TextView_ComplexView_display_title);
        if (localInfos != null && localInfos.size() > 0) {
            dispTitle.setText(model.local_infos.get(0).title);
        } else {
            dispTitle.setVisibility(View.GONE);
        }

        // Display address
        TextView addr1 = (TextView) findViewById(R.id.TextView_ComplexView_addr1);
        TextView addr2 = (TextView) findViewById(R.id.TextView_ComplexView_addr2);
        // Each address line is shown only when non-empty; otherwise it keeps the visibility set in
        // the layout.
        if (localInfos != null && localInfos.size() > 0) {
            findViewById(R.id.LinearLayout_ComplexView_address_top).setVisibility(View.VISIBLE);

            String addr1String = localInfos.get(0).addr1;
            if (!TextUtils.isEmpty(addr1String)) {
                addr1.setText(addr1String);
                addr1.setVisibility(VISIBLE);
            }
            String addr2String = localInfos.get(0).addr2;
            if (!TextUtils.isEmpty(addr2String)) {
                addr2.setText(addr2String);
                addr2.setVisibility(VISIBLE);
            }
            findViewById(R.id.View_ComplexView_seperator1).setVisibility(View.VISIBLE);

        }

        // Display phone
        if (localPhones != null && localPhones.size() > 0) {
            findViewById(R.id.LinearLayout_ComplexView_phone_top).setVisibility(View.VISIBLE);
            LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_ComplexView_phone);
            for (LocalInfoModel.LocalPhone localPhone : localPhones) {
                ComplexPhoneCell pc = new ComplexPhoneCell(getContext(), localPhone);
                ll.addView(pc);
            }
        }


        // Display images
        if (localImages != null && localImages.size() > 2) {
            findViewById(R.id.HorizontalScrollView_ComplexView_images_top).setVisibility(
                    View.VISIBLE);
            LinearLayout ll = (LinearLayout) findViewById(R.id.LinerLayout_ComplexView_images);
            // The first two images are skipped. For five images, indices 2 to 4 become thumbnails
            // tagged 0 to 2, and fImages gets three entries.
            for (int i = 2; i < localImages.size(); i++) {
                LocalInfoModel.LocalImage localImage = localImages.get(i);

                String path = localImage.path;
                // The viewer gets the URL without its query, so "a.jpg?w=80" becomes "a.jpg",
                // while the thumbnail cell gets the full path.
                int idx = path.indexOf("?");
                if (idx != -1) {
                    path = path.substring(0, idx);
                }
                fImages.add(new UrlImageModel(path));

                ComplexListThumbnailCell tc =
                        new ComplexListThumbnailCell(getContext(), new UrlImageModel(
                                localImage.path), i - 2);
                tc.setEventListener(this);

                ll.addView(tc);
            }
            // Pad with empty cells so that at least three thumbnails are shown
            if (localImages.size() == 3) {
                // With three images there is one real thumbnail plus two empty cells; with four,
                // there are two real thumbnails plus one empty cell.
                ll.addView(new ComplexListThumbnailCell(getContext()));
                ll.addView(new ComplexListThumbnailCell(getContext()));
            } else if (localImages.size() == 4) {
                ll.addView(new ComplexListThumbnailCell(getContext()));
            }
        }

        // Display business hours
        if (localBizhours != null && localBizhours.size() > 0) {
            findViewById(R.id.LinearLayout_ComplexView_bizhour_top).setVisibility(View.VISIBLE);
            LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_ComplexView_bizhour);
            for (LocalInfoModel.LocalBizhour localBizhour : localBizhours) {
                ComplexBizhourCell bc = new ComplexBizhourCell(getContext(), localBizhour);

                ll.addView(bc);
            }
        }

        // Display URLs
        if (localUrls != null && localUrls.size() > 0) {
            findViewById(R.id.LinearLayout_ComplexView_url_top).setVisibility(View.VISIBLE);
            LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_ComplexView_url);
            for (LocalInfoModel.LocalUrl localUrl : localUrls) {
                ComplexUrlCell uc = new ComplexUrlCell(getContext(), localUrl);

                ll.addView(uc);
            }
            findViewById(R.id.View_ComplexView_seperator2).setVisibility(View.VISIBLE);
        }
    }

    public LocalInfoModel getModel() {
        return fModel;
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        if (fActionUp) {
            if (who.getScrollY() == 0) {
                // Because of short-circuiting, isMultipleEvent runs only when the logo state would
                // actually change, so only those calls move its timestamp.
                if (!fEventListener.getLogoVisibility() && !isMultipleEvent()) {
                    fEventListener.showLogo();
                }
            } else {
                if (fEventListener.getLogoVisibility() && !isMultipleEvent()) {
                    fEventListener.hideLogo();
                }
            }
        }
    }

    /**
     * Returns true when less than 300 ms have passed since the last accepted call, and only
     * accepted calls reset the timestamp. With an accept at 1000 ms, a call at 1200 ms is rejected
     * and one at 1350 ms is accepted.
     */
    private boolean isMultipleEvent() {
        boolean isMultipleEvent = false;
        long currentEventTime = System.currentTimeMillis();
        long timeDiff = currentEventTime - fLastEventTime;
        if (timeDiff < 300) {
            isMultipleEvent = true;
        } else {
            fLastEventTime = currentEventTime;
        }
        return isMultipleEvent;
    }

    public void setEventListener(ComplexViewListener complexViewListener) {
        fEventListener = complexViewListener;
    }

    @Override
    public void onTapThumbnailImage(int tag) {
        Intent intent = new Intent(getContext(), ImageViewerActivity.class);
        intent.putParcelableArrayListExtra("urlImageModel", fImages);
        intent.putExtra("urlImageIndex", tag);

        getContext().startActivity(intent);
    }

    @Override
    public void onScrollTouchEvent(MotionEvent ev, ScrollView who) {


        // Masking strips the pointer index bits, so multi-touch actions compare as their base
        // action.
        int eventAction = ev.getAction() & MotionEvent.ACTION_MASK;

        if (eventAction == MotionEvent.ACTION_UP) {
            fActionUp = true;
            // Runs the scroll check at once on lift, so the logo follows the final position even
            // when no further scroll happens. The zero arguments do not matter because the check
            // reads getScrollY.
            onScrollChanged(who, 0, 0, 0, 0);
        } else {
            fActionUp = false;
        }
    }
}
