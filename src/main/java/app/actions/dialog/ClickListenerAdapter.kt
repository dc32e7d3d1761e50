/*
 * Wraps a (View) -> Unit function as a View.OnClickListener that passes each click to it.
 */
package app.actions.dialog

import android.view.View

class ClickListenerAdapter(
    private val callback: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {
        callback(view)
    }
}
