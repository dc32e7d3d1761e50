/*
 * Forwards each click to the wrapped lambda, passing along the clicked view.
 */
package app.click

import android.view.View

class ActionClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        action.invoke(view)
    }
}
