/*
 * Dismisses the clicked dialog and only then hands the bound MenuItemData's value to the
 * one-argument callback. The item is fixed when the listener is built, so every button delivers
 * that same value.
 */
package app.actions.dialog;

import android.content.DialogInterface;

import app.ui.chrome.MenuChoice;

import kotlin.jvm.functions.Function1;

public final class DismissItemListener implements DialogInterface.OnClickListener {
  private final MenuChoice.MenuItemData item;

  private final Function1 callback;

  public DismissItemListener(MenuChoice.MenuItemData item, MenuChoice event, Function1 callback) {
    this.item = item;
    this.callback = callback;
  }

  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    this.callback.invoke(this.item.value);
  }
}
