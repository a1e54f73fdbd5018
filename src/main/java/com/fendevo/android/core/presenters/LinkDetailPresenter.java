package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

/**
 * Defines behaviour for the link detail presenter
 */
public interface LinkDetailPresenter extends Presenter<LinkDetailScreen> {

    /**
     * The menu the link belongs to
     */
    Menu getMenu();

    /**
     * May be null until a presenter without a saved link has fetched one.
     */
    Link getLink();
}
