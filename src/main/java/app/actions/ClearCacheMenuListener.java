/*
 * Handles a menu item click by clearing the activity's WebView history and its cache, disk files
 * included, then recreating the activity; returning true marks the click as consumed. A null
 * WebView skips both clears.
 */
package app.actions;

import android.view.MenuItem;
import android.webkit.WebView;

import com.garmevia.ui.GarmeviaActivity;

public final class ClearCacheMenuListener implements MenuItem.OnMenuItemClickListener {
  private final GarmeviaActivity activity;

  public ClearCacheMenuListener(GarmeviaActivity activity) {
    this.activity = activity;
  }

  public final boolean onMenuItemClick(MenuItem it) {
    WebView webView = this.activity.webView;
    if (webView != null) {
      webView.clearHistory();
    }

    if (webView != null) {
      webView.clearCache(true);
    }

    this.activity.recreate();
    return true;
  }
}
