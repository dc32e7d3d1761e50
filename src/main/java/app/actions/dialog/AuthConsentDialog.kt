/*
 * Bottom-sheet dialog that fills its window and asks for consent to an authorization event. It
 * shows a logo loaded from a URL, the event's message and the fields the event requires. Clicks on
 * the dismiss and ok views are forwarded to the listeners assigned from outside.
 */
package app.actions.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.ui.chrome.PageLoadEvent
import com.garmevia.garmevia.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

class AuthConsentDialog(
    private val logoUrl: String,
    private val authEvent: PageLoadEvent,
    context: Context
) : BottomSheetDialog(context, R.style.Garmevia_BottomSheetDialog) {

    private var dismissView: View? = null
    private var okView: View? = null

    /**
     * Both listeners are read only in onCreate, which runs on the first show, so they must be
     * assigned before then. Assigning them later does not reach the views.
     */
    var dismissListener: ((View) -> Unit)? = null
    var okListener: ((View) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        with(context) {
             setContentView(R.layout.garmevia_base_dialog)

            window?.setLayout(MATCH_PARENT, MATCH_PARENT)
            val message = findViewById<TextView>(R.id.message)
            val fields = findViewById<TextView>(R.id.fields)
            val logo = findViewById<ImageView>(R.id.logo)

            // The placeholder drawable stays visible until the image at logoUrl has loaded.
            Picasso.get()
                .load(logoUrl)
                .placeholder(R.drawable.garmevia_users)
                .into(logo)

            message?.text = authEvent.message
            val fieldsList = authEvent.fields
            if (fieldsList == null) {
                fields?.isVisible = false
            } else {
                // Joins the fields with commas and places them on the line under the
                // required-fields heading. For example, [name, email] gives "name, email". An
                // empty list leaves that line blank.
                var fieldsString = ""
                fieldsList.forEachIndexed { index, value ->
                    fieldsString += if (index == 0) value else ", $value"
                }
                fields?.text = getString(R.string.garmevia_auth_required_fields_text) + '\n' +
                        fieldsString
            }

            dismissView = findViewById(R.id.dismiss_view)
            dismissView?.setOnClickListener(dismissListener?.let(::ClickListenerAdapter))

            okView = findViewById(R.id.ok)
            okView?.setOnClickListener(okListener?.let(::ClickListenerAdapter))
        }
    }

}
