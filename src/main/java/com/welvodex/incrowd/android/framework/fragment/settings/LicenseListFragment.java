/*
 * Lists third-party library names and, when a row is tapped, opens that library's license HTML in
 * the HTML presenter screen. The rows array is copied into rowsList and the names are added to the
 * adapter in the same order, so a tapped position is also an index into rowsList. Two rows point
 * at the same license file.
 */
package com.welvodex.incrowd.android.framework.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class LicenseListFragment extends ContentFragment implements AdapterView.OnItemClickListener {
    private ArrayAdapter<String> listAdapter;

    /**
     * The order of this list must match the order of the adapter, because onItemClick looks rows
     * up by list position.
     */
    ArrayList<SingleRow> rowsList;
    SingleRow rows[];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_simple, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView mainListView = (ListView) view.findViewById(R.id.list);
        mainListView.setOnItemClickListener(this);

        // Each row pairs the label shown in the list with the name of the asset file opened for
        // it.
        rows = new SingleRow[]{
                new SingleRow("Urbanairship-lib-3.3.1", "urbanairship_license.html"),
                new SingleRow("Universal-image-loader-1.9.1", "apache_license.html"),
                new SingleRow("Jackson-2.4.2", "apache_license.html"),
                new SingleRow("SQLCipher", "sql_cipher_license.html")};

        rowsList = new ArrayList<>();
        rowsList.addAll(Arrays.asList(rows));

        // The adapter starts empty and takes only a layout id, so that layout has to be a TextView
        // for ArrayAdapter to bind the names.
        listAdapter = new ArrayAdapter<>(getActivity(), R.layout.lib_license_row);

        populateListNames();

        if (mainListView != null) {
            mainListView.setAdapter(listAdapter);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.license_policy_title);
    }

    private void populateListNames() {
        for (int i = 0; i < rowsList.size(); i++) {
            listAdapter.add(rowsList.get(i).name);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 3, for example, is the SQLCipher row, which opens sql_cipher_license.html under
        // the title "SQLCipher".
        SingleRow clickedRow = rowsList.get(position);

        // These are the same TYPE and LAYOUT extras the settings disclaimer uses, and the file
        // name and title go under the keys that HtmlPresenterFragment reads from its arguments.
        Intent i = new Intent();
        i.putExtra("incrowd.defines.TYPE", "settings");
        i.putExtra("incrowd.defines.LAYOUT", "_html_presenter");
        i.putExtra("incrowd.defines.html_file_name", clickedRow.linkedFileName);
        i.putExtra("incrowd.defines.html_presenter_title", clickedRow.name);

        startFragment(i);
    }

    /**
     * Holds one list entry's display name and asset file name; both are set once in the
     * constructor.
     */
    private static class SingleRow {
        private String name;
        private String linkedFileName;

        SingleRow(String name, String linkedFileName) {
            this.name = name;
            this.linkedFileName = linkedFileName;
        }
    }
}
