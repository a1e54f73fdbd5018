package com.fendevo.android.core.presenters.impl;

import android.content.Intent;

import com.fendevo.android.core.ui.screens.ContentScreen;

/**
 * Extends the base presenter by the ability to launch a fragment
 */
public class BaseContentPresenter<T extends ContentScreen> extends BasePresenter<T> {

    /**
     * Asks the attached screen to start the fragment described by the intent
     */
    protected void startFragment(Intent intent) {
        // Without an attached screen the request is dropped, not kept for a later attach.
        if (isScreenAttached()) {
            getScreen().startFragment(intent);
        }
    }
}
