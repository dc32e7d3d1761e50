/*
 * Retries a page load on click through state it shares with the activity: the loadState error flag
 * is reset, the error view hidden, the loading view shown and the WebView reloaded. Each view or
 * WebView step is skipped when that field is null.
 */
package app.actions;

import android.view.View;
import android.webkit.WebView;

import com.garmevia.ui.GarmeviaActivity;

public final class ReloadClickListener implements View.OnClickListener {
  private final GarmeviaActivity activity;

  public ReloadClickListener(GarmeviaActivity activity) {
    this.activity = activity;
  }

  /**
   * Clears the error flag first, then swaps the error view for the loading view before reloading.
   */
  public final void onClick(View it) {
    this.activity.loadState.hasError = false;
    View errorView = this.activity.errorView;
    if (errorView != null) {
      errorView.setVisibility(View.GONE);
    }

    View loadingView = this.activity.loadingView;
    if (loadingView != null) {
      loadingView.setVisibility(View.VISIBLE);
    }

    WebView webView = this.activity.webView;
    if (webView != null) {
      webView.reload();
    }
  }
}
