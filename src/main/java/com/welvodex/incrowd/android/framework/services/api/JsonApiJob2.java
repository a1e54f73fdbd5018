/*
 * Base for API jobs that bind a whole JSON response to one typed ApiBaseResponse subclass and turn
 * it into a result intent. handleResponseStream2 parses the body with the shared ObjectMapper
 * using the subclass's getTypeReference. It then passes the object to handleResponse, which builds
 * the result and applies any changes through getStorage. handleOutput2 writes an optional JSON
 * request body, and handleError converts an error body into an IncrowdException.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 * T is bounded by ApiBaseResponse, so every response type also carries the shared error field read
 * in handleError.
 */
public abstract class JsonApiJob2<T extends JsonObjects.ApiBaseResponse> extends APIJob2 {

    public JsonApiJob2(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
        super(manager, startId, jobIntent);
    }

    protected abstract TypeReference<T> getTypeReference();

    /**
     * Apply DTO objects to the entities.
     */
    protected abstract Intent handleResponse(T response);

    protected ObjectMapper getObjectMapper() {
        return JsonParseUtils.getSharedObjectMapper();
    }

    protected JsonFactory getJsonFactory() {
        return getObjectMapper().getFactory();
    }

    protected CDICStorage getStorage() {
        // Jobs read and write through the owning API service's storage rather than holding their
        // own.
        return getAPIService().getStorage();
    }

    /**
     * Optional. This provides a way to write output to the request.
     */
    protected Map<String, ?> getJsonBody() {
        // The default of null means the request is sent without a body.
        return null;
    }

    @Override
    protected final Intent handleResponseStream2(InputStream input) {
        Reader reader = new InputStreamReader(input);

        try {
            ObjectMapper mapper = getObjectMapper();
            JsonFactory factory = getJsonFactory();
            JsonParser jp = factory.createParser(input);

            /** Parse the json to our objects */
            T result = mapper.readValue(jp, getTypeReference());
            // Exceptions from handleResponse that are not IOExceptions propagate to the caller.
            // IOExceptions, including Jackson parse and mapping errors, are logged and yield the
            // Error intent below.
            return handleResponse(result);
        } catch (IOException e) {
            DLog.e(TAG, getClass().getSimpleName() + ".handleResponseStream()", e);
        } finally {
            IOUtils.closeSilently(reader);
        }

        // Reached only after a caught IOException.
        return APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Error);
    }

    @Override
    protected void handleOutput2(HttpRequest request) throws IOException {
        Map<String, ?> valuesMap = getJsonBody();
        // Null means no body is written. A serialisation failure propagates as an IOException
        // instead of becoming an Error result.
        if (valuesMap != null) {

            /** Write the upload json */
            getObjectMapper().writeValue(request.bodyWriter(), valuesMap);
        }
    }

    @Override
    protected void handleError(InputStream input) throws IncrowdException {

        Reader reader = new InputStreamReader(input);

        try {
            ObjectMapper mapper = getObjectMapper();
            JsonFactory factory = getJsonFactory();
            JsonParser jp = factory.createParser(input);
            JsonObjects.ApiBaseResponse response = mapper.readValue(jp, new TypeReference<JsonObjects.ApiBaseResponse>(){});

            // A missing error object gives the generic connection-issue code; otherwise the
            // server's own code and message are thrown.
            if (response == null ||
                    response.error == null) {
                throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, "No error");
            }
            throw new IncrowdException(response.error.code, response.error.message);
        } catch (JsonParseException | JsonMappingException e) {
            throw new IncrowdException(ErrorCodes.APP_JSON_PARSE_ERROR, e);
        } catch (IOException ioe) {
            throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, ioe);
        } finally {
            IOUtils.closeSilently(reader);
        }
    }
}
