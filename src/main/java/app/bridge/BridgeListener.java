package app.bridge;

import app.ui.chrome.DialogRequest;
import app.ui.chrome.DownloadEvent;
import app.ui.chrome.ErrorEvent;
import app.ui.chrome.ListChoice;
import app.ui.chrome.MenuChoice;
import app.ui.chrome.NavigationEvent;
import app.ui.chrome.PageLoadEvent;
import app.ui.chrome.ShareEvent;

import com.garmevia.js.params.CustomEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Callbacks a bridge uses to drive the hosting screen; every object parameter is declared
 * not-null, so implementations need no null checks on them.
 */
public interface BridgeListener {
  void showError(@NotNull String message);

  void showToast(@NotNull String message);

  void setTitle(@NotNull String title);

  void hideProgress();

  void onPageLoad(@NotNull PageLoadEvent data);

  void onShare(@NotNull ShareEvent shareEvent);

  void onDownload(@NotNull DownloadEvent downloadEvent);

  void onNavigate(@NotNull NavigationEvent navigationData);

  void showDialog(@NotNull DialogRequest request);

  void setLoading(boolean isLoading);

  void reload();

  void onMenuChoice(@NotNull MenuChoice event);

  void onCustomEvent(@NotNull CustomEvent event);

  void onError(@NotNull ErrorEvent event);

  /**
   * Receives a file path, not script source.
   */
  void evaluateScript(@NotNull String filePath);

  void onListChoice(@NotNull ListChoice event);
}
