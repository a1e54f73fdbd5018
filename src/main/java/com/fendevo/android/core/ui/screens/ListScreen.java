package com.fendevo.android.core.ui.screens;

import java.util.List;

/**
 * A screen that shows a list of content
 */
public interface ListScreen<ContentType> extends ContentScreen {

    void setContent(List<ContentType> content);

    /**
     * @param refresh TRUE if content is already shown and only a refresh indicator is needed
     */
    void showLoading(boolean refresh);

    void showContent();
}
