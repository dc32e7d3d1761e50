package app.actions.dialog

import android.content.DialogInterface

/**
 * Holds the dialog that DismissDialogListener dismisses; it is set once the dialog exists.
 */
class DialogHolder {
    lateinit var dialog: DialogInterface
}
