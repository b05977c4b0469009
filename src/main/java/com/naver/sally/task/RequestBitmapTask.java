/*
 * Downloads an image from the URL stored as the ImageView's tag and puts the decoded Bitmap on
 * that same view.
 */
package com.naver.sally.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.naver.sally.util.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class RequestBitmapTask extends AsyncTask<ImageView, Void, Bitmap> {
    ImageView fImageView;
    String fLocalNum;

    @Override
    protected Bitmap doInBackground(ImageView... imageViews) {
        // Only the first view is used; it is kept in a field so that onPostExecute, which must
        // follow this call, can set the result on it.
        fImageView = imageViews[0];
        return downloadImage((String)fImageView.getTag());
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // result is null when the URL is malformed, the read fails or decoding fails, and that
        // null is set on the view.
        fImageView.setImageBitmap(result);
    }

    /**
     * Get Bitmap data of image scraped from HTTP server
     */
    private Bitmap downloadImage(String imageKey) {
        try {
            URL aURL = new URL(imageKey);
            InputStream is = aURL.openStream();
            Bitmap bm = (Bitmap) processResultData(is);
            is.close();
            return bm;
        } catch(MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private Object processResultData(InputStream inputStream) {
        Bitmap bm = BitmapFactory.decodeStream(inputStream);
        if(bm == null) return null;
        return bm;
    }
}
