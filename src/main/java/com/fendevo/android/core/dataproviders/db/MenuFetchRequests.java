/*
 * Builds fetch requests for Menu rows and resolves symlink menus against their targets. None of
 * these predicates filter on status. getAllMenus and getSubMenus order by weight and then title,
 * so menus of equal weight appear alphabetically.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Menu;

import java.util.List;

public class MenuFetchRequests {
    private MenuFetchRequests() {
    }

    public static FetchRequest<Menu> getAllMenus(CDICStorage storage) {
        return  new FetchRequest.Builder<>(Menu.class, storage)
                .addSortDescriptor(new SortDescriptor("weight", SortDescriptor.ASC))
                .addSortDescriptor(new SortDescriptor("title", SortDescriptor.ASC))
                .build();
    }

    public static FetchRequest<Menu> getSubMenus(CDICStorage storage, Integer menuId) {
        FetchRequest.Builder<Menu> builder = new FetchRequest.Builder<>(Menu.class, storage)
                .addSortDescriptor(new SortDescriptor("weight", SortDescriptor.ASC))
                .addSortDescriptor(new SortDescriptor("title", SortDescriptor.ASC));

        // A null menuId selects the menus whose parentObjectId is null. Concatenating null into
        // the argument would instead bind the text "null".
        if (menuId == null) {
            builder.setPredicate("parentObjectId is null");
        } else {
            builder.setPredicate("parentObjectId = ?", "" + menuId);
        }

        return builder.build();
    }

    public static FetchRequest<Menu> getMenuForStringIdentifier(CDICStorage storage, String identifier) {
        return new FetchRequest.Builder<>(Menu.class, storage)
                .setPredicate("stringIdentifier = ?", identifier)
                .setFetchLimit(1)
                .build();
    }

    public static FetchRequest<Menu> getMenuForId(CDICStorage storage, Integer menuId) {
        FetchRequest<Menu> req = new FetchRequest.Builder<>(Menu.class, storage)
                .setPredicate("objectId = ?", menuId + "")
                .setFetchLimit(1)
                .build();
        return req;
    }

    /**
     * Runs its fetch synchronously on the calling thread. It returns false when the menu is not a
     * symlink or when nothing matches. Otherwise it returns whatever updateSymlink reports after
     * being given the first match.
     */
    public static boolean resolveSymLink(CDICStorage storage, Menu symlink) {
        boolean modified = false;
        if (symlink.isSymlink()) {
            // Excluding the symlink type means a symlink can only resolve to a menu of another
            // type, never to itself or to another symlink.
            FetchRequest<Menu> req = new FetchRequest.Builder<>(Menu.class, storage)
                    .setPredicate("stringIdentifier = ? AND type != ?", symlink.getStringIdentifier(), "symlink")
                    .setFetchLimit(1)
                    .build();

            List<Menu> result = req.fetch();
            if (result != null && !result.isEmpty()) {
                modified = symlink.updateSymlink(result.get(0));
            }
        }
        return modified;
    }
}
