/*
 * Syncs the contacts of one menu from the server into local storage and returns an Ok result
 * intent. getPath and getOptions build a request for menu/{menuId}/contact limited to contacts
 * modified since the newest stored one, so repeat runs fetch only changes. handleResponse merges
 * each returned contact into the stored row with the same object id and menu id, or into a new
 * entity, and saves them all in one call. It then asks MenuProvider to stamp the menu's
 * last-updated date. Nothing here deletes contacts, so ones missing from the response stay in
 * storage.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.DateUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.Contact;
import com.welvodex.incrowd.android.framework.database.model.Thumbnail;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the list of contacts for a menuId.
 */
public class GetContactsJob extends JsonApiJob2<ApiResponseDynamicDetails.ContactCollectionApiResponse> {
    public static final String CONTACTSJOB_LOAD_CALLBACK = "framework.services.api.CONTACTSJOB_LOAD_CALLBACK";

    public GetContactsJob(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
        super(manager, startId, jobIntent);
    }

    @Override
    protected String getPath() {
        // A missing menu extra yields -1, giving the path menu/-1/contact; menu 12 gives
        // menu/12/contact.
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        return "menu/" + menuId + "/contact";
    }

    @Override
    protected String getOptions() {
        // The default cutoff is the Unix epoch, so when the menu has no stored contacts the server
        // is asked for every contact.
        String modifiedSinceDate = "1970-01-01T00:00:00+0000";

        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        Contact lastModifiedItem = Contact.lastModifiedContact(menuId, getStorage());
        if (lastModifiedItem != null) {
            modifiedSinceDate = DateUtils.stringFromDate(lastModifiedItem.getModifiedDate(), DateUtils.FORMAT_ISO8601);
        }
        // escape the '+' of the timezone offset for the query string
        modifiedSinceDate = modifiedSinceDate.replaceAll("[\\+]","%2B");
        // With the default cutoff the offset "+0000" has become "%2B0000"; an unescaped '+' in a
        // query string is decoded as a space.
        return "modified_since=" + modifiedSinceDate;
    }

    @Override
    protected TypeReference<ApiResponseDynamicDetails.ContactCollectionApiResponse> getTypeReference() {
        return new TypeReference<ApiResponseDynamicDetails.ContactCollectionApiResponse>() {};
    }

    @Override
    protected Intent handleResponse(ApiResponseDynamicDetails.ContactCollectionApiResponse response) {
        CDICStorage storage = getStorage();

        List<Contact> usersToSave = new ArrayList<>();
        List<Thumbnail> picturesToSave = new ArrayList<>();
        for (ApiResponseDynamicDetails.ContactJson jsonUser : response.getContacts()) {

            // Matching on both object id and menu id updates the stored row in place, instead of
            // adding a duplicate when the server sends an edited contact again.
            Contact contact = Contact.getContact(jsonUser.getObjectId(), jsonUser.getMenuId(), storage);
            if (contact == null) {
                contact = storage.getEntityInstance(Contact.class);
            }
            JsonObjects.JsonThumbnail jsonPicture = jsonUser.getProfilePicture();
            Thumbnail thumbnail = null;

            // A fresh Thumbnail entity is made on every pass whose contact has a picture; without
            // a picture, null is handed to updateFromJson.
            if (jsonPicture != null) {
                thumbnail = storage.getEntityInstance(Thumbnail.class);
                thumbnail.hash = jsonPicture.hash;
                thumbnail.mimeType = jsonPicture.mimeType;
                thumbnail.originalFilename = jsonPicture.filename;
                picturesToSave.add(thumbnail);
            }
            contact.updateFromJson(jsonUser, thumbnail);

            usersToSave.add(contact);
            DLog.d(TAG, getClass().getSimpleName() + ".handleResponse() Handled user:" + contact.getAlias() + " menuId:" + contact.getMenuId() + " objectId:" + contact.getObjectId() + contact.getExtrasMap());
        }

        // All merged contacts are saved in one call after the loop, not one by one.
        storage.save(usersToSave);

        //Update the menu's last updated date
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        // The menu stamp happens only inside the callback. A null menu is skipped, and onError
        // does nothing, so the Ok result below does not depend on whether the stamp succeeded.
        DataProviderHolder.getInstance().get(MenuProvider.class).getMenu(menuId, new Callback<Menu>() {
            @Override
            public void onSuccess(Menu data) {
                if (data != null) {
                    data.newLastUpdatedDate();
                    DataProviderHolder.getInstance().get(MenuProvider.class).updateMenu(data);
                }
            }

            @Override
            public void onError(IncrowdException e) {
            }
        });

        return APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
    }
}
