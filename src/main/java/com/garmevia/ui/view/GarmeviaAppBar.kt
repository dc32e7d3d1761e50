/*
 * Title bar drawn over a web page, whose colours, visibility and status-bar styling follow
 * NavigationEvent messages. set() merges each event's non-null fields into stored state and then
 * applies that state: a transparent bar lets the webview reach the top of the parent
 * ConstraintLayout, while an opaque visible bar anchors the webview below app_bar. When
 * collapse-on-scroll is on, the scroll listener feeds the content's scrollY into
 * updateScrollAlpha, which fades the background in and swaps the title colours. Status-bar icon
 * style is chosen from the brightness of the colour behind it.
 */
package com.garmevia.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.ColorUtils
import app.click.ActionClickListener
import app.ui.chrome.NavigationEvent
import app.ui.chrome.lightStatusBar
import com.garmevia.garmevia.R

internal class GarmeviaAppBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The title text and the back-arrow icon always share one colour.
     */
    private fun setToolbarColor(color: Int) {
        titleView?.setTextColor(color)
        backButton?.setColorFilter(color)
    }

    private var toolbar: View? = null
    private var backButton: ImageButton? = null
    private var titleView: TextView? = null
    private var contentView: View? = null
    /**
     * Last seen scrollY of the content view, later used as the alpha of the bar background.
     */
    private var scrollOffset = 0

    private var overlayVisible = false
    private var collapseOnScroll = false
    private var altToolbarColor = Color.BLACK
    private var backgroundColor = Color.BLACK

    private var transparentBar = false

    init {
        initViews()
    }

    private var toolbarColor = Color.WHITE


    private fun updateScrollAlpha() {
        var color = ColorUtils.setAlphaComponent(backgroundColor, 255)
        // Fade the bar in as the content scrolls
        if (scrollOffset < 256) {
            // Replaces the alpha byte with scrollOffset: at scrollY 64 the background alpha
            // becomes 64 of 255, and from 256 onward the colour stays fully opaque.
            color = color and ((scrollOffset shl 24) or 0x00FFFFFF)
        }

        // Past 128 px of scroll, the title uses toolbarColor and the status bar is tinted as for
        // altToolbarColor; nearer the top, the two swap.
        if (scrollOffset > 128) {
            setToolbarColor(toolbarColor)
            setStatusBarTint(altToolbarColor)
        } else {
            setToolbarColor(altToolbarColor)
            setStatusBarTint(toolbarColor)
        }

        setBackgroundColor(color)

        // When the context is not an Activity, the bar colour still changes but the window's
        // status bar is left untouched.
        val activity = context as? Activity ?: return
        activity.window.statusBarColor = color
    }

    fun setNavigationOnClickListener(listener: (View) -> Unit) {
        backButton?.setOnClickListener(ActionClickListener(listener))
    }

    fun setContentView(view: View) {
        contentView = view
        view.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                scrollOffset = contentView!!.scrollY
                // The offset is recorded even while fading is off, so a later set() that enables
                // collapseOnScroll starts from the current position.
                if (!collapseOnScroll) return
                if (!overlayVisible) return
                updateScrollAlpha()
            }
        })
    }

    fun set(navigationBar: NavigationEvent) {
        // Null fields keep their earlier values, so state builds up across events;
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
        navigationBar.backgroundColor?.let {
            backgroundColor = Color.parseColor(it)
        }

        navigationBar.toolbarColor?.let {
            toolbarColor = Color.parseColor(it)
        }

        navigationBar.transparentBar?.let {
            transparentBar = it
        }

        navigationBar.collapseOnScroll?.let {
            collapseOnScroll = it
        }

        navigationBar.altToolbarColor?.let {
            altToolbarColor = Color.parseColor(it)
        }

        navigationBar.title?.let { title ->
            titleView?.text = title
        }

        navigationBar.toolbarVisible?.let { visible ->
            toolbar?.visibility = if (visible) View.VISIBLE else View.GONE
            overlayVisible = visible
        }

        navigationBar.backButtonVisible?.let { visible ->
            backButton?.visibility = if (visible) View.VISIBLE else View.GONE
        }

        if (transparentBar) {
            setStatusBarTint(Color.WHITE)
            if (!overlayVisible) {
                resetStatusBar()
            } else {
                setBackgroundColor(Color.TRANSPARENT)
                resetStatusBar()
                setToolbarColor(altToolbarColor)
                if (collapseOnScroll) {
                    updateScrollAlpha()
                }
            }
        } else {
            setBackgroundColor(backgroundColor)
            setStatusBarTint(backgroundColor)
            setToolbarColor(toolbarColor)
            if (overlayVisible) {
                (context as? Activity)?.window?.statusBarColor = backgroundColor

                // Only a ConstraintLayout parent is re-constrained; here the webview's top is tied
                // to the app bar's bottom, so page content starts below the bar.
                val parent = parent as? ConstraintLayout ?: return
                val set = ConstraintSet()
                set.clone(parent)
                set.connect(R.id.webview, ConstraintSet.TOP, R.id.app_bar, ConstraintSet.BOTTOM)
                set.applyTo(parent)
            } else {
                resetStatusBar()
            }
        }
    }

    private fun initViews() {
        inflate(context, R.layout.garmevia_appbar, this)
        toolbar = findViewById(R.id.toolbar)
        backButton = findViewById(R.id.back_button)
        titleView = findViewById(R.id.title)
    }

    private fun resetStatusBar() {
        val activity = context as? Activity
        if (activity != null) {
            activity.lightStatusBar()
            activity.window.statusBarColor = Color.TRANSPARENT
        }

        // Ties the webview's top to the parent's top, letting the page run underneath the bar and
        // the transparent status bar.
        val parent = parent as? ConstraintLayout ?: return
        val set = ConstraintSet()
        set.clone(parent)
        set.connect(R.id.webview, ConstraintSet.TOP, parent.id, ConstraintSet.TOP)
        set.applyTo(parent)
    }

    private fun setStatusBarTint(color: Int) {
        // Calculate the brightness of the color (Luma formula)
        val brightness =
            (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255

        // Below 0.5 the colour counts as dark: Color.BLACK gives 0.0 and lands here, while white
        // gives 1.0 and goes to setLightStatusBar.
        if (brightness < 0.5) {
            val activity = context as? Activity ?: return
            // From API 23, only the light-status-bar flag is cleared and layout-fullscreen is
            // added, keeping the other flags; older versions overwrite all flags with
            // layout-fullscreen alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.window.decorView.systemUiVisibility =
                    (activity.window.decorView.systemUiVisibility
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                        .and(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
            } else {
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        } else {
            val activity = context as? Activity ?: return
            activity.lightStatusBar()
        }
    }
}
