/*
 * Turns JSON objects into the UI models of this package (navigation bar, tab bar, custom and auth
 * events, action sheet, alert), shows action sheets and alerts as AlertDialogs, and adjusts the
 * Activity window. Each parser reads every key inside runCatching, so a missing or wrongly typed
 * key becomes null or a default instead of an exception. Only toCustomEvent ("type") and toAlert
 * ("request_id") rethrow, and their callers must handle that. The two show functions first map
 * model items to dialog slots, then show the dialog, then color its buttons, because getButton
 * needs the dialog to exist.
 */
package app.ui.chrome

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import app.actions.dialog.ButtonColorSelector
import app.actions.dialog.DismissItemListener
import app.actions.dialog.ItemDismissListener
import app.actions.dialog.ListItemClickListener
import app.actions.dialog.OptionApplyListener
import app.actions.dialog.OptionChooseListener
import app.actions.dialog.OptionClickListener
import app.actions.dialog.OptionConfirmListener
import app.actions.dialog.OptionPickListener
import app.actions.dialog.OptionSelectListener
import app.ui.chrome.MenuChoice.MenuItemData as ActionSheetItem
import app.ui.chrome.ListChoice.ListItemData as AlertButton
import app.ui.chrome.DownloadEvent.TabBadge
import app.ui.chrome.DownloadEvent.TabBarOptions
import app.ui.chrome.DownloadEvent.TabItem
import com.garmevia.js.params.CustomEvent
import org.json.JSONObject

/**
 * Every field is nullable and read on its own, so one bad key does not affect the others; for
 * example {"show":"maybe"} fails getBoolean and gives show = null, while "true" or "false" as
 * strings are still accepted.
 */
fun JSONObject.toNavigationBar(): NavigationBar {
    val title = runCatching { getString("title") }.getOrNull()
    val backButton = runCatching { getBoolean("backButton") }.getOrNull()
    val background = runCatching { getString("background") }.getOrNull()
    val frontColor = runCatching { getString("frontColor") }.getOrNull()
    val show = runCatching { getBoolean("show") }.getOrNull()
    val isBackgroundTransparent =
        runCatching { getBoolean("isBackgroundTransparent") }.getOrNull()
    val frontColorWhenTransparent = runCatching { getString("frontColorWhenTransparent") }.getOrNull()
    val changeBackgroundOnScroll = runCatching { getBoolean("changeBackgroundOnScroll") }.getOrNull()


    return NavigationBar(
        title,
        backButton,
        background,
        frontColor,
        show,
        isBackgroundTransparent,
        frontColorWhenTransparent,
        changeBackgroundOnScroll
    )
}

fun JSONObject.toCustomEvent(): CustomEvent {
    val requestId = runCatching { getString("request_id") }.getOrNull()
    // getOrThrow rethrows the JSONException when "type" is absent, so the whole conversion fails
    // instead of producing an event without a type.
    val type = runCatching { getString("type") }.getOrThrow()
    // Copies only the top-level entries; nested objects and arrays stay org.json values. A missing
    // or non-object "payload" yields an empty map, never null.
    val payload = runCatching {
        getJSONObject("payload").let{
            val map = HashMap<String, Any>()
            val keys = it.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                map[k] = it.get(k)
            }
            map
        }
    }.getOrDefault(emptyMap())
    val errorType = runCatching { getString("error_type") }.getOrNull()
    return CustomEvent(requestId, type, errorType, payload)
}

/**
 * Each of the tabs, badges and options parts is null when its key is absent or any element in it
 * fails. Inside an element, a missing key falls back to 0 or "".
 */
fun JSONObject.toTabBar(): TabBar {
    val show = runCatching { getBoolean("show") }.getOrNull()
    val activeTab = runCatching { getInt("activeTab") }.getOrNull()
    val tabs = runCatching {
        getJSONArray("list").let {
            val resList = ArrayList<TabItem>()
            for (i in 0 until it.length()) {
                // A non-object element throws ClassCastException, which the outer runCatching
                // catches, so the whole tabs array becomes null rather than that entry being
                // skipped.
                val item: JSONObject =  it.get(i) as JSONObject
                resList.add(TabItem(
                    id = runCatching { item.getInt("tabId") }.getOrDefault(0),
                    title = runCatching { item.getString("tabName") }.getOrDefault(""),
                    icon = runCatching { item.getString("tabIcon") }.getOrDefault(""),
                ))
            }

            resList.toTypedArray()
        }
    }.getOrNull()

    val badges = runCatching {
        getJSONArray("badges").let {
            val resList = ArrayList<TabBadge>()
            for (i in 0 until it.length()) {
                val item: JSONObject =  it.get(i) as JSONObject
                // Badge text stays null when "value" is missing, unlike the colors, which default
                // to "". Android's getString coerces numbers, so "value": 5 becomes "5".
                resList.add(TabBadge(
                    tabId = runCatching { item.getInt("tabId") }.getOrDefault(0),
                    backgroundColor = runCatching { item.getString("background") }.getOrDefault(""),
                    textColor = runCatching { item.getString("color") }.getOrDefault(""),
                    text = runCatching { item.getString("value") }.getOrNull(),
                ))
            }
            resList.toTypedArray()
        }
    }.getOrNull()

    val options = runCatching {
        getJSONObject("options").let{items ->
            val color = runCatching { items.getString("color")}.getOrNull()
            val selectedColor = runCatching { items.getString("selectedColor")}.getOrNull()
            TabBarOptions(
                backgroundColor = runCatching { items.getString("background")}.getOrNull(),
                unselectedColor = color,
                selectedColor = selectedColor,
                borderVisible = runCatching { items.getBoolean("hasBorder")}.getOrNull(),
                borderColor = runCatching { items.getString("borderColor")}.getOrNull(),
            )
        }
    }.getOrNull()

    return TabBar(
        show,
        activeTab,
        tabs,
        badges,
        options
    )
}

