/*
 * Holds the stored columns that attachment records share (content hash, MIME type, original file
 * name) and builds a "<protocol>://<hash>" URI from each subclass's protocol.
 */
package com.welvodex.incrowd.android.framework.database.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;

import java.io.Serializable;

public abstract class BaseAttachment extends ManagedObject implements Serializable {

    private static final long serialVersionUID = 1134798253L;

    public String hash = null;

    public String mimeType = null;

    public String originalFilename = null;

    public static void registerProperties(EntityDescription e) {
        // The trailing 1 gives hash the same marking as Attachment's itemId, which that class's
        // comment describes as the key.
        e.registerProperty(EntityProperty.buildProperty("hash", String.class, null, null, 1));
        e.registerProperty(EntityProperty.buildProperty("mimeType", String.class));
        e.registerProperty(EntityProperty.buildProperty("originalFilename", String.class));
    }

    protected abstract String getProtocol();

    public String generateUri() {
        return String.format("%s://%s", getProtocol(), hash);
    }

}
