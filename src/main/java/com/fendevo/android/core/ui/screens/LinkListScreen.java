package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Link;

/**
 * A screen that shows a list of links
 */
public interface LinkListScreen extends ListScreen<Link> {
}
