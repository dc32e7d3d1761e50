/*
 * Click handler for the consent dialog's confirm button: it dismisses the dialog, then fires an
 * GarmeViaWebAppShowConfirmBox event into the page, carrying the request id taken from the
 * PageLoadEvent.
 */
package com.garmevia.ui

import android.view.View
import app.actions.dialog.AuthConsentDialog
import app.ui.chrome.PageLoadEvent

class ConfirmDispatcher(
    private val dialog: AuthConsentDialog,
    private val activity: GarmeviaActivity,
    private val event: PageLoadEvent
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
        // dispatchScripts writes the request id in its form, and the script runs through
        // executeScript.
        activity.executeScript(
                    """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', { 
                    bubbles: false, 
                    cancelable: false, 
                    detail: { 
                        type: 'GarmeViaWebAppShowConfirmBox', 
                        data: { 
                            request_id: ${activity.dispatchScripts.requestIdLiteral(event.requestId)} 
                        }
                    }
                }))
                """)
    }

}
