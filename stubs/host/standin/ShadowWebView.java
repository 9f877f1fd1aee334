// Stand-in for the page loading of Android's WebView (the host's part), loaded in Robolectric runs
// through robolectric.properties. Robolectric's own WebView shadow records the URLs that the app
// loads but never tells the app's WebViewClient that a page has loaded. Here, as on a device,
// loading a page (not a "javascript:" URL, which runs in the page already shown) is followed on
// the main thread by the client's page callbacks: onPageStarted, then onPageFinished. The page
// itself is not rendered and its scripts do not run.
package standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

@Implements(WebView.class)
public class ShadowWebView extends org.robolectric.shadows.ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url.startsWith("javascript:")) {
            performNoPageLoadClientCallbacks();
        } else {
            performSuccessfulPageLoadClientCallbacks();
        }
        super.loadUrl(url, additionalHttpHeaders);
    }
}
