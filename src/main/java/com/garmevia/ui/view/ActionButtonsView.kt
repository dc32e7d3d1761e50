/*
 * Compact bar holding a "more" button and a close button, inflated from garmevia_action_buttons
 * into this FrameLayout. The constructor inflates the layout and caches the child views. After
 * that, callers attach click handlers and choose a light or dark look from a DialogRequest.
 */
package com.garmevia.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.click.FunctionClickListener
import app.ui.chrome.DialogRequest
import com.garmevia.garmevia.R

internal class ActionButtonsView : FrameLayout {
    private var moreButton: ImageView? = null
    private var closeButton: ImageView? = null
    private var divider: View? = null
    private var container: LinearLayout? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    fun setOnMoreClickListener(listener: (View) -> Unit) {
        // The Kotlin function is wrapped in a FunctionClickListener; if the layout lacks the view,
        // the safe call makes this a no-op.
        moreButton?.setOnClickListener(FunctionClickListener(listener))
    }

    fun setOnCloseClickListener(listener: (View) -> Unit) {
        closeButton?.setOnClickListener(FunctionClickListener(listener))
    }

    fun set(actionButtons: DialogRequest) {
        // When light is set, the bar gets the light background with black icons; otherwise it gets
        // the dark background with white icons, and the divider is given a matching tint.
        if (actionButtons.light) {
            container?.setBackgroundResource(R.drawable.garmevia_action_buttons_bg_light)
            moreButton?.imageTintList = ColorStateList.valueOf(Color.BLACK)
            closeButton?.imageTintList = ColorStateList.valueOf(Color.BLACK)
            divider?.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#E5E5E5"))
        } else {
            container?.setBackgroundResource(R.drawable.garmevia_action_buttons_bg_dark)
            moreButton?.imageTintList = ColorStateList.valueOf(Color.WHITE)
            closeButton?.imageTintList = ColorStateList.valueOf(Color.WHITE)
            divider?.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#aaFFFFFF"))
        }
    }

    private fun initViews() {
        inflate(
            context,
            R.layout.garmevia_action_buttons,
            this
        )
        moreButton = findViewById(R.id.more_button)
        closeButton = findViewById(R.id.close_button)
        divider = findViewById(R.id.divider)
        container = findViewById(R.id.container)
    }
}
