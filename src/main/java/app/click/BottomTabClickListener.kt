/*
 * Forwards clicks to the lambda after casting the view to BottomTabItem, so any other view type
 * throws ClassCastException.
 */
package app.click

import android.view.View
import com.garmevia.ui.view.BottomTabItem

class BottomTabClickListener(private val function: (BottomTabItem) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        function.invoke(view as BottomTabItem)
    }

}
