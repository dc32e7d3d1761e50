/*
 * Maps a list item's style to a button color. Only the "destructive" style gets the destructive
 * color, and every other style gets the default.
 */
package app.actions.dialog

import app.ui.chrome.ListChoice.ListItemData

class ButtonColorSelector(
    val destructiveColor: Int,
    val defaultColor: Int
) : (ListItemData) -> Int {

    override fun invoke(item: ListItemData): Int = buttonColor(item)

    fun buttonColor(item: ListItemData) = when(item.style) {
        "destructive" -> destructiveColor
        else -> defaultColor
    }
}
