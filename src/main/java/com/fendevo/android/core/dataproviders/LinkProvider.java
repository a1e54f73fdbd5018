package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Link;

import java.util.List;

/**
 * Link counterpart of ItemProvider: the same lookup pattern, but callbacks are typed to Link
 * instead of a generic item type.
 */
public interface LinkProvider extends DataProvider {
    /**
     * Load the link with the given linkId.
     * @param linkId The ID of a CDIC object that is a {@link Link}.
     * @param callback The object that will provide the callback interface (Possibly a UI Fragment)
     */
    public void getLink(final Integer linkId, final Callback<Link> callback);

    /**
     * Load a list of CDIC objects that are links that reside within the given menuId
     * @param menuId The ID of the menu in which the links are contained.
     * @param callback The object that will provide the callback interface (Possibly a UI Fragment)
     */
    public void getLinksForMenu(final Integer menuId, final Callback<List<Link>> callback);

    /**
     * Used for displaying a single {@link Link} instead of a list of {@link Link}s.
     */
    public void getSingleItemMenu(final Integer menuId, final Callback<Link> callback);

    /**
     * Load the links for the given menu.
     */
    public String loadLinksForMenu(final Integer menuId);
}
