/*
 * Renders a bottom tab bar from a TabBar description, applied incrementally. set copies each
 * non-null field over the state it holds, so one call may update only options, badges or
 * visibility. A non-null tab list rebuilds every BottomTabItem from the item layout. After that,
 * options, badge views, visibility and the selection highlight are applied in that order. Clicks
 * pass from each item's handler to tabClickListener and then restyle all items; tabItems and
 * selectedTabId are the state shared between set and those handlers.
 */
package com.garmevia.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import app.ui.chrome.DownloadEvent as TabBar

import com.garmevia.garmevia.R

class BottomTabLayout : FrameLayout {
    var tabClickListener: ((id: Int) -> Unit)? = null

    /**
     * Starts hidden; the bar shows only after a set call passes visible = true.
     */
    private var visible = false
    private var borderVisible = true

    /**
     * Clicks also update this, so a later set without selectedTabId keeps the tapped tab
     * highlighted.
     */
    private var selectedTabId = 0

    private var tabOptions = TabBar.TabBarOptions()

    private lateinit var container: LinearLayout
    private lateinit var border: View

    /**
     * Holds the items in the same order as the container's children; it is cleared and refilled
     * whenever tabs are supplied.
     */
    private var tabItems = mutableListOf<BottomTabItem>()

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initViews()
    }

    fun set(tabBar: TabBar) {
        tabBar.options?.let { tabOptions = it }
        tabBar.selectedTabId?.let { selectedTabId = it }
        tabBar.visible?.let { visible = it }

        tabBar.tabs?.let { tabs ->
            container.removeAllViews()
            tabItems.clear()

            // Each item gets an equal share, e.g. four tabs give 0.25 each.
            val weight = 1f / tabs.size

            tabs.forEach { tab ->
                val clickHandler: (BottomTabItem) -> Unit = { bottomTabItem ->
                    tabClickListener?.invoke(bottomTabItem.tabId)
                    tabItems.forEach { it.setState(it == bottomTabItem) }
                    selectedTabId = bottomTabItem.tabId
                }
                val item = LayoutInflater.from(context)
                    .inflate(R.layout.garmevia_bottom_tab_item, null) as BottomTabItem
                BottomTabItem.bind(item, tab, clickHandler)
                // Replaces the params bind set, so the width split follows the weight.
                item.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    weight,
                )
                // Applied here so new items carry the stored options even when this call passes
                // none.
                item.setOptions(tabOptions)

                tabItems.add(item)
                container.addView(item)
            }
        }

        tabBar.options?.let { tabOptions ->
            tabItems.forEach { it.setOptions(tabOptions) }
            tabOptions.backgroundColor?.let { setBackgroundColor(Color.parseColor(it)) }
            tabOptions.borderVisible?.let { borderVisible = it }
            tabOptions.borderColor?.let { border.setBackgroundColor(Color.parseColor(it)) }
        }

        // All badges are hidden first, so a new badge list replaces the earlier ones. Badge ids
        // that match no tab are skipped.
        tabBar.badges?.let { badges ->
            tabItems.forEach {
                it.badgeDot?.visibility = GONE
                it.badgeValue?.visibility = GONE
            }

            badges.forEach { badge ->
                tabItems.find { it.tabId == badge.tabId }?.let { tabItem ->
                    if (badge.text.isNullOrEmpty()) {
                        tabItem.badgeDot?.visibility = VISIBLE
                        tabItem.badgeValue?.visibility = GONE
                        tabItem.badgeDot?.backgroundTintList = ColorStateList.valueOf(
                            Color.parseColor(badge.backgroundColor),
                        )
                    } else {
                        tabItem.badgeDot?.visibility = GONE
                        tabItem.badgeValue?.let { badgeValue ->
                            badgeValue.visibility = VISIBLE
                            badgeValue.backgroundTintList = ColorStateList.valueOf(
                                Color.parseColor(badge.backgroundColor),
                            )
                            badgeValue.setTextColor(Color.parseColor(badge.textColor))
                            badgeValue.text = badge.text
                        }
                    }
                }
            }
        }

        // set reaches this on every call, so visibility and highlight follow the stored state even
        // when the TabBar carries only badges.
        visibility = if (visible) VISIBLE else GONE
        border.visibility = if (borderVisible) VISIBLE else GONE
        tabItems.forEach { it.setState(it.tabId == selectedTabId) }
    }

    /**
     * Each constructor calls this, so border and container exist before set runs. The layout is
     * inflated into this FrameLayout.
     */
    private fun initViews() {
        inflate(context, R.layout.garmevia_bottom_tab_layout, this)
        border = findViewById(R.id.border)
        container = findViewById(R.id.tab_layout)
    }
}
