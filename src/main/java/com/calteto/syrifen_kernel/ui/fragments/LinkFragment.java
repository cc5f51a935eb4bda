/*
 * Shows a single URL in an embedded WebView. The factory stores the link in the arguments,
 * onCreate copies it into a field, and onBindViews configures the WebView and loads the link. With
 * no link, the WebView is left unconfigured and empty. Web URLs clicked inside the page load in
 * the same WebView, and other schemes are handed to other apps. The fragment uses no presenter and
 * reports a title of 0.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.calteto.syrifen_kernel.databinding.FragmentLinkBinding;
import com.calteto.syrifen_kernel.ui.presenters.BasePresenter;

public class LinkFragment extends BaseFragment<BasePresenter, FragmentLinkBinding> {
    private static final String TAG = LinkFragment.class.getName();
    private static final String ARG_LINK = "com.calteto.syrifen_kernel.ARG_LINK";
    private String link;


    public static LinkFragment newInstance(String link) {
        LinkFragment fragment = new LinkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LINK, link);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArgs();
    }

    private void handleArgs() {
        Bundle args = getArguments();
        // A missing key is only logged. The link stays null, so onBindViews skips configuring and
        // loading the WebView.
        if (args.containsKey(ARG_LINK)) {
            link = args.getString(ARG_LINK);
        } else {
            Log.e(TAG, "No link provided");
        }
    }

    @Override
    protected void onBindViews() {
        if (link != null) {
            WebSettings webSettings = binding.webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Overview mode combined with a wide viewport scales the page to fit the screen width.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            // Only the build whose package name matches this value sends a desktop user-agent
            // string. Every other build keeps the WebView default.
            if(requireContext().getPackageName().equals("com.syrifen.whkp")) {
                String desktopUserAgent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/132.0.0.0 Safari/537.36";
                webSettings.setUserAgentString(desktopUserAgent);
            }
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            // Pinch zoom works, but the on-screen zoom buttons stay hidden.
            webSettings.setDisplayZoomControls(false);

            binding.webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    Log.d("WebView", "Navigating to: " + url);

                    // The "http" prefix also covers "https". A link such as "mailto:x" or
                    // "tel:123" goes to the else branch and is offered to another app through
                    // ACTION_VIEW. If no app can take it, the exception is logged instead of
                    // crashing.
                    if (url.startsWith("http")) {
                        view.loadUrl(url);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(intent);
                        } catch (Exception e) {
                            Log.e("WebView", "Can't handle URL: " + url, e);
                        }
                    }
                    // Returning true stops the WebView's own navigation in both branches. The http
                    // branch loads the URL itself.
                    return true;
                }
            });

            binding.webview.loadUrl(link);
        }
    }

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public FragmentLinkBinding createViewBinding(LayoutInflater inflater, ViewGroup parent) {
        return FragmentLinkBinding.inflate(inflater, parent, false);
    }
}
