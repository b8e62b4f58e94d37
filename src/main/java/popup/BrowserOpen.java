/*
 * Opens a URL with an ACTION_VIEW intent from the context given at construction, leaving the
 * choice of app to the system.
 */
package popup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserOpen {
	private Context ctx;

	public BrowserOpen(Context _ctx) {
		ctx = _ctx;
	}

	// Opens the address in the browser
	public void OpenLinkWithUrl(String url) {
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
