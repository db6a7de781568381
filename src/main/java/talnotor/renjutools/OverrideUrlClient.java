/*
 * Sends every link clicked in a WebView to GameLayout.openPage with this client's mode and returns
 * true, so the WebView itself never navigates.
 */
package talnotor.renjutools;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class OverrideUrlClient extends WebViewClient {
    
    final GameLayout owner;
    public final int mode;

    public OverrideUrlClient(GameLayout owner, int mode) {
        super();
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view,
            String url) {
        owner.openPage(url, mode);
        return true;
    }
    
}
