/*
 * Ends the held activity when invoked as a no-argument function.
 */
package app.activity

class FinishActivityAction(private val activityHolder: ActivityRef) :
    Function0<Unit> {
    override fun invoke() {
        activityHolder.activity.finish()
    }
}
