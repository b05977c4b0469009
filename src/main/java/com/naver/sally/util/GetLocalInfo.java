/*
 * Loads detail info for a local number off the UI thread and records the outcome in the given
 * LocalSearchModel before notifying the listener. getData marks the model as loading, clears its
 * error flag and runs RequestLocalInfoTask on the thread pool. On the UI thread it then either
 * attaches the LocalInfoModel and calls onComplete, or sets error and calls onError.
 */
package com.naver.sally.util;

import android.os.AsyncTask;

import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.LocalInfoModel;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.task.RequestLocalInfoTask;

public class GetLocalInfo {

    public static void getData(final LocalSearchModel model, final String localNum, final GetLocalInfoEvent listener) {
        model.isLoading = true;
        model.error = false;

        AsyncTask<Void, Void, Object> localInfoLoadTask = new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground(Void... params) {
                return RequestLocalInfoTask.execute(localNum);
            }

            @Override
            protected void onPostExecute(Object result) {
                // isLoading is reset only on success. On error, or with a result of any other
                // type, it stays true, and other types call no listener.
                if (result instanceof LocalInfoModel) {
                    model.isLoading = false;
                    LocalInfoModel localInfoModel = ((LocalInfoModel) result);
                    model.addLocalInfoModelAttribute(localInfoModel);
                    model.detailInfo = localInfoModel;
                    listener.onComplete(model);
                } else if (result instanceof ErrorModel) {
                    ErrorModel errorModel = (ErrorModel) result;
                    if (model != null) {
                        model.error = true;
                    }
                    listener.onError(errorModel);
                }
            }
        };
        // Runs on the shared parallel pool instead of the default serial AsyncTask executor.
        localInfoLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface GetLocalInfoEvent {
        void onComplete(LocalSearchModel model);
        void onError(ErrorModel errorModel);
    }

}
