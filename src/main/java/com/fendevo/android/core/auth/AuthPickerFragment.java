/*
 * Shows a "none" row followed by the available authentication modules. Picking "none" resets the
 * current user's auth module, saves the user and pops the back stack. Picking a module opens that
 * module's setup dialog nested in this fragment. As an AuthListener it pops the back stack on
 * success and passes errors to the host activity.
 */
package com.fendevo.android.core.auth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.fendevo.android.core.app.IncrowdException;

/**
 * Offers Authentication module options at any point.
 */

public class AuthPickerFragment extends ContentFragment implements AdapterView.OnItemClickListener, AuthListener {

    private ListView mListView;

    private AuthModuleAdapter mListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_simple, container, false);
        mListView = (ListView)v.findViewById(R.id.list);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnItemClickListener(this);
        // The adapter is created here, after onCreateView has found the list view it attaches to.
        mListAdapter = new AuthModuleAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The rows are rebuilt on each resume, so the list reflects each module's isAvailable at
        // that moment.
        mListAdapter.populateList(true);
    }

    @Override
    public String getTitle() {
        return getString(R.string.auth_picker_title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AuthModuleAdapter.AuthModuleContent clickedRow = mListAdapter.getItem(position);

        // Reference comparison with the shared EMPTY_CONTENT row; that row has no module to set
        // up.
        if (AuthModuleAdapter.EMPTY_CONTENT == clickedRow) {
            final User currentUser = LibraryApp.getCurrent().getCurrentUser();
            currentUser.resetAuthModule();
            currentUser.save();

            getFragmentManager().popBackStack();

        } else {
            DialogFragment authSetupFrag = clickedRow.getContent().createSetupDialog();
            // The child fragment manager nests the setup dialog under this fragment.
            authSetupFrag.show(getChildFragmentManager(), "AuthDialog");
        }

    }

    @Override
    public void onAuthSuccess(User user) {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onError(@NonNull IncrowdException exception) {
        getHostActivity().onError(exception);
    }
}
