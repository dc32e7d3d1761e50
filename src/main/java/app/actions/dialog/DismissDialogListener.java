/*
 * Dismisses the dialog kept in the shared DialogHolder, not the DialogInterface passed in, so
 * holder.dialog must be set before any click.
 */
package app.actions.dialog;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
  private final DialogHolder holder;

  public DismissDialogListener(DialogHolder holder) {
    this.holder = holder;
  }

  public final void onClick(DialogInterface dialog, int which) {
    this.holder.dialog.dismiss();
  }
}
