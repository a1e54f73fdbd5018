/*
 * Streams an API response body into a local file and reports the outcome through in-app
 * broadcasts. getPath takes the request path from the intent. handleResponseStream copies the body
 * into the file from getFile, announces progress 1 and returns Ok; an IOException is logged and
 * returns Error. Subclasses redirect the download by overriding getPath and getFile. Error bodies
 * go to handleError, which turns the server's JSON error into an IncrowdException.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.android.cdac.utils.StreamUtils;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class DownloadFileJob extends APIJob {

    public static final String DOWNLOAD_JOB_CALLBACK = "incrowd.android.services.api.DOWNLOAD_JOB_CALLBACK" ;
    public static final String EXTRA_URL_PATH = "com.welvodex.incrowd.android.framework.services.api.EXTRA_URL_PATH";
    public static final String EXTRA_FILE_DESTINATION = "com.welvodex.incrowd.android.framework.services.api.EXTRA_FILE_DESTINATION";
    public static final String CALLBACK_PROGRESS = "com.welvodex.incrowd.android.framework.services.api.CALLBACK_PROGRESS";

    LocalBroadcastManager mLocalBroadcastManager = null;
    /**
     * -1 means no progress has been reported yet. The copy path sets it to 1 when it finishes.
     */
    private float mProgress = -1f ;

    public DownloadFileJob(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
        super(manager, startId, jobIntent);

        // The service is used as the context. LocalBroadcastManager delivers only within the app
        // process.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getAPIService());
    }

    @Override
    protected String getPath(Intent intent) {
        return intent.getStringExtra(EXTRA_URL_PATH);
    }

    @Override
    protected ApiJobResult handleResponseStream(InputStream inputStream) {
        ApiJobResult resultStatus = ApiJobResult.Error;
        FileOutputStream fileStream = null;
        try {
            File file = getFile();
            // FileOutputStream creates or truncates the file, so a repeated download overwrites
            // earlier data. An unwritable path throws here, and the job then returns Error.
            fileStream = new FileOutputStream(file);
            StreamUtils.copy(inputStream,fileStream);

            // Progress is sent once, after the whole copy, not per chunk.
            updateProgress(1f);

            resultStatus = ApiJobResult.Ok;
        } catch (IOException ex) {
            DLog.e(TAG, getClass().getSimpleName() + ".handleResponseStream()",ex);
        } finally {
            // Runs on success and on failure so the file handle is released. The response input
            // stream is left to the caller.
            IOUtils.closeSilently(fileStream);
        }
        return resultStatus;
    }

    protected File getFile() {
        // File rejects a null path, so a missing EXTRA_FILE_DESTINATION throws here.
        File file = new File(getJobIntent().getStringExtra(EXTRA_FILE_DESTINATION));

        return file;
    }

    protected void updateProgress(float progress) {
        mProgress = progress;
        // The broadcast reuses the job's result intent with status ProgressUpdate, which lets
        // receivers tell it apart from the final Ok or Error result.
        Intent resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.ProgressUpdate);
        resultIntent.putExtra(CALLBACK_PROGRESS, mProgress);
        mLocalBroadcastManager.sendBroadcast(resultIntent);
    }

    /**
     * Parses the error response and throws it as an IncrowdException.
     */
    @Override
    protected void handleError(InputStream inputStream) throws IncrowdException {


        Reader reader = new InputStreamReader(inputStream);

        try {
            ObjectMapper mapper = JsonParseUtils.getSharedObjectMapper();
            JsonFactory factory = mapper.getFactory();
            JsonParser jp = factory.createParser(inputStream);

            JsonObjects.ApiBaseResponse errorResponse = mapper.readValue(jp, new TypeReference<JsonObjects.ApiBaseResponse>() {});

            // Both an empty body and a body without an error object map to the generic
            // connection-issue code.
            if(null == errorResponse || null == errorResponse.error) {
                throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, "No error");
            } else {
                // Passes the server's code and message through. Every branch of this method
                // throws, so it never returns normally.
                throw new IncrowdException(errorResponse.error.code.intValue(), errorResponse.error.message);
            }
        } catch (JsonParseException | JsonMappingException pEx) {
            throw new IncrowdException(ErrorCodes.APP_JSON_PARSE_ERROR , pEx);
        } catch (IOException ioException) {
            throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, ioException);
        } finally {
            IOUtils.closeSilently(reader);
        }
    }
}
