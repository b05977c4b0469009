/*
 * A thumbnail cell that fetches a remote image in the background and, once the image arrives,
 * becomes tappable and reports its index to the listener. The image constructor starts loading at
 * once. The no-argument variant only reveals a text view and loads nothing. fLoadImageTask lets at
 * most one load run at a time and is cleared when that load finishes.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.naver.map.gl.GLContext;
import com.naver.sally.ga.GA;
import com.naver.sally.model.UrlImageModel;
import com.naver.sally.util.AsyncTask;

import java.net.URI;

import jp.linecorp.LINEMAPS.dev.R;

public class ComplexListThumbnailCell extends LinearLayout implements View.OnClickListener {

    private ImageView fThumbnailImageView;
    private UrlImageModel fThumbnailImage;
    private OnComplexListThumbnailCellListener fListener;
    /**
     * The position handed back to the listener on a tap.
     */
    private int fIndex;

    // load thumbnail image
    private AsyncTask<Void,Void, Object> fLoadImageTask;

    public ComplexListThumbnailCell(Context context, UrlImageModel thumbnailImage, int index) {
        super(context);
        inflate(context, R.layout.complex_list_thumbnail_view_cell, this);

        fThumbnailImageView = (ImageView) findViewById(R.id.ImageView_ComplexListThumbnailViewCell_images);
        fThumbnailImage = thumbnailImage;
        fIndex = index;
        loadImage();

    }

    /**
     * A text-only variant: it has no image model or index, and no click listener is ever
     * registered.
     */
    public ComplexListThumbnailCell(Context context) {
        super(context);
        inflate(context, R.layout.complex_list_thumbnail_view_cell, this);

        findViewById(R.id.TextView_ComplexListThubnailViewCell_text)
                .setVisibility(VISIBLE);
    }

    public void setEventListener(OnComplexListThumbnailCellListener listener) {
        this.fListener = listener;
    }

    public void loadImage() {
        // Does nothing without an image model or while a task is running. Calling it again after a
        // failed load retries, because onPostExecute resets the task reference.
        if (fThumbnailImage != null && fLoadImageTask == null) {
            fLoadImageTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... pParams) {
                    Bitmap bitmap = null;
                    try{
                        // Only URIs with the "http" scheme are fetched; any other scheme,
                        // including "https", gives a null bitmap. Any exception, such as
                        // URI.create rejecting a malformed string, is swallowed and also gives
                        // null.
                        URI imageUrl = URI.create(fThumbnailImage.fUrlString);

                        if (imageUrl != null &&
                                imageUrl.getScheme() != null &&
                                imageUrl.getScheme().equals("http")) {
                            bitmap = GLContext.getInstance().getImage(imageUrl, null);
                        }
                    }catch (Exception e){}

                    return bitmap;
                }

                @Override
                protected void onPostExecute(Object pResult) {
                    // Cleared before the result is checked, so a later loadImage can start a new
                    // task even after a failure.
                    fLoadImageTask = null;
                    if (pResult instanceof Bitmap) {
                        // Stores the bitmap on the shared model so that other holders of the model
                        // can reach it.
                        fThumbnailImage.fBitmap = (Bitmap) pResult;

                        Bitmap b = (Bitmap) pResult;
                        fThumbnailImageView.setImageBitmap(b);
                        // The click listener is attached only once a bitmap arrives, so a
                        // thumbnail that has not loaded cannot be tapped.
                        fThumbnailImageView.setOnClickListener(ComplexListThumbnailCell.this);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    @Override
    public void onClick(View pView) {
        // Sends the analytics event before the listener is notified.
        GA.sendEvent("Information", "picture");
        fListener.onTapThumbnailImage(fIndex);
    }

    public interface OnComplexListThumbnailCellListener {
        public void onTapThumbnailImage(int pIndex);
    }
}
