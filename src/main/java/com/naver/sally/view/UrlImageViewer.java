/*
 * Shows one remote image in an ImageViewer, with a centred progress bar on top while it loads.
 * loadImage reuses the bitmap already stored in the UrlImageModel; otherwise it starts a single
 * background fetch of the model's URL and stores the result in the model, so later calls show it
 * directly. cancelLoadImage stops the pending fetch, and the zoom and drag queries let a pager
 * know when to leave gestures to the image.
 */
package com.naver.sally.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.naver.sally.model.UrlImageModel;
import com.naver.sally.task.RequestLoadImageFromUrlTask;
import com.naver.sally.util.AsyncTask;

public class UrlImageViewer extends RelativeLayout {
    public static final String TAG = UrlImageViewer.class.getSimpleName();

    private UrlImageModel fUrlImageModel;
    private AsyncTask<Void, Void, Object> fLoadImageTask;
    private ProgressBar fProgressBar;
    private ImageViewer fImageViewer;

    public UrlImageViewer(Context context) {
        super(context);
        initContentView();
    }

    /**
     * Only this constructor sets a model; with the others fUrlImageModel stays null and loadImage
     * does nothing.
     */
    public UrlImageViewer(Context context, UrlImageModel urlImageModel) {
        this(context);

        fUrlImageModel = urlImageModel;
    }

    public UrlImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
    }

    private void initContentView() {
        fImageViewer = new ImageViewer(getContext());
        addView(fImageViewer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        fProgressBar = new ProgressBar(getContext());

        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(CENTER_IN_PARENT);
        addView(fProgressBar, progressParams);
    }

    public void loadImage() {
        if (fUrlImageModel != null) {
            if (fUrlImageModel.fBitmap != null) {
                fProgressBar.setVisibility(View.GONE);
                fImageViewer.setImageBitmap(fUrlImageModel.fBitmap);
            } else if (fLoadImageTask == null){
                fProgressBar.setVisibility(View.VISIBLE);
                fLoadImageTask = new AsyncTask<Void, Void, Object>() {
                    @Override
                    protected Object doInBackground(Void... nothing) {
                        return RequestLoadImageFromUrlTask.execute(fUrlImageModel.fUrlString);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Cleared before the result is checked, so a non-Bitmap result leaves the
                        // progress bar showing and allows a retry on the next loadImage.
                        fLoadImageTask = null;

                        if (result instanceof Bitmap) {
                            fUrlImageModel.fBitmap = (Bitmap) result;
                            fProgressBar.setVisibility(View.GONE);
                            fImageViewer.setImageBitmap(fUrlImageModel.fBitmap);
                        }
                    }
                };

                // The thread pool executor lets several viewers fetch in parallel, not one after
                // another.
                fLoadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void cancelLoadImage() {
        if (fLoadImageTask != null) {
            fLoadImageTask.cancel(true);
            // Clearing the field allows a later loadImage to start a new fetch.
            fLoadImageTask = null;
        }
    }

    public boolean isZoomming() {
        return fImageViewer.isZoomming();
    }

    public boolean isDraging() {
        return fImageViewer.isDraging();
    }
}
