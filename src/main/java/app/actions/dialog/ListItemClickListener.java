/*
 * Resolves a clicked row by position and, once the dialog is dismissed, passes that MenuItemData's
 * value to the callback; which 2 delivers items.get(2).value, so items must match the shown row
 * order.
 */
package app.actions.dialog;

import android.content.DialogInterface;

import app.ui.chrome.MenuChoice;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ListItemClickListener implements DialogInterface.OnClickListener {
  private final List items;

  private final Function1 callback;

  public ListItemClickListener(List items, MenuChoice event, Function1 callback) {
    this.items = items;
    this.callback = callback;
  }

  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    this.callback.invoke(((MenuChoice.MenuItemData) this.items.get(which)).value);
  }
}
