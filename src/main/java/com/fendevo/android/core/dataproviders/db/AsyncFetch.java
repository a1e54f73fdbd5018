/*
 * Runs a FetchRequest off the main thread as an AsyncTask and hands either the result list or an
 * IncrowdException to a Callback once execution ends. doInBackground does not rethrow. It stores
 * any exception in a field, and onPostExecute reads that field to choose between onError and
 * onSuccess. An optional FinishedListener is notified before that choice is made. Because the
 * class implements Callback itself and setException is protected, subclasses can override the
 * callback methods or record their own error before the result is delivered.
 */
package com.fendevo.android.core.dataproviders.db;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;
import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;

import java.util.List;

public class AsyncFetch<T extends ManagedObject> extends AsyncTask<Void, Void, List<T>> implements Callback<List<T>> {
    private Callback<List<T>> mCallback;
    private final FetchRequest<T> mRequest;
    private FinishedListener mListener;
    private IncrowdException mException;

    public AsyncFetch(@NonNull FetchRequest<T> request, @NonNull Callback<List<T>> callback) {
        mRequest = request;
        mCallback = callback;
    }

    public void setFinishedListener(FinishedListener listener) {
        mListener = listener;
    }

    @Override
    protected List<T> doInBackground(Void... params) {
        List<T> result = null;
        try {
            result = mRequest.fetch();
        } catch (Exception gottaCatchThemAll) {
            DLog.e("AsyncFetch", getClass().getSimpleName() + ".doInBackground()", gottaCatchThemAll);
            // Any failure is wrapped as APP_UNDEFINED_SQL_ERROR and the result stays null, so the
            // caller gets onError rather than a null list.
            setException(new IncrowdException(ErrorCodes.APP_UNDEFINED_SQL_ERROR, gottaCatchThemAll));
        }
        return result;
    }

    protected void setException(IncrowdException exception) {
        mException = exception;
    }

    @Override
    final protected void onPostExecute(List<T> result) {
        // The listener runs first and runs whether or not the task is cancelled.
        if (mListener != null) {
            mListener.onFinished(this);
        }
        if (!this.isCancelled()) {
            if (mException != null) {
                onError(mException);
            } else {
                onSuccess(result);
            }
        }
    }

    @Override
    public void onSuccess(List<T> data) {
        mCallback.onSuccess(data);
    }

    @Override
    public void onError(IncrowdException exception) {
        mCallback.onError(exception);
    }

    public interface FinishedListener {
        void onFinished(AsyncFetch fetch);
    }
}
