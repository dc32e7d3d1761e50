/*
 * Closes the dialog and afterwards invokes the confirmCallback given to the constructor; if that
 * callback is null the click does nothing beyond the dismiss.
 */
package app.ui.confirm;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
  private final Function0 callback;

  public ConfirmClickListener(Activity activity, String title, String message, String confirmText, Function0 confirmCallback, String cancelText, Function0 cancelCallback) {
    this.callback = confirmCallback;
  }

  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if (this.callback != null) {
      this.callback.invoke();
    }
  }
}
