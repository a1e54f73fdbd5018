package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.http.HttpRequestException;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.model.Session;
import com.welvodex.incrowd.android.framework.utils.HttpTrustRequest;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for all jobs.
 */
public abstract class APIJob extends ServiceJob {

    /**
     * Return types for this task.
     */
    public enum ApiJobResult {
        /**
         * Results travel as ordinals in intents. Reordering these values changes the meaning of
         * results already sent.
         */
        Ok, ProgressUpdate, Cancelled, Error;

        public static ApiJobResult getResultFromIntent(final Intent intent) {
            // A missing extra reads as Error. An ordinal outside the range throws
            // ArrayIndexOutOfBoundsException.
            return ApiJobResult.values()[intent.getIntExtra(RESULT, APIJob.ApiJobResult.Error.ordinal())];
        }
    }

    public static final String EXTRA_CALLBACK = "com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK";
    public static final String RESULT = "com.welvodex.incrowd.android.framework.services.api.RESULT";

    private APIService mService = null;

    /**
     * Constructs a ServiceJob for the given id and intent.
     * 
     * @param jobId
     *            The job id. Used for cancelling a specific job.
     * @param jobIntent
     *            The intent containing the job description.
     */
    public APIJob(final ServiceJob.ServiceJobManager service, final int jobId, final Intent jobIntent) {
        super(service, jobId, jobIntent);

        // With any other manager mService stays null, and the broadcast in onHandleIntent depends
        // on it.
        if ((service instanceof APIService)) {
            mService = (APIService) service;
        }
    }

    /**
     * Return this apijobs service
     */
    protected APIService getAPIService() {
        return mService;
    }

    @Override
    protected void onHandleIntent(final Intent intent) throws InterruptedException {
        IncrowdException error = null;
        Intent callbackIntent = null;
        ApiJobResult apiResult = ApiJobResult.Error;

        OutputStream os = null;

        try {
            // For example, path "/children" and options "page=2" give API_URL +
            // "/children?page=2". Null or empty options add no '?'.
            String requestUrl = LibraryApp.getGlobals().API_URL;
            requestUrl += getPath(intent);

            String opts = getOptions(intent);
            if (!TextUtils.isEmpty(opts)) {
                requestUrl += "?" + opts;
            }

            final HttpRequest.HttpMethod method = HttpRequest.HttpMethod.cast(getMethod());

            final HttpTrustRequest request = new HttpTrustRequest(requestUrl, method);
            request.requestHeader("X-ICP-Client", LibraryApp.getGlobals().buildHeaderXICPClient());
            request.ensureTrustManager();

            // Add header Session-Token
            if (true == requiresAuthentication()) {
                // Check for current session
                final Session session = LibraryApp.getCurrent().getCurrentSession();
                // Thrown inside the try, so it is broadcast as an Error with code 40 rather than
                // leaving the job.
                if (null == session) {
                    throw new IncrowdException(ErrorCodes.APP_SESSION_MISSING, "Call requires authentication");
                }
                DLog.i(TAG, getClass().getSimpleName() + ".onHandleIntent() setSessionToken");
                request.requestHeader("Session-Token", session.sessionToken);
            }

            // Ok is the result unless output or response handling replaces it.
            apiResult = ApiJobResult.Ok;

            // Perform output (optional)
            if (HttpRequest.HttpMethod.POST == method || HttpRequest.HttpMethod.PUT == method) {
                // A result from handleOutput is overwritten whenever the status is below 400.
                apiResult = handleOutput(request);
            }

            DLog.i(TAG, getClass().getSimpleName() + ".onHandleIntent() responseCode: " + request.responseCode() + " url: "
                    + request.getUrl().toString());

            // Every code below 400, redirects included, is treated as success.
            if (400 > request.responseCode()) {
                // handle success (if we can)
                apiResult = handleResponseStream(request.responseStream());
            } else {
                // If handleError returns without throwing, the broadcast still carries apiResult
                // as it stood, usually Ok.
                handleError(request.responseStream());
            }

            callbackIntent = APIServiceHelper.createResultIntent(intent, apiResult);

        } catch (final HttpRequestException e) {
            // HttpRequestException must be caught before Exception. It maps to code 10, other
            // unexpected exceptions map to 11.
            error = new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, e);
        } catch (final IncrowdException e) {
            error = e;
        } catch (final Exception e) {
            error = new IncrowdException(ErrorCodes.APP_UNDEFINED_API_JOB_ERROR, e);
        } finally {
            IOUtils.closeSilently(os);
        }

        // An error replaces any callback intent built before the failure.
        if (null != error) {
            DLog.w(TAG, getClass().getSimpleName() + ".onHandleIntent() APIJob error!", error);
            callbackIntent = APIServiceHelper.createResultIntent(intent, error, ApiJobResult.Error);
        }

        // post a result intent
        if (null != callbackIntent) {
            // getAPIService() is null unless the job was created by an APIService.
            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getAPIService());
            lbm.sendBroadcast(callbackIntent);
        }
    }

    /** Handles the http response of a successful request */
    protected abstract ApiJobResult handleResponseStream(final InputStream responseStream);

    /** Handles the http response of a failed request */
    protected abstract void handleError(InputStream responseStream) throws IncrowdException;

    /*
     * Child API job's optional overrides
     */

    /** return the APIJob HTTP method */
    protected String getMethod() {
        return "GET";
    }

    /** Path for this apijob, e.g.: "/children" */
    protected abstract String getPath(final Intent intent);

    /** Query options */
    protected String getOptions(final Intent intent) {
        return null;
    }

    /** Defaults to requiring a valid session */
    protected Boolean requiresAuthentication() {
        // Overrides must not return null, because the callers unbox it with "true ==".
        return true;
    }

    /**
     * Write outputstream data to the given HTTPRequest.
     * 
     * @return The result of writing the output
     */
    protected APIJob.ApiJobResult handleOutput(final HttpRequest request) {
        // By default no body is written and the result is Ok.
        return APIJob.ApiJobResult.Ok;
    }
}
