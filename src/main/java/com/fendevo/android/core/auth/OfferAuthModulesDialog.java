/*
 * Offers the user a choice of authentication modules and cannot be cancelled by the user. On
 * attach it finds a FirstLoginPickerListener among its parents. Picking "none" turns off further
 * offers, resets the user's auth module, saves the user and dismisses. Picking a module opens that
 * module's setup dialog as a child. onAuthSuccess marks a module as chosen, turns off offers for
 * the user who signed in, saves and dismisses. Every dismissal reports to the listener whether a
 * module was set, and errors are passed to the listener too.
 */
package com.fendevo.android.core.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.IncrowdException;

/**
 * Dialog to show when user first launches InCrowd.
 * It offers a choice of the available authentication modules.
 *
 */
public class OfferAuthModulesDialog extends DialogFragment implements AdapterView.OnItemClickListener, AuthListener {
    private ListView mListView;

    private AuthModuleAdapter mListAdapter;

    private FirstLoginPickerListener mListener;

    /**
     * Set only in onAuthSuccess; choosing "none" leaves it false, so the listener hears false in
     * that case.
     */
    private boolean mAuthSelected = false;

    public interface FirstLoginPickerListener {
        public void onOfferAuthDismiss(boolean didSet);

        public void onOfferAuthError(@NonNull IncrowdException exception);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolved here, and used by onDismiss and onError without a null check.
        mListener = FragmentUtils.getParent(this, FirstLoginPickerListener.class, true);
        // Back presses and outside taps cannot close it; it closes only through the "none" row or
        // a successful setup.
        setCancelable(false);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View contentView = inflater.inflate(R.layout.dialog_auth_picker, null);
        mListView = (ListView)contentView.findViewById(R.id.list);
        mListAdapter = new AuthModuleAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        // Views and adapter are built inside onCreateDialog because the list lives in the dialog's
        // custom view.
        mListView.setOnItemClickListener(this);

        builder.setMessage(R.string.auth_picker_first_message)
                .setView(contentView);

        // Create the AlertDialog object and return it
        return builder.create();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The rows are filled on resume, not when the dialog is created, so each resume reloads
        // them with the "none" row first.
        mListAdapter.populateList(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AuthModuleAdapter.AuthModuleContent clickedRow = mListAdapter.getItem(position);

        if (AuthModuleAdapter.EMPTY_CONTENT == clickedRow) {
            final User currentUser = LibraryApp.getCurrent().getCurrentUser();
            // Choosing "none" also turns off the offer, so the user is not asked again.
            currentUser.setOfferAuthModules(false);
            currentUser.resetAuthModule();
            currentUser.save();
            dismiss();
        } else {
            DialogFragment authSetupFrag = clickedRow.getContent().createSetupDialog();
            authSetupFrag.show(getChildFragmentManager(), "AuthDialog");
        }
    }

    @Override
    public void onAuthSuccess(User user) {
        // Set before dismiss, because dismissing reaches onDismiss, which reads this flag.
        mAuthSelected = true;

        final User currentUser = user;
        // The user passed in is saved here, not the app's current user.
        currentUser.setOfferAuthModules(false);
        currentUser.save();
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal, so the listener learns whether a module was actually set.
        mListener.onOfferAuthDismiss(mAuthSelected);
    }

    @Override
    public void onError(@NonNull IncrowdException exception) {
        mListener.onOfferAuthError(exception);
    }
}
