/*
 * Turns push-service callbacks into app actions: a channel registration result becomes the push
 * controller's token, and an opened notification whose payload holds a route is sent either
 * straight to the content screen or through the login flow. Every callback also writes the
 * message's fields to the debug log through printPushMessage. Only onNotificationOpened can report
 * an event as handled, and only when the payload carries a route.
 */
package com.welvodex.incrowd.android.framework.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvodex.android.cdac.utils.DLog;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

public class PushIntentReceiver extends BaseIntentReceiver {

	/**
	 * Payload key whose presence decides whether an opened notification is routed inside the app.
	 * Its string value is passed on unchanged as the SHOW_ROUTE extra.
	 */
	protected static final String PAYLOAD_ROUTE = "route";

	@Override
	protected void onChannelRegistrationSucceeded(final Context context, final String channelId) {
		DLog.i("PushController", getClass().getSimpleName() + ".onChannelRegistrationSucceeded()" + "Channel registration updated. Channel Id:" + channelId + ".");
		
		// The channel id becomes the push token held by the app's push controller.
		LibraryApp.getCurrent().getPushController().setPushToken(channelId);
	}

	@Override
	protected void onChannelRegistrationFailed(final Context context) {
		DLog.i("PushController", getClass().getSimpleName() + ".onChannelRegistrationFailed()" + "Channel registration failed.");
		
		// A failed registration sets the token to null instead of leaving an earlier channel id in
		// place.
		LibraryApp.getCurrent().getPushController().setPushToken(null);
	}

	@Override
	protected void onPushReceived(final Context context, final PushMessage message, final int notificationId) {
		DLog.i("PushController", getClass().getSimpleName() + ".onPushReceived()Received push notification. Alert: "
				+ message.getAlert() + ". Notification ID: " + notificationId);
		printPushMessage(message);
	}

	@Override
	protected void onBackgroundPushReceived(final Context context, final PushMessage message) {
		DLog.i("PushController", getClass().getSimpleName() + ".onBackgroundPushReceived()Received background push message: " + message);
		printPushMessage(message);
	}

	@Override
	protected boolean onNotificationOpened(final Context context, final PushMessage message, final int notificationId) {
		boolean eventHandled = false;

		DLog.i("PushController", getClass().getSimpleName() + ".onNotificationOpened()User clicked notification. Alert: "
				+ message.getAlert());
		printPushMessage(message);

		Bundle payload = message.getPushBundle();
		// Notifications without a route key fall through and return false, leaving the open to the
		// base receiver.
		if (true == payload.containsKey(PAYLOAD_ROUTE)) {
			eventHandled = true;

			Bundle args = new Bundle();
			args.putString("incrowd.intent.extra.SHOW_ROUTE", payload.getString(PAYLOAD_ROUTE));
			
			// The content screen is opened directly only when the session is valid and the
			// multitasking threshold has not expired. Otherwise the same args bundle goes to
			// startLogin, so the route is kept in both cases.
			if (true == LibraryApp.getCurrent().isCurrentSessionValid() 
					&& true != MultitaskingTracker.getInstance().multitaskThresholdExpired()) {
				Intent intent = new Intent("incrowd.intent.action.VIEW_CONTENT");
				// The APP_ID category limits this implicit action to activities that declare the
				// app's own id.
				intent.addCategory(LibraryApp.getGlobals().APP_ID);

				// NEW_TASK is needed because the receiver's context is not an activity. SINGLE_TOP
				// reuses the content activity if it is already on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtras(args);

				context.startActivity(intent);
			} else {
				LibraryApp.getCurrent().startLogin(args);
			}
		}

		return eventHandled;
	}

	@Override
	protected boolean onNotificationActionOpened(final Context context, final PushMessage message, final int notificationId, final String buttonId, final boolean isForeground) {
		DLog.i("PushController", getClass().getSimpleName() + ".onNotificationActionOpened()" + "User clicked notification button. Button ID: " + buttonId + " Alert: " + message.getAlert());
		printPushMessage(message);

		// Button taps are only logged and are always reported as not handled.
		return false;
	}

	/**
	 * Builds one multi-line debug string from the message's getters, one field per line.
	 */
	private void printPushMessage(PushMessage message) {
		String infoMsg = "Message:" + "\n\t\t\t" + "Message" + ".getAlert(): " + message.getAlert()
				+ "\n\t\t\t" + "Message" + ".getActionsPayload(): " + message.getActionsPayload()
				+ "\n\t\t\t" + "Message" + ".getCanonicalPushId(): " + message.getCanonicalPushId()
				+ "\n\t\t\t" + "Message" + ".getCategory(): " + message.getCategory()
				+ "\n\t\t\t" + "Message" + ".getInteractiveActionsPayload(): " + message.getInteractiveActionsPayload()
				+ "\n\t\t\t" + "Message" + ".getInteractiveNotificationType(): " + message.getInteractiveNotificationType()
				+ "\n\t\t\t" + "Message" + ".getPriority(): " + message.getPriority()
				+ "\n\t\t\t" + "Message" + ".getPublicNotificationPayload(): " + message.getPublicNotificationPayload()
				+ "\n\t\t\t" + "Message" + ".getPushBundle(): " + message.getPushBundle()
				+ "\n\t\t\t" + "Message" + ".getSendId(): " + message.getSendId()
				+ "\n\t\t\t" + "Message" + ".getStylePayload(): " + message.getStylePayload()
				+ "\n\t\t\t" + "Message" + ".getSummary(): " + message.getSummary()
				+ "\n\t\t\t" + "Message" + ".getTitle(): " + message.getTitle()
				+ "\n\t\t\t" + "Message" + ".getVisibility(): " + message.getVisibility()
				+ "\n\t\t\t" + "Message" + ".getWearablePayload(): " + message.getWearablePayload()
				+ "\n\t\t\t" + "Message" + ".isLocalOnly(): " + message.isLocalOnly()
				+ "\n\t\t\t" + "Message" + ".getAlert(): " + message.getAlert();

		DLog.d("PushController", infoMsg);
	}
}
