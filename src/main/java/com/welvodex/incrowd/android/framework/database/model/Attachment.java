package com.welvodex.incrowd.android.framework.database.model;

import android.os.AsyncTask;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class Attachment extends BaseAttachment implements Serializable {

	public static final String PROTOCOL = "attachment";

	private static final long serialVersionUID = 1278369453L;

	/**
	 * Boxed, so null can stand for a value that was never set.
	 */
	public Boolean offlineAvailable = null;

	public Integer itemId = null;

	/**
	 * Registers the base columns first, then the two columns this subclass adds.
	 */
	public static void registerProperties(EntityDescription e) {
		BaseAttachment.registerProperties(e);
		e.registerProperty(EntityProperty.buildProperty("offlineAvailable", Boolean.class));
		// Keyed by hash and item, so items that carry the same file each keep their own row
		e.registerProperty(EntityProperty.buildProperty("itemId", Integer.class, null, null, 1));
	}

	@Override
	protected String getProtocol() {
		return PROTOCOL;
	}

	public static String hashFromUriString(String attachmentSrc) {
		String hash = null;
		if (attachmentSrc.startsWith(PROTOCOL)) {
			hash = attachmentSrc.substring(PROTOCOL.length() + 3);
		}
		return hash;
	}

	/**
	 * Since rows are keyed by hash and item, several may share a hash; with a limit of one, the
	 * first fetched row is returned, or null if none match.
	 */
	public static Attachment getAttachmentWithHash(String hash, CDICStorage storage) {
		FetchRequest<Attachment> req = new FetchRequest.Builder<Attachment>(Attachment.class, storage)
			.setPredicate("hash = ?", String.valueOf(hash))
			.setFetchLimit(1)
			.build();

		List<Attachment> result = req.fetch();
		return ((result.size() == 0) ? null : result.get(0));
	}

	/**
	 * A null objectId becomes the predicate value "null".
	 */
	public static List<Attachment> getAttachmentsForItemId(CDICStorage storage, Integer objectId) {
		FetchRequest<Attachment> req = new FetchRequest.Builder<Attachment>(Attachment.class, storage)
		.setPredicate("itemId = ?", objectId + "")
		.build();
		return req.fetch();
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if(null!=o) {
			try {
				Attachment att = (Attachment) o;
				equal = att.hash.equalsIgnoreCase(hash);
			} catch(Exception e) {
				equal = false;
			}
		}
		return equal;
	}

	/**
	 * Matches equals: the hash, ignoring case.
	 */
	@Override
	public int hashCode() {
		return (null == hash) ? 0 : hash.toLowerCase(Locale.US).hashCode();
	}

	/**
	 * params[0] is the hash; the lookup runs off the main thread and the result goes to
	 * onPostExecute.
	 */
	public static class GetAttachmentAsync extends AsyncTask<String, Void, Attachment> {

		@Override
		protected Attachment doInBackground(String... params) {
			return Attachment.getAttachmentWithHash(params[0], LibraryApp.getCurrent().getStorage());
		}

	}

}
