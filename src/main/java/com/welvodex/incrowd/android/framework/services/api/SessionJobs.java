/*
 * Creates and deletes the API session on the shared path "session", with "session" as the object
 * key for both jobs. A private base job fixes that path and key. The create job POSTs credentials
 * taken from the job intent without authentication and, once a reply is parsed, stores the session
 * in LibraryApp. The delete job sends DELETE to the same path. The three callback action strings
 * are public constants for this group of jobs.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;
import android.os.Bundle;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.UDID;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

public class SessionJobs {
	
	public final static 	String SESSIONS_JOB_CALLBACK 				= 	"incrowd.framework.services.api.SESSIONS_JOB_CALLBACK";
	public final static 	String SESSION_UNAUTHORIZED_CALLBACK 		= 	"incrowd.framework.services.api.SESSION_UNAUTHORIZED_CALLBACK";
	public final static 	String SESSION_LOGOUT_CALLBACK 				= 	"incrowd.framework.services.api.SESSION_LOGOUT_CALLBACK";

		
	
	private static class SessionJob extends JsonApiJob<JsonObjects.JsonSession> {
		
		
		public SessionJob(ServiceJob.ServiceJobManager manager, int id, Intent jobIntent) {
			super(manager,id,jobIntent);
		}
		@Override
		protected String getObjectKey() {
			return "session";
		}
		
		@Override
		protected String getPath(Intent jobIntent) {
			return "session";
		}
		
	}
	
	protected static class CreateSessionJob extends SessionJob
	{
		
		public CreateSessionJob(ServiceJob.ServiceJobManager manager, int id, Intent jobIntent){
			super(manager,id, jobIntent);
		}
		
		
		/**
		 * Returns false because this request is the one that obtains a session, so it cannot
		 * depend on an existing one.
		 */
		@Override
		protected Boolean requiresAuthentication() {
			return false;
		}
		
		@Override
		protected String getMethod() 
		{
			return "POST";
		}
		
		@Override
		protected Map<String,?> getBody()
		{
			// Each value is copied from the intent extras as it is, so a missing key puts a null
			// into the body. The device fingerprint is the UDID resolved from the API service.
			Bundle param = this.getJobIntent().getExtras();
			
			Map<String, Object> body = new HashMap<String, Object>();			
			body.put("username", param.getString("username"));
			body.put("password", param.getString("password"));
			body.put("key", param.getString("key"));
			body.put("secret", param.getString("secret"));
			body.put("device_fingerprint", getDeviceFingerPrint());
			
			return body;
		}
		
		
		private String getDeviceFingerPrint()
		{
			return UDID.getUDID(this.getAPIService());
		}
		
		/**
		 * Stores the parsed session on the application and reports Ok directly, without passing
		 * the object to the base handler.
		 */
		@Override
		protected APIJob.ApiJobResult handleObject(JsonObjects.JsonSession jsonObj)
		{
			LibraryApp.getCurrent().setSession(jsonObj);
			
			return APIJob.ApiJobResult.Ok;
		}
		
		@Override
		protected TypeReference<JsonObjects.JsonSession> getTypeReference() {
			return new TypeReference<JsonObjects.JsonSession>() {};
		}
				
	}

	
	protected static class DeleteSessionJob extends SessionJob
	{

		public DeleteSessionJob(ServiceJob.ServiceJobManager manager, int id, Intent jobIntent) {
			super(manager,id,jobIntent);
		}
		
		@Override
		protected String getMethod() {
			return "DELETE";
		}
		
		@Override
		protected TypeReference<JsonObjects.JsonSession> getTypeReference() {
			return new TypeReference<JsonObjects.JsonSession>() {};
		}
		
	}
    
}
