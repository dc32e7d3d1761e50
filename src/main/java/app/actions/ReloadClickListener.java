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
   * Clears the error flag first, then swaps the error view (8 is GONE) for the loading view (0 is
   * VISIBLE) before reloading.
   */
  public final void onClick(View it) {
    this.activity.loadState.hasError = false;
    View errorView = this.activity.errorView;
    if (errorView != null) {
      errorView.setVisibility(8);
    }

    View loadingView = this.activity.loadingView;
    if (loadingView != null) {
      loadingView.setVisibility(0);
    }

    WebView webView = this.activity.webView;
    if (webView != null) {
      webView.reload();
    }
  }
}
