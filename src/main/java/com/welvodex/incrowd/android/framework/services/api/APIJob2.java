package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for jobs that propagate their results/errors through intents/broadcasts.
 */
public abstract class APIJob2 extends APIJob {

    /**
     * Constructs a ServiceJob for the given id and intent.
     * 
     * @param jobId
     *            The job id. Used for cancelling a specific job.
     * @param jobIntent
     *            The intent containing the job description.
     */
    public APIJob2(final ServiceJob.ServiceJobManager service, final int jobId, final Intent jobIntent) {
        super(service, jobId, jobIntent);
    }

    /*
     * Utility methods
     */

    /** Returns the base url */
    protected String getBaseUrl() {
        // Overridable so a job can target another base url.
        return LibraryApp.getGlobals().API_URL;
    }

    /** Creates the endpoint url, based on both getPath() and getOptions() */
    protected String createEndPointUrl() {

        // Create the webservice endpoint
        String url = getBaseUrl();

        // append the path
        url += getPath();

        // append options
        String options = getOptions();
        // Unlike APIJob, an empty string still appends '?'. For example, options "" gives a url
        // ending in "?".
        if (null != options) {
            url += "?" + options;
        }
        return url;
    }

    protected HttpRequest createRequest(final String url, final HttpRequest.HttpMethod method) throws HttpRequestException {
        // The request is returned unopened for the caller to add headers to.
        final HttpTrustRequest request = new HttpTrustRequest(url, method);

        request.ensureTrustManager();

        return request;
    }

    /**
     * setRequestHeaders declares no checked exception, so IncrowdException is unchecked here. A
     * missing session throws code 40 before any header is set.
     */
    protected void setRequestHeaders(final HttpRequest request) {

        // Add header Session-Token
        if (true == requiresAuthentication()) {
            // Check for current session
            final Session session = LibraryApp.getCurrent().getCurrentSession();
            if (null == session) {
                throw new IncrowdException(ErrorCodes.APP_SESSION_MISSING, "Call requires authentication");
            }
            // set the session token
            request.requestHeader("Session-Token", session.sessionToken);
        }

        // Add common client header
        request.requestHeader("X-ICP-Client", LibraryApp.getGlobals().buildHeaderXICPClient());
    }

    @Override
    protected void onHandleIntent(final Intent intent) throws InterruptedException {
        IncrowdException error = null;
        Intent callbackIntent = null;

        OutputStream os = null;
        // Computed outside the try. An exception from getPath(), getOptions() or getHttpMethod()
        // leaves onHandleIntent without any broadcast.
        final String endPoint = createEndPointUrl();
        final HttpRequest.HttpMethod method = getHttpMethod();

        try {

            final HttpRequest request = createRequest(endPoint, method);
            setRequestHeaders(request);

            // Perform output (optional)
            if (HttpRequest.HttpMethod.POST == method || HttpRequest.HttpMethod.PUT == method) {
                // An IOException from handleOutput2 falls to the generic catch and becomes code
                // 11.
                handleOutput2(request);
            }

            DLog.i(TAG, getClass().getSimpleName() + ".onHandleIntent() responseCode: " + request.responseCode() + " url: "
                    + request.getUrl().toString());

            // The subclass builds the intent itself. A null return means nothing is broadcast.
            if (400 > request.responseCode()) {
                // handle success (if we can)
                callbackIntent = handleResponseStream2(request.responseStream());
            } else {
                // If handleError returns normally, callbackIntent stays null and no broadcast is
                // sent.
                handleError(request.responseStream());
            }

        } catch (final HttpRequestException e) {
            error = new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, e);
        } catch (final IncrowdException e) {
            error = e;
        } catch (final Exception e) {
            error = new IncrowdException(ErrorCodes.APP_UNDEFINED_API_JOB_ERROR, e);
        } finally {
            IOUtils.closeSilently(os);
        }

        if (null != error) {
            DLog.w(TAG, getClass().getSimpleName() + ".onHandleIntent() APIJob error!", error);
            // The error intent is built from the job's original intent.
            callbackIntent = APIServiceHelper.createResultIntent(intent, error, ApiJobResult.Error);
        }

        // post a result intent
        if (null != callbackIntent) {
            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getAPIService());
            lbm.sendBroadcast(callbackIntent);
        }
    }

    /*
     * New API Job methods (V2 style)
     */

    /** Path for this apijobv2, e.g.: "/children" */
    abstract protected String getPath();

    /** Query options */
    protected String getOptions() {
        return null;
    }

    /** Defaults to GET */
    protected HttpRequest.HttpMethod getHttpMethod() {
        return HttpRequest.HttpMethod.GET;
    }

    /**
     * Write outputstream data to the given HTTPRequest.
     */
    protected void handleOutput2(final HttpRequest request) throws IOException {
    }

    /** Handles the http response of a successful request and returns the intent to broadcast */
    protected abstract Intent handleResponseStream2(final InputStream responseStream);

    /*
     * Indicate the outdated legacy calls.
     */

    /** Path for this apijob, e.g.: "/children" */
    @Deprecated
    @Override
    protected String getPath(final Intent intent) {
        // Bridges the legacy signature to the V2 one. The intent is ignored.
        return getPath();
    }

    /** Query options */
    @Deprecated
    @Override
    protected String getOptions(final Intent intent) {
        return getOptions();
    }

    /** Replaced by getHttpMethod() */
    @Deprecated
    @Override
    protected String getMethod() {
        // This class never calls it, so any caller gets an exception instead of a silent default.
        throw new UnsupportedOperationException("Deprecated. use getHttpMethod()");
    }

    @Deprecated
    @Override
    protected ApiJobResult handleOutput(final HttpRequest request) {
        throw new UnsupportedOperationException("Deprecated. See handleOutput2()");
    }

    @Deprecated
    @Override
    protected ApiJobResult handleResponseStream(final InputStream responseStream) {
        throw new UnsupportedOperationException("Deprecated. See handleResponseStream2()");
    }

}
