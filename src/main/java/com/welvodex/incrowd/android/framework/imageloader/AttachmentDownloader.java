/*
 * Turns thumbnail and attachment uris into downloads from the API's attachment binary endpoint for
 * the image loader. getStreamFromOtherSource matches the uri against the THUMBNAIL and ATTACHMENT
 * schemes shared with ImageLoaderFactory, crops out the id, builds the endpoint URL and passes it
 * back through getStream, whose network path opens the connection via createConnection.
 * createConnection adds the client header and the current session token, looking the session up
 * again on every request.
 */
package com.welvodex.incrowd.android.framework.imageloader;

import android.content.Context;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.model.Session;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Image downloader that resolves thumbnail and attachment uris to the attachment API.
 */
public class AttachmentDownloader extends BaseImageDownloader {

    /** Constructor */
    public AttachmentDownloader(final Context context) {
        super(context);
        DLog.d(ImageLoaderFactory.TAG, getClass().getSimpleName() + ".constructor(Context)");
    }

    /** Constructor */
    public AttachmentDownloader(final Context context, final int connectTimeout, final int readTimeout) {
        // The timeouts are stored in the base class fields that createConnection reads when it
        // configures each request.
        super(context, connectTimeout, readTimeout);
        DLog.d(ImageLoaderFactory.TAG, getClass().getSimpleName() + ".constructor(Context,int,int)");
    }

    @Override
    protected InputStream getStreamFromOtherSource(final String uri, final Object extra) throws IOException {
        DLog.d(ImageLoaderFactory.TAG, getClass().getSimpleName() + ".getStreamFromOtherSource() uri:" + uri + " extra:" + extra);
        // if we're a thumbnailuri..return a stream for it
        CustomScheme scheme = null;
        // THUMBNAIL is checked first, so a uri that both schemes accept is treated as a thumbnail;
        // either way it ends at the same binary endpoint.
        if (ImageLoaderFactory.THUMBNAIL.belongsTo(uri)) {
            scheme = ImageLoaderFactory.THUMBNAIL;
        } else if (ImageLoaderFactory.ATTACHMENT.belongsTo(uri)) {
            scheme = ImageLoaderFactory.ATTACHMENT;
        } else {
            // Any uri that neither scheme accepts keeps the base downloader's default handling.
            return super.getStreamFromOtherSource(uri, extra);
        }
        final String attachmentId = scheme.crop(uri);

        String apiUrl = LibraryApp.getGlobals().API_URL + "attachment/%s/binary";
        // The cropped id fills the %s, so an id of 42 yields API_URL followed by
        // "attachment/42/binary".
        String urlString = String.format(apiUrl, attachmentId);

        // getStream dispatches on the rebuilt URL's scheme; with an http or https API_URL it goes
        // to the network download, which calls createConnection below rather than coming back
        // here.
        return getStream(urlString, extra);
    }

    /**
     * Adds the client and session headers to the connection.
     */
    @Override
    protected HttpURLConnection createConnection(final String urlString, final Object extra) throws IOException {
        DLog.d(ImageLoaderFactory.TAG, getClass().getSimpleName() + ".createConnection() urlString:" + urlString + " extra:" + extra);
        final HttpRequest request = HttpRequest.get(urlString).setConnectTimeout(connectTimeout).setReadTimeout(readTimeout)
                .requestHeader("X-ICP-Client", LibraryApp.getGlobals().buildHeaderXICPClient());
        // Check for current session
        final Session session = LibraryApp.getCurrent().getCurrentSession();
        // Without a current session the download aborts with IncrowdException, so no request goes
        // out without a Session-Token header.
        if (null == session) {
            throw new IncrowdException(ErrorCodes.APP_SESSION_MISSING, "Call requires authentication");
        }
        request.requestHeader("Session-Token", session.sessionToken);
        return request.getConnection();
    }

}
