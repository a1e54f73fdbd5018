package com.fendevo.android.core.presenters.impl;

import android.support.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.presenters.Presenter;
import com.fendevo.android.core.ui.screens.Screen;

import java.lang.ref.WeakReference;

/**
 * Holds the basic implementation that every Presenter should implement
 *
 * The default implementation will be to store the Screen in a WeakReference to avoid memory
 * leaks and some helper methods like isScreenAttached().
 */
public class BasePresenter<T extends Screen> implements Presenter<T> {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    String TAG = this.getClass().getSimpleName();
    private WeakReference<T> mScreen;


    @Override
    public void attachScreen(@NonNull T Screen) {
        mScreen = new WeakReference<>(Screen);
    }


    @Override
    public void detachScreen() {
        // Calling this twice, or before any attach, does nothing.
        if (mScreen != null) {
            mScreen.clear();
            mScreen = null;
        }
    }


    @Override
    public T getScreen() {
        // A screen the garbage collector has reclaimed reads as null here.
        return mScreen != null ? mScreen.get() : null;
    }


    @Override
    public boolean isScreenAttached() {
        // A reclaimed screen counts as detached even if detachScreen was never called.
        return mScreen != null && mScreen.get() != null;
    }

    /**
     * Forwards an error code to the current screen
     */
    public void handleError(IncrowdException exception) {
        if (isScreenAttached()) {
            getScreen().onError(exception);
        }
    }
}
