/*
 * Dismisses the dialog, then runs the cancelCallback handed to the constructor when it is not
 * null; with no callback the click only closes the dialog, and the callback always runs after
 * dismissal.
 */
package app.ui.confirm;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class CancelClickListener implements DialogInterface.OnClickListener {
  private final Function0 callback;

  public CancelClickListener(Activity activity, String title, String message, String confirmText, Function0 confirmCallback, String cancelText, Function0 cancelCallback) {
    this.callback = cancelCallback;
  }

  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if (this.callback != null) {
      this.callback.invoke();
    }
  }
}
