package app.actions

import android.view.View
import com.garmevia.ui.GarmeviaActivity

internal class CloseClickAction(
    private val activity: GarmeviaActivity
) : (View) -> Unit {

    override fun invoke(view: View) {
        with(activity) {
            val appId = miniApp?.appId
            val url = webView?.url
            // Remember the page the mini app was on before closing
            if (appId != null && url != null) {
                // The saved URL is keyed by app id so the next launch of the same mini app can
                // restore it; skipped if either value is missing.
                urlStorage().saveUrl(appId, url)
            }
            // Finishes even when nothing was saved, so closing never depends on the web view
            // state.
            activity.finish()
        }
    }
}
