/*
 * Asks the API for an in-app status message and passes the answer to the attached screen.
 * Attaching registers a broadcast receiver for the status job's callback action before starting
 * the request, so the reply cannot arrive while nothing is listening. Detaching unregisters the
 * receiver first and then lets the base class release the screen. Errors go to handleError.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.StatusMessageApiResponses;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.presenters.StatusMessagePresenter;
import com.fendevo.android.core.ui.screens.StatusMessageScreen;

/**
 * Presenter for message app status.
 */
public class StatusMessagePresenterImpl extends BasePresenter<StatusMessageScreen> implements StatusMessagePresenter {

	private CallbackReceiver mInAppStatusReceiver = new CallbackReceiver() {
		@Override
		public void onSuccess(Intent data) {
			// The message is read from a serializable extra and cast; a missing extra gives null,
			// which handleStatusMessage drops.
			StatusMessageApiResponses.StatusMessage message = (StatusMessageApiResponses.StatusMessage) data.getSerializableExtra("incrowd.intent.extra.in_app_status");
			handleStatusMessage(message);
		}

		@Override
		public void onError(Intent dataObject, IncrowdException e) {
			handleError(e);
		}
	};

	@Override
	public void attachScreen(@NonNull StatusMessageScreen screen) {
		super.attachScreen(screen);
		mInAppStatusReceiver.register(LibraryApp.getCurrent(), new IntentFilter("api.StatusMessageGetJob.JOB_CALLBACK"));
		startCheck();
	}

	@Override
	public void detachScreen() {
		mInAppStatusReceiver.unregister(LibraryApp.getCurrent());
		super.detachScreen();
	}

	public void startCheck() {
		//Call the API for in app status
		APIServiceHelper.getStatusMessage(LibraryApp.getCurrent());
	}

	protected void handleStatusMessage(StatusMessageApiResponses.StatusMessage msg) {
		// A message is dropped if no screen is attached.
		if (isScreenAttached() && msg != null) {
			getScreen().onStatusMessage(msg);
		}
	}

}