fun JSONObject.toAuthEvent(): AuthEvent {
    val requestId = runCatching { getString("request_id") }.getOrDefault("")
    val message = runCatching { getString("message") }.getOrDefault("")
    // A null or unreadable element makes the whole list null, the same result as when the
    // "requiredFields" key is absent.
    val requiredFields = runCatching { getJSONArray("requiredFields").let{ array ->
            val resList = ArrayList<String>()
            for (i in 0 until array.length()) {
                resList.add(array.getString(i))
            }
            resList
        }}.getOrNull()
    return AuthEvent(
        requestId,
        message,
        requiredFields,
    )
}


fun JSONObject.toActionSheet(): ActionSheet {
    val header = runCatching { getString("header") }.getOrDefault("")
    // A missing "list" gives an empty list. One non-object element also drops the whole list,
    // because getJSONObject throws. "role" is kept as raw text for ActionSheet.show to interpret.
    val items = runCatching { getJSONArray("list").let{ array ->
            val resList = ArrayList<ActionSheetItem>()
            for (i in 0 until array.length()) {
                val item: JSONObject =  array.getJSONObject(i)
                val resItem = ActionSheetItem(
                    value = runCatching { item.getInt("id") }.getOrDefault(0),
                    text =  runCatching { item.getString("text") }.getOrDefault(""),
                    role = runCatching { item.getString("role") }.getOrNull()
                )
                resList.add(resItem)
            }
            resList
        }}.getOrDefault(emptyList())
    return ActionSheet(
        header,
        items,
    )
}

fun JSONObject.toAlert(): Alert {
    // The request id is mandatory here, as in toCustomEvent; the other fields are optional.
    val requestId = runCatching { getString("request_id") }.getOrThrow()
    val header = runCatching { getString("header") }.getOrNull()
    val message = runCatching { getString("message") }.getOrNull()
    val buttons = runCatching { getJSONArray("buttons").let{ array ->
        val resList = ArrayList<AlertButton>()
        for (i in 0 until array.length()) {
            val item: JSONObject =  array.getJSONObject(i)
            val resItem = AlertButton(
                value = runCatching { item.getInt("id") }.getOrDefault(0),
                text =  runCatching { item.getString("text") }.getOrDefault(""),
                style = runCatching { item.getString("role") }.getOrNull()
            )
            resList.add(resItem)
        }
        resList
    }}.getOrDefault(emptyList())
    return Alert(
        requestId,
        header,
        message,
        buttons
    )
}

fun ActionSheet.show(context: Context, onClick: (Int) -> Unit) {
    val alert = AlertDialog.Builder(context)
    alert.setTitle(this.header)
    // Works on a copy so that removing the role items never changes this.items.
    val mutableItems = this.items.toMutableList()

    // Only the first "destructive" item becomes the negative button and leaves the list. A second
    // destructive item stays as an ordinary row.
    this.items.firstOrNull { it.role == "destructive" }?.let{ destructive ->
        mutableItems.remove(destructive)
        alert.setNegativeButton(
            destructive.text, ItemDismissListener(destructive, this, onClick)
        )
    }
    // Only the first "cancel" item becomes the positive button. Both special buttons route through
    // their own listener with the same onClick.
    this.items.firstOrNull { it.role == "cancel" }?.let{ cancel ->
        mutableItems.remove(cancel)
        alert.setPositiveButton(
            cancel.text, DismissItemListener(cancel, this, onClick)
        )
    }
    // The "selected" item is searched in the full list and is not removed. It is matched by value,
    // so with ids 1 (selected), 2, 1 both rows with id 1 are bolded.
    val selected = this.items.firstOrNull { it.role == "selected" }

    var itemDisplay: MutableList<CharSequence> = mutableItems.map{
        if (selected != null && it.value == selected.value) SpannableString(it.text).apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, it.text.length, 0)
        }
        else  it.text
    }.toMutableList()

    // The listener receives the filtered list, so the clicked index maps to the rows actually
    // shown, not to positions in this.items.
    alert.setItems(itemDisplay.toTypedArray(), ListItemClickListener(mutableItems, this, onClick))

    val dialog = alert.show()
    // Button colors are set after show() because the dialog's buttons exist only once it is
    // created; destructive is red, cancel is black.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#f44336"))
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"))

}

