/*
 * Fetches a status message from the status service without authentication and turns the parsed
 * JSON reply into a result Intent. The overrides give the JsonApiJob2 base what it needs: the base
 * URL from the app globals, the path "status", a plain request and the Jackson type used to parse
 * the reply. handleResponse then either puts the message into an Ok result intent or throws an
 * IncrowdException carrying the server's error code and message.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.http.HttpRequestException;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.services.api.JsonApiJob2;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

public class StatusMessageGetJob extends JsonApiJob2<StatusMessageApiResponses.StatusMessageResponse> {

    public static final String HEADER_X_ICP_CLIENT = "X-ICP-Client";

    public static final String JOB_CALLBACK = "api.StatusMessageGetJob.JOB_CALLBACK";

    public StatusMessageGetJob(ServiceJob.ServiceJobManager manager, int jobId, Intent result) {
        super(manager, jobId, result);
    }

    @Override
    protected Boolean requiresAuthentication() {
        // No session is required, so this request does not depend on a logged-in user.
        return false;
    }

    @Override
    protected String getPath() {
        return "status";
    }

    @Override
    protected String getBaseUrl() {
        // The base URL comes from API_STATUS_URL rather than the main API address, and "status" is
        // the path used with it.
        return LibraryApp.getGlobals().API_STATUS_URL;
    }

    @Override
    protected TypeReference<StatusMessageApiResponses.StatusMessageResponse> getTypeReference() {
        return new TypeReference<StatusMessageApiResponses.StatusMessageResponse>(){};
    }

    @Override
    protected HttpRequest createRequest(String url, HttpRequest.HttpMethod method) throws HttpRequestException {
        // The request is created with only the URL and method; no extra headers are added here.
        HttpRequest httpraw = new HttpRequest(url, method);
        return httpraw;
    }

    @Override
    protected Intent handleResponse(StatusMessageApiResponses.StatusMessageResponse response) {
        if (response.isSuccessful()) {
            Intent result = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
            // Callers read the status text from this extra key on the result intent.
            result.putExtra("incrowd.intent.extra.in_app_status", response.getMessage());
            return result;
        } else {
            // An unsuccessful reply may have no error object, so this falls back to
            // APP_UNDEFINED_CONNECTION_ISSUE instead of reading the code and message from null.
            if (response.error==null) {
                throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, "No error");
            }
            throw new IncrowdException(response.error.code,response.error.message);
        }
    }
}
