/*
 * Sends this device's push-notification settings to the REST API as a PUT to device/<UDID>, with
 * the UDID taken from the API service's application context. The single job plugs into JsonApiJob
 * by overriding its hooks: the HTTP method, the path, the request body, the object key "device"
 * and the type reference used to read the reply as a JsonPushDevice. Its two reply handlers only
 * log the parsed value and then hand it to the base class.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;
import android.util.Base64;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.UDID;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushJobs {
	
	public static class PushSendSettingsJob extends JsonApiJob<JsonObjects.JsonPushDevice> {

		public final static String PUSH_SEND_SETTINGS_CALLBACK = "incrowd.framework.api.push.SEND_SETTINGS_CALLBACK";
		
		public PushSendSettingsJob(ServiceJob.ServiceJobManager manager, int id, Intent jobIntent) 
				{
			super(manager, id, jobIntent);
		}
		@Override
		protected String getObjectKey() {
			return "device";
		}
		@Override
		protected String getMethod() {
			return "PUT";
		}
		@Override
		protected String getPath(Intent jobIntent) {
			return "device/"+UDID.getUDID(getAPIService().getApplicationContext());
		}
		
		@Override
		protected TypeReference<JsonObjects.JsonPushDevice> getTypeReference() {
			return new TypeReference<JsonObjects.JsonPushDevice>() {};
		}
		
		@Override
		protected APIJob.ApiJobResult handleCollection(List<JsonObjects.JsonPushDevice> collection) {
			DLog.i(TAG, getClass().getSimpleName()+".handleCollection() "+collection);
			return super.handleCollection(collection);
		}
		@Override
		protected APIJob.ApiJobResult handleObject(JsonObjects.JsonPushDevice object) {
			DLog.i(TAG, getClass().getSimpleName()+".handleCollection() "+object);
			return super.handleObject(object);
		}
		
		
		/**
         * Gets the body with the push settings of this device for the REST api.
         */
        @Override
		protected Map<String, ?> getBody() {
            Map<String, Object> jsonBody = new HashMap<String, Object>();

            // Both values are read from the app's push controller each time the body is built, so
            // the request carries the settings as they are at send time.
            final boolean push = LibraryApp.getCurrent().getPushController().isPushEnabled();
            final String pushToken = LibraryApp.getCurrent().getPushController().getPushToken();
			jsonBody.put("push", push);
            // The token is Base64-encoded from its bytes in the platform default charset, without
            // line breaks (NO_WRAP). For example, a token "abc" is sent as "YWJj".
            jsonBody.put("push_token", Base64.encodeToString(pushToken.getBytes(), Base64.NO_WRAP));
    
            DLog.i("PushSendSettingsJob", getClass().getSimpleName()+".getBody() push:"+push+" push_token:\""+jsonBody.get("push_token")+"\"");
            return jsonBody;
        }

	}

}
