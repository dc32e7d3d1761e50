/*
 * Click handler that cancels the given consent dialog, whichever view was clicked.
 */
package com.garmevia.ui

import android.view.View
import app.actions.dialog.AuthConsentDialog

class SheetCancelListener(
    private val dialog: AuthConsentDialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.cancel()
    }

}
