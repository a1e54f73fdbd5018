/*
 * Shows an HTML file from the app's assets in a WebView, under a title; both the file name and the
 * title come from the fragment arguments, read under the same keys that the license list and
 * settings screens put in their intents.
 */
package com.welvodex.incrowd.android.framework.fragment.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;

/**
 * Used to present various legal texts.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlPresenterFragment extends ContentFragment {
    private WebView disclaimerWebView;
    private String htmlFileName;
    private String fragmentTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            // The arguments are read in onCreateView, before onViewCreated uses them; without
            // arguments, both fields stay null, so no page is loaded and getTitle returns null.
            htmlFileName = args.getString("incrowd.defines.html_file_name");
            fragmentTitle = args.getString("incrowd.defines.html_presenter_title");
        }
        return inflater.inflate(R.layout.lib_fragment_html_view, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        disclaimerWebView = (WebView) view.findViewById(R.id.webview);
        disclaimerWebView = setUpWebView(disclaimerWebView);
        if (htmlFileName != null) {
            disclaimerWebView.loadUrl("file:///android_asset/" + htmlFileName);
        }
    }


    @Override
    public String getTitle() {
        return fragmentTitle;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static WebView setUpWebView(WebView webView) {
        WebChromeClient chromeClient = new WebChromeClient();
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setBuiltInZoomControls(false);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(chromeClient);
        return webView;
    }
}
