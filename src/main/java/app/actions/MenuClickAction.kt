/*
 * Click handler that shows the activity's popup menu. Nothing happens while that menu is null.
 */
package app.actions

import android.view.View
import com.garmevia.ui.GarmeviaActivity

internal class MenuClickAction(
    private val activity: GarmeviaActivity
) : (View) -> Unit {

    override fun invoke(view: View) {
        with(activity) {
            popupMenu?.show()
        }
    }
}
