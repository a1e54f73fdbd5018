/*
 * Supplies the rows for a list of authentication modules, shown as title and description in a
 * two-line row layout. populateList rebuilds the rows: it clears them, can add the shared "none"
 * row first, then adds one row for each module from the AuthFactory whose isAvailable is true. The
 * factory returns a HashMap copy, so module order follows that map's iteration, not registration
 * order. Each row wraps one module, and the view holder fills its two text views from the module's
 * name and description string resources, or from the "none" strings when the row has no module.
 */
package com.fendevo.android.core.auth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.ui.adapters.ContentAdapter;

import java.util.ArrayList;
import java.util.Collection;

public class AuthModuleAdapter extends
        ContentAdapter<AuthModule, AuthModuleAdapter.AuthModuleContent, AuthModuleAdapter.AuthModuleViewHolder> {

    /**
     * A single shared instance, so click handlers find the "none" row by reference comparison.
     */
    public static final AuthModuleContent EMPTY_CONTENT = new EmptyModule();

    public AuthModuleAdapter(Context c) {
        super(c, R.layout.row_simple_two_line, AuthModuleViewHolder.class, new ArrayList<AuthModuleContent>());
    }

    public void populateList(boolean first) {
        clear();

        // With first set, the "none" row is always at position 0, ahead of the modules.
        if(first) {
            add(EMPTY_CONTENT);
        }

        Collection<AuthModule> modules = LibraryApp.getCurrent().getAuthFactory().getModules().values();
        for (AuthModule authModule : modules) {
            // Modules whose isAvailable is false are left out entirely instead of being shown
            // disabled.
            if (true == authModule.isAvailable()) {
                AuthModuleContent acm = new AuthModuleContent(authModule);
                add(acm);
            }
        }
    }

    @Override
    public void populate(AuthModuleContent content, AuthModuleViewHolder rowHolder, int viewType) {
        rowHolder.populateFrom(getContext(), content);
    }

    public static class AuthModuleViewHolder extends ViewHolder {
        private TextView mSimpleText;
        private TextView mSimpleText2;

        public AuthModuleViewHolder(View itemView) {
            super(itemView);
            mSimpleText = (TextView) itemView.findViewById(R.id.row_simple_text);
            mSimpleText2 = (TextView) itemView.findViewById(R.id.row_simple_text2);
        }

        public void populateFrom(Context c, AuthModuleContent content) {
            mSimpleText.setText(content.getTitle(c));
            mSimpleText2.setText(content.getSubTitle(c));
        }
    }

    public static class AuthModuleContent implements ContentAdapter.Content<AuthModule> {
        AuthModule mContent;

        public AuthModuleContent(AuthModule content) {
            mContent = content;
        }

        public String getTitle(Context c) {
            // A null module falls back to the "none" strings, so getString is never given a
            // resource id from null.
            return mContent != null ? c.getString(mContent.getName()) : c.getString(R.string.auth_none);
        }

        public String getSubTitle(Context c) {
            return mContent != null ? c.getString(mContent.getDescription()) : c.getString(R.string.auth_none_description);
        }

        @Override
        public AuthModule getContent() {
            return mContent;
        }
    }

    /**
     * Wraps no module, so getContent returns null for this row; callers must check for
     * EMPTY_CONTENT before using the module.
     */
    private static class EmptyModule extends AuthModuleContent {

        private EmptyModule() {
            super(null);
        }

        @Override
        public String getTitle(Context c) {
            return c.getString(R.string.auth_none);
        }

        @Override
        public String getSubTitle(Context c) {
            return c.getString(R.string.auth_none_description);
        }
    }

}
