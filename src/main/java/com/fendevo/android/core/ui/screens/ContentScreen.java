package com.fendevo.android.core.ui.screens;

import android.content.Intent;

/**
 * A screen that can start a content fragment described by an intent
 */
public interface ContentScreen extends Screen {

    void startFragment(Intent intent);
}
