/*
 * Loads a URL in a WebView and, when each page finishes, reads that page's cookies and posts any
 * authentication token found to the event bus. initViews titles the activity, removes stored
 * cookies, clears cache and history, enables JavaScript and loads url, so setUrl must be called
 * before the view is built. AuthCookieWebViewClient shows a waiting dialog when a page starts and
 * dismisses it when the page finishes.
 */
package com.lordedex.platform.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordedex.platform.event.AuthenticationHolder;
import com.lordedex.platform.model.api.Authentication;

import java.util.HashMap;

public class WebViewFragment extends BaseFragment {
    public static final String TAG = WebViewFragment.class.getSimpleName();
    WebView webView;

    String url;

    public void setUrl(String url) {
        this.url = url;
    }

    AuthCookieWebViewClient webViewClient = new AuthCookieWebViewClient();

    private class AuthCookieWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            showWaitingDialog("Loading");
        }

        // Posts the authentication found in the page's cookies, if any
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // getCookie returns null when the URL has no cookies, which skips parsing.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                HashMap<String, String> cookieMap = parseCookies(cookies);
                // Only authToken decides whether an event is posted; the other three fields are
                // null when their cookies are absent.
                if (cookieMap.containsKey("authToken")) {
                    Authentication authentication = buildAuthentication(cookieMap);
                    de.greenrobot.event.EventBus.getDefault().post(new AuthenticationHolder(authentication));
                }
            }
            dismissProgressDialog();
        }

        private HashMap<String, String> parseCookies(String cookies) {
            HashMap<String, String> cookieMap = new HashMap<>();
            // The cookie string holds name=value pairs split by ';', each trimmed before
            // splitting, so "authToken=x; firebaseToken=y" gives two entries.
            String[] parts = cookies.split(";");

            for (String part: parts) {
                // The limit of 2 splits only at the first '=', so "t=a=b" gives key "t" and value
                // "a=b"; a name alone gets "". A repeated name keeps the last value.
                String[] pair = part.trim().split("=", 2);
                cookieMap.put(pair[0], pair.length > 1 ? pair[1] : "");
            }

            return cookieMap;
        }

        private Authentication buildAuthentication(HashMap<String, String> cookieMap) {
            Authentication authentication = new Authentication();
            authentication.setAuthToken(cookieMap.get("authToken"));
            authentication.setFirebaseToken(cookieMap.get("firebaseToken"));
            authentication.setAuthTokenExpiry(cookieMap.get("authTokenExpiry"));
            authentication.setFirebaseTokenExpiry(cookieMap.get("firebaseTokenExpiry"));
            return authentication;
        }
    }

    @Override
    public void injectData() {
        super.injectData();
    }

    @Override
    public void initViews() {
        super.initViews();

        getActivity().setTitle("FAQ");

        // Cookies are accepted and the stored ones removed before loading, so the cookies read in
        // onPageFinished come only from pages loaded after this point.
        CookieManager.getInstance().setAcceptCookie(true);
        // removeAllCookies, which takes a callback (null here), exists from Lollipop on; older
        // versions use the deprecated removeAllCookie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }

        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthCookieWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
    }
}
