package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.app.IncrowdException;

/**
 * Receives the outcome of an asynchronous provider call: either the data or the error.
 */
public interface Callback<T> {
    public void onSuccess(T data);

    public void onError(IncrowdException exception);
}
