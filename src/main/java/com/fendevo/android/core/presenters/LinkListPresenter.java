package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.ui.screens.LinkListScreen;

/**
 * Defines behaviour for the link list presenter
 */

public interface LinkListPresenter extends ListPresenter<Link, LinkListScreen> {
}