fun Alert.show(context: Context, onClick: (String, Int) -> Unit) {
    val destructive = Color.parseColor("#f44336")
    val def = Color.parseColor("#000000")
    val colorSelector = ButtonColorSelector(destructive, def)

    val alert = AlertDialog.Builder(context)
    // The alert is modal by default; only the zero-button case below re-enables cancel, so the
    // user can still dismiss it.
    alert.setCancelable(false)
    this.header?.let{
        alert.setTitle(it)
    }
    this.message?.let{
        alert.setMessage(it)
    }
    // Buttons are mapped by count: one uses the positive slot; two use negative then positive;
    // three or more use negative, neutral and positive. Any buttons beyond the third are never
    // shown.
    when (this.buttons.size) {
        0 -> {
            alert.setCancelable(true)
        }
        1 -> {
            alert.setPositiveButton(
                this.buttons[0].text,
                OptionClickListener(this.buttons[0], this, onClick)
            )
        }
        2 -> {
            alert.setNegativeButton(this.buttons[0].text, OptionSelectListener(this.buttons[0], this, onClick))
            alert.setPositiveButton(this.buttons[1].text, OptionPickListener(this.buttons[1], this, onClick))
        }
        else -> {
            alert.setNegativeButton(this.buttons[0].text, OptionChooseListener(this.buttons[0], this, onClick))
            alert.setNeutralButton(this.buttons[1].text, OptionConfirmListener(this.buttons[1], this, onClick))
            alert.setPositiveButton(this.buttons[2].text, OptionApplyListener(this.buttons[2], this, onClick))
        }
    }
    val dialog = alert.show()


    // Colors are applied after show() in the same slot order as above, with ButtonColorSelector
    // choosing between the red destructive color and the black default for each button.
    when (this.buttons.size) {
        0 ->{
        }
        1 -> {
            val buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            buttonOk.setTextColor(colorSelector.buttonColor(this.buttons.get(0)))
        }
        2 -> {
            val buttonCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            buttonCancel.setTextColor(colorSelector.buttonColor(this.buttons.get(0)))
            val buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            buttonOk.setTextColor(colorSelector.buttonColor(this.buttons.get(1)))
        }
        else -> {
            val buttonChoose = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            buttonChoose.setTextColor(colorSelector.buttonColor(this.buttons.get(0)))
            val buttonConfirm = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            buttonConfirm.setTextColor(colorSelector.buttonColor(this.buttons.get(1)))
            val buttonApply = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            buttonApply.setTextColor(colorSelector.buttonColor(this.buttons.get(2)))
        }
    }
}



/**
 * On API 23 and above, the light flag makes status bar icons dark. Either branch replaces the
 * whole systemUiVisibility value, clearing any other flags already set.
 */
fun Activity.lightStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    } else {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}

/**
 * Drawing system bar backgrounds must be enabled, and the translucent flag cleared, for
 * statusBarColor to take effect. Because the visibility is assigned here, calling this after
 * lightStatusBar removes its light-icon flag.
 */
fun Activity.fullscreen() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.statusBarColor = (Color.TRANSPARENT)
}

/**
 * Opens this app's system details screen; the result comes back to onActivityResult with the given
 * requestCode.
 */
fun Activity.openSettings(requestCode: Int) {
    startActivityForResult(
        Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
            Uri.fromParts("package", packageName, null)), requestCode)

}

/**
 * Always shows both buttons. A null text falls back to the system Cancel and OK strings, a null or
 * empty title is skipped, and a null callback simply closes the dialog.
 */
fun Activity.showDialog(
    title: String? = null,
    message: String,
    negativeText: String? = null,
    positiveText: String? = null,
    onNegative: (() -> Unit)? = null,
    onPositive: (() -> Unit)? = null
) {
    val builder = AlertDialog.Builder(this)
    // Установка заголовка, если он указан
    title?.let { if(it.isNotEmpty()) builder.setTitle(it) }
    // Установка сообщения
    builder.setMessage(message)

    // Установка отрицательной кнопки
    builder.setNegativeButton(negativeText ?: getString(android.R.string.cancel)) { _, _ ->
        onNegative?.invoke()
    }

    // Установка положительной кнопки
    builder.setPositiveButton(positiveText ?: getString(android.R.string.ok)) { _, _ ->
        onPositive?.invoke()
    }
    // Показать диалог
    builder.show()
}
