/*
 * Shows one tab cell of a bottom bar. The static bind call looks up the child views by id, copies
 * the tab's id, title and icon, and installs the click callback. setOptions then reads the two
 * colours from strings, and setState paints the title and icon with one of them. The view fields
 * stay null until bind runs, and every use of them is null-safe, so calling setState or showing
 * badges before bind does nothing.
 */
package com.garmevia.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.ui.chrome.DownloadEvent as TabBar
import app.click.BottomTabClickListener

import com.garmevia.garmevia.R
import com.squareup.picasso.Picasso

class BottomTabItem : LinearLayout {
    /**
     * These defaults hold until setOptions supplies a colour string; a null option keeps the
     * current value.
     */
    var selectedColor = Color.BLACK
    var unselectedColor = Color.GRAY

    var nameView: TextView? = null
    var icon: ImageView? = null
    var badgeDot: View? = null
    var badgeValue: TextView? = null

    /**
     * Only bind assigns this. The layout matches clicks and badges against it.
     */
    var tabId = 0
        private set

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot read, so one bad
     * option stops the whole call.
     */
    fun setOptions(options: TabBar.TabBarOptions) {
        options.unselectedColor?.let { unselectedColor = Color.parseColor(it) }
        options.selectedColor?.let { selectedColor = Color.parseColor(it) }
    }

    /**
     * This uses the colours already stored, so a later setOptions call shows nothing until
     * setState runs again.
     */
    fun setState(active: Boolean) {
        if (active) {
            nameView?.setTextColor(selectedColor)
            icon?.setColorFilter(selectedColor)
        } else {
            nameView?.setTextColor(unselectedColor)
            icon?.setColorFilter(unselectedColor)
        }
    }

    companion object {
        @JvmStatic
        fun bind(
            tabItem: BottomTabItem,
            tab: TabBar.TabItem,
            clickListener: (BottomTabItem) -> Unit,
        ) {
            tabItem.tabId = tab.id
            tabItem.icon = tabItem.findViewById(R.id.tab_icon)
            tabItem.nameView = tabItem.findViewById(R.id.tab_name)
            tabItem.badgeDot = tabItem.findViewById(R.id.tab_badge_dot)
            tabItem.badgeValue = tabItem.findViewById(R.id.tab_badge_value)
            // Equal weight 1; BottomTabLayout.set replaces these params right after binding.
            tabItem.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f,
            )
            tabItem.nameView?.text = tab.title
            tabItem.setOnClickListener(BottomTabClickListener(clickListener))
            // An empty icon string skips the Picasso load and leaves the image view as it was
            // inflated.
            if (tab.icon.isNotEmpty()) {
                Picasso.get().load(tab.icon).into(tabItem.icon)
            }
        }
    }
}
