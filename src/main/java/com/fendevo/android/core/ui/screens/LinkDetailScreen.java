package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Link;

/**
 * A screen that shows one link, either in the app or in an external browser
 */
public interface LinkDetailScreen extends Screen {

    void showLoading();

    void setLink(Link link);

    void showLinkExtern(String url);

    void showLinkIntern(String resolvedUrl);
}
