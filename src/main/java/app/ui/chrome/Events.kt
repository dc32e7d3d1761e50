/*
 * What the page's bridge calls carry, as the parsers in AppChrome.kt build them. The bridge and
 * the Java listeners know each class by its event name; the parsers and views by the name after
 * the typealias.
 */
package app.ui.chrome

data class PageLoadEvent(val requestId: String, val message: String, val fields: List<String>?)

typealias AuthEvent = PageLoadEvent

data class NavigationEvent(
    val title: String?,
    val backButtonVisible: Boolean?,
    val backgroundColor: String?,
    val toolbarColor: String?,
    val toolbarVisible: Boolean?,
    val transparentBar: Boolean?,
    val altToolbarColor: String?,
    val collapseOnScroll: Boolean?
)

typealias NavigationBar = NavigationEvent

data class DownloadEvent(
    val visible: Boolean?,
    val selectedTabId: Int?,
    val tabs: Array<TabItem>?,
    val badges: Array<TabBadge>?,
    val options: TabBarOptions?
) {
    data class TabItem(val id: Int, val title: String, val icon: String)

    data class TabBadge(val tabId: Int, val backgroundColor: String, val textColor: String, val text: String?)

    data class TabBarOptions(
        val backgroundColor: String? = null,
        val unselectedColor: String? = null,
        val selectedColor: String? = null,
        val borderVisible: Boolean? = null,
        val borderColor: String? = null
    )
}

typealias TabBar = DownloadEvent

data class MenuChoice(val header: String, val items: List<MenuItemData>) {
    data class MenuItemData(@JvmField val value: Int, val text: String, val role: String?)
}

typealias ActionSheet = MenuChoice

data class ListChoice(
    @JvmField val id: String,
    val header: String?,
    val message: String?,
    val buttons: List<ListItemData>
) {
    data class ListItemData(@JvmField val value: Int, val text: String, val style: String?)
}

typealias Alert = ListChoice

data class DialogRequest(val light: Boolean)

data class ShareEvent(val appId: String)

data class ErrorEvent(val style: HapticStyle) {
    /**
     * The names are the styles that the page sends; each vibrates for its duration in milliseconds.
     */
    enum class HapticStyle(val duration: Long) {
        LIGHT(20), MEDIUM(50), HEAVY(100)
    }
}
