/*
 * Adapts a view lambda to View.OnClickListener and calls it on every click.
 */
package app.click

import android.view.View

class FunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        callback.invoke(view)
    }
}
