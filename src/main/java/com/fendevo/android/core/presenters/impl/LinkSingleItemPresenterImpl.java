/*
 * Shows the single link of a menu that is presented as one item rather than as a list. On attach
 * it also asks the provider to load the menu's links. Until that load reports back through
 * onUpdate or onError, missing-link and error results are suppressed, so the screen keeps loading
 * instead of showing an error. When no link is known yet, a reload looks the link up by the menu's
 * id.
 */
package com.fendevo.android.core.presenters.impl;

import android.support.annotation.NonNull;

import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

public class LinkSingleItemPresenterImpl extends LinkDetailPresenterImpl {

    private boolean mIsUpdating = false;

    public LinkSingleItemPresenterImpl(LinkProvider provider, Menu menu, Link link) {
        super(provider, menu, link);
    }

    @Override
    public void attachScreen(@NonNull LinkDetailScreen screen) {
        super.attachScreen(screen);
        // The flag is set only after super.attachScreen has started its own lookup. It is cleared
        // by the provider's next onUpdate or onError, whichever provider sends it.
        mIsUpdating = true;
        getProvider().loadLinksForMenu(getMenu().getObjectId());
    }

    @Override
    public void reloadLink() {
        Link link = getLink();
        if (link == null) {
            getProvider().getSingleItemMenu(getMenu().getObjectId(), mGetLinkCallback);
        } else {
            getProvider().getLink(link.getObjectId(), mGetLinkCallback);
        }
    }

    @Override
    public void setLink(Link link) {
        if (link != null) {
            super.setLink(link);
        } else if (!mIsUpdating) {
            handleError(new IncrowdException(ErrorCodes.APP_ITEM_NOT_AVAILABLE, "No item found..."));
        }
    }

    @Override
    public void onUpdate(DataProvider provider) {
        // Cleared before delegating, so the reload that the parent triggers can show its result or
        // its error.
        mIsUpdating = false;
        super.onUpdate(provider);
    }

    @Override
    public void onError(DataProvider provider, IncrowdException exception) {
        mIsUpdating = false;
        super.onError(provider, exception);
    }

    @Override
    public void handleError(IncrowdException exception) {
        if (!mIsUpdating) {
            super.handleError(exception);
        }
    }
}
