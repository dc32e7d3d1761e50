package app.activity

import android.app.Activity

/**
 * Hands the activity that an action works on to the action.
 */
interface ActivityRef {
    val activity: Activity
}
