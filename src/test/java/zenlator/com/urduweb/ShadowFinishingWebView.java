/*
 * A Robolectric shadow that a test class enables through its Config shadows list, replacing
 * WebView.setWebViewClient for that class only. The finish callback is passed a null URL, so a
 * client that reads that argument must accept null. A client set before any loadData gets no
 * callback.
 */
package zenlator.com.urduweb;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Under Robolectric a WebView finishes no page by itself. With this shadow, a WebView that was
 * given data before its client finishes that page when the client is set, as the message dialog's
 * WebView does on a device.
 */
@Implements(WebView.class)
public class ShadowFinishingWebView extends ShadowWebView {
    @RealObject
    private WebView webView;

    @Implementation
    protected void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        if (getLastLoadData() != null) {
            client.onPageFinished(webView, null);
        }
    }
}
