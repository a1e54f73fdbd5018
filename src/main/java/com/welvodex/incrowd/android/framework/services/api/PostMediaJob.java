package com.welvodex.incrowd.android.framework.services.api;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.http.HttpRequestException;
import com.welvodex.android.cdac.http.MultiPartRequest;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.welvodex.incrowd.android.framework.database.model.Session;
import com.welvodex.incrowd.android.framework.utils.MultiPartTrustRequest;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * implementation of the {@code JsonApiJob2} to post a message in the stream with an optional image attachment
 *
 */

public class PostMediaJob extends JsonApiJob2<JsonApiResponses.MediaItemApiResponse> {

    /** extra for passing the message for the new post */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /** extra for passing the full path string to the filesystem for the new post */
    public static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";

    /** broadcast for alerting the app for our new posted items */
    public static final String MEDIAJOB_POST_CALLBACK = "framework.services.api.MEDIA_JOB_POST_CALLBACK";

    /** multipart key for the image file */
    private static final String KEY_MEDIA = "willekeurige_key";

    /** multipart key for the message text */
    private static final String KEY_MESSAGE = "message";

    public PostMediaJob(APIService apiService, int startRequestId, Intent jobIntent)
    {
        super(apiService, startRequestId, jobIntent);
    }

    @Override
    protected HttpRequest createRequest(String urlFull, HttpRequest.HttpMethod method) throws HttpRequestException
    {
        // The method argument is ignored: every request is multipart, which handleOutput2 depends
        // on.
        return new MultiPartTrustRequest(urlFull);
    }

    @Override
    protected String getPath()
    {
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        return "menu/" + menuId + "/mediastream";
    }

    @Override
    protected HttpRequest.HttpMethod getHttpMethod()
    {
        return HttpRequest.HttpMethod.POST;
    }

    @Override
    protected TypeReference<JsonApiResponses.MediaItemApiResponse> getTypeReference()
    {
        return new TypeReference<JsonApiResponses.MediaItemApiResponse>()
        {};
    }

    @Override
    protected void handleOutput2(HttpRequest request) throws IOException {

        String message = getJobIntent().getStringExtra(EXTRA_MESSAGE);
        String imageUrl = getJobIntent().getStringExtra(EXTRA_IMAGE_URI);

        // Any other request type ends the job with an unchecked InvalidParameterException.
        if ( !( request instanceof MultiPartRequest) )
            throw new InvalidParameterException("No MultiPartRequest supplied!");

        MultiPartRequest multiPart = (MultiPartRequest)request;

        // set the message text if filled
        if ( false == TextUtils.isEmpty(message) )
            multiPart.multiPart(KEY_MESSAGE, message);

        // A path that is missing or not a regular file is skipped without notice, so the post goes
        // out with text only.
        if ( false == TextUtils.isEmpty(imageUrl) )
        {
            // check file validity first
            File imageFile = new File(imageUrl);
            if ( true == imageFile.exists() && true == imageFile.isFile() )
                multiPart.multiPart(KEY_MEDIA, imageFile);
        }
    }

    @Override
    protected Intent handleResponse(@NonNull JsonApiResponses.MediaItemApiResponse result) {

        final CDICStorage storage = getStorage();
        Intent resultIntent = null;

        do {
            if (false == result.isSuccessful())
            {
                resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Error);
                break;
            }

            MediaItem item = result.getMediaItem();
            final Session currentSession = LibraryApp.getCurrent().getCurrentSession();
            // The item's user id and the session's user id are unboxed, so a null in either
            // throws.
            boolean isUser = item.getUserId().intValue() == currentSession.userID.intValue();
            item.setFromCurrentUser(isUser);

            DLog.e(TAG, getClass().getSimpleName() + ".handleParsedResponse() POSTED:" + item);

            // load the items between the posted item and the previous stored item
            final int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
            // Runs before the posted item is saved, so the fetched rows are items already in
            // storage. With no stored rows no gap load is started.
            List<MediaItem> items = MediaItem.getItemsForMenuIdFetchRequest(storage, menuId, 2).fetch();
            if ( null != items && 1 <= items.size() )
            {
                // The callback can run after this method returns, so it captures the application
                // context and final copies instead of job state.
                final Context appContext = getAPIService().getApplicationContext();

                MenuProvider provider = DataProviderHolder.getInstance().get(MenuProvider.class);
                // The newest stored row, passed together with the posted item as the range to
                // load between.
                final MediaItem lastItem = items.get(0);
                final MediaItem postedItem = item;

                provider.getMenu(menuId, new Callback<Menu>() {
                    @Override
                    public void onSuccess(Menu menu) {
                        APIServiceHelper.loadMediaItemsInGap(appContext, menu, lastItem, postedItem);
                    }

                    @Override
                    public void onError(IncrowdException e) {
                        // A failure here is only logged. The post itself is still stored and
                        // reported as Ok.
                        DLog.e(PostMediaJob.this.TAG, getClass().getSimpleName() + ".handleResponse() Gap filling failed!", e);
                    }
                });
            }

            /**
             * Store media items and potential attachments
             */
            storage.save(item.getAttachments());
            storage.save(item);

            resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
        } while (false);

        return resultIntent;
    }
}
