/*
 * Shows one Location passed in the fragment arguments. onCreate reads it, and the title and extras
 * map are then taken from it. The detail definitions are loaded from storage in
 * reloadDefinitionsAsync. All of these reach the ExtrasDetailFragment base through overridden
 * hooks.
 */
package com.welvodex.incrowd.android.framework.fragment.extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.ExtrasDefinition;
import com.welvodex.incrowd.android.framework.database.model.Location;

import java.util.List;
import java.util.Map;

/**
 * {@link ExtrasDetailFragment} showing the details of a selected {@link Location}.
 *
 */
public class LocationDetailsFragment extends ExtrasDetailFragment<ExtrasDefinition> {

    private Location mLocation = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get intent arguments
        mLocation = (Location) getArguments().getSerializable("incrowd.defines.EXTRA_LOCATION");
    }

    private Location getLocation() {
        return mLocation;
    }

    @Override
    public String getTitle() {
        return getLocation().getDisplayName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout attributes on the root of location_details are
        // not resolved against the container.
        return inflater.inflate(R.layout.location_details, null);
    }

    @Override
    protected List<ExtrasDefinition> reloadDefinitionsAsync(CDICStorage incrowdStorage) {
        return ExtrasDefinition.getDetailDefinitons(incrowdStorage);
    }

    @Override
    protected Map<String, String> getExtrasMap() {
        return getLocation().getExtrasMap();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
