/*
 * On click, invokes the callback with the event's id first and the item's value second; both are
 * fixed at construction, so the button index is ignored, and nothing here dismisses the dialog.
 */
package app.actions.dialog;

import android.content.DialogInterface;

import app.ui.chrome.ListChoice;

import kotlin.jvm.functions.Function2;

public final class OptionChooseListener implements DialogInterface.OnClickListener {
  private final ListChoice.ListItemData item;

  private final ListChoice event;

  private final Function2 callback;

  public OptionChooseListener(ListChoice.ListItemData item, ListChoice event, Function2 callback) {
    this.item = item;
    this.event = event;
    this.callback = callback;
  }

  public final void onClick(DialogInterface dialog, int which) {
    this.callback.invoke(this.event.id, this.item.value);
  }
}
