/*
 * Shows the detail screen for one contact. The contact comes from the fragment arguments and
 * supplies the title, the alias text, the profile picture and the extras map. The base class loads
 * the contact detail definitions in the background and builds one row per definition. When the
 * definitions arrive, the base class calls reloadUi. That first rebuilds the rows and then fills
 * the alias and image views bound in onViewCreated.
 */
package com.welvodex.incrowd.android.framework.fragment.extras;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.Contact;
import com.welvodex.incrowd.android.framework.database.model.ContactDefinition;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ContactDetailsFragment extends ExtrasDetailFragment<ContactDefinition> {

	private Contact mContact = null;
	private ImageView mProfilePicture = null;
	private TextView mAlias = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The contact must be in the arguments under this key, the same key the contacts list puts
		// it under when opening details. getTitle, getExtrasMap and reloadUi all read it without a
		// null check.
		mContact = (Contact)getArguments().getSerializable("incrowd.defines.EXTRA_CONTACT");
	}
	
	private Contact getContact() {
		return mContact;
	}
	
	@Override
	public String getTitle() {
		return getContact().getAlias();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no root, so layout attributes on the layout's root element are not
		// resolved against the container.
		return inflater.inflate(R.layout.contact_details, null);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProfilePicture = (ImageView)view.findViewById(R.id.contact_details_photo);
		mAlias = (TextView)view.findViewById(R.id.contact_details_alias);
	}
	
	@Override
	protected List<ContactDefinition> reloadDefinitionsAsync(CDICStorage storage) {
		// Called from the base class's background task, so it runs off the main thread.
		return ContactDefinition.getContactDetailDefinitons(storage);
	}
	
	@Override
	protected Map<String, String> getExtrasMap() {
		return getContact().getExtrasMap();
	}
	
	@Override
	protected void reloadUi() {
		super.reloadUi();
		// mAlias is bound in onViewCreated, which precedes onResume, where the base class starts
		// the definition load that leads here.
		mAlias.setText(getContact().getAlias());
		// The same placeholder is shown while loading, on failure and for an empty URI, and images
		// are cached in memory and on disc.
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageOnFail(R.drawable.photo_placeholder)
			.showImageOnLoading(R.drawable.photo_placeholder)
			.showImageForEmptyUri(R.drawable.photo_placeholder);
		// The profile picture hash is handed to the image loader as the URI to display.
		ImageLoader.getInstance().displayImage(getContact().getProfilePictureHash(), mProfilePicture, optionsBuilder.build());
	}
}
