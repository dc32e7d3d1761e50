package app.activity

import android.app.Activity

class FinishActivityAction(private val activityHolder: ActivityRef) :
    Function0<Unit> {
    /**
     * The holder's activity is cast to Activity, so a different type throws ClassCastException.
     */
    override fun invoke() {
        (activityHolder.activity as Activity).finish()
    }
}
