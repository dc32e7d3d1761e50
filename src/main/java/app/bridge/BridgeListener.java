/*
 * Declares sixteen callbacks that an implementer supplies: three take a String requestId, one a
 * token String, one a boolean, two take nothing, and the remaining nine take one event object from
 * app.ui.chrome or CustomEvent.
 */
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

public interface BridgeListener {
  void getInitData(@NotNull String requestId);

  void clearToken(@NotNull String requestId);

  /**
   * Unlike the requestId methods, this one receives the token itself as its String argument.
   */
  void saveToken(@NotNull String token);

  void closeMiniApp();

  void showAuthConfirmBox(@NotNull PageLoadEvent event);

  void openMiniApp(@NotNull ShareEvent event);

  void setTabBar(@NotNull DownloadEvent tabBar);

  void setNavigationBar(@NotNull NavigationEvent navigationBar);

  void setActionButton(@NotNull DialogRequest request);

  void setLoading(boolean isLoading);

  void openQRCodeReader();

  void showActionSheet(@NotNull MenuChoice actionSheet);

  void onCustomEvent(@NotNull CustomEvent event);

  void vibrate(@NotNull ErrorEvent event);

  /**
   * Receives the request id of the page's call, not script source.
   */
  void getGeodata(@NotNull String requestId);

  void showAlert(@NotNull ListChoice alert);
}
