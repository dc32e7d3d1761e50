/*
 * Non-cancelable loading dialog with a transparent background. If it stays shown for 30 seconds,
 * it opens a second non-cancelable alert with a stop-loading message and an OK button. Each show
 * restarts that countdown, and dismiss cancels it and closes both dialogs.
 */
package app.actions.dialog

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.garmevia.garmevia.R

class LoadingDialog(
    context: Context
) : AlertDialog(context) {

    private val dialog by lazy {
        with(context) {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.garmevia_stop_loading_dialog_msg)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }.create()
        }
    }

    private var timer: CountDownTimer? = null

    init {
        val layout = LayoutInflater.from(context).inflate(R.layout.garmevia_loading_dialog, null)
        setCancelable(false)
        setView(layout)
        window?.run {
            decorView.run {
                setBackgroundResource(android.R.color.transparent)
            }
        }
    }

    override fun show() {
        super.show()
        // Cancelling first stops repeated show calls from leaving an older countdown running,
        // which would open the alert on its own schedule.
        timer?.cancel()
        // Shows the stop-loading message if loading takes longer than 30 seconds
        timer = object : CountDownTimer(30000, 1000) {
            override fun onFinish() {
                dialog.show()
            }

            override fun onTick(millisUntilFinished: Long) {}
        }.start()
    }

    override fun dismiss() {
        timer?.cancel()
        dialog.dismiss()
        super.dismiss()
    }

}
