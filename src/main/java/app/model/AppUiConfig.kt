/*
 * Holds the app's UI settings and builds them from a JSON object, replacing any missing or
 * unrecognised value with a fixed default. parse reads root keys plus nested layout and appearance
 * objects, checks strings against the companion's allowed-value lists, and hands pages, texts,
 * tabs, switches and entries to private helpers that drop unknown keys and restore required ones.
 * The instance methods resolve lookups at render time: palette by dark mode, switches that default
 * to on, page styles that may defer to the common page, and texts with a caller-supplied fallback.
 */
package app.model

import app.theme.ThemePresets
import org.json.JSONObject

data class AppUiConfig(
    val version: Int = 0,
    val theme: String = "brand_blue",
    val pageTone: String = "plain",
    val heroStyle: String = "gradient",
    val heroGradient: UiHeroGradient = DEFAULT_HERO_GRADIENT,
    val colors: UiCustomColors = DEFAULT_COLORS,
    val gridColumns: Int = 4,
    val navStyle: String = "icon_label",
    val density: String = "standard",
    val cardRadius: Int = 16,
    val cardStyle: String = "flat",
    val pages: Map<String, UiPageStyle> = DEFAULT_PAGES,
    val texts: Map<String, Map<String, String>> = emptyMap(),
    val tabs: List<UiTab> = DEFAULT_TABS,
    val switches: Map<String, Boolean> = DEFAULT_SWITCHES,
    val entries: List<UiEntry> = DEFAULT_ENTRIES
) {
    fun colorSet(dark: Boolean): UiColorSet = if (dark) colors.dark else colors.light

    /**
     * A switch absent from the map counts as on, matching DEFAULT_SWITCHES and parseSwitches,
     * which both fill unset keys with true.
     */
    fun isSwitchOn(key: UiSwitch): Boolean {
        return switches[key.key] ?: true
    }

    /**
     * The common page's style is the base, returned for Common itself, for a page without its own
     * entry, and for a page whose entry sets followCommon; only a page with its own entry and
     * followCommon false gets that entry. If the map lacks Common, DEFAULT_PAGE_CONFIG serves as
     * the base.
     */
    fun getPageConfig(page: AppText): UiPageStyle {
        val base = pages[AppText.Common.key] ?: DEFAULT_PAGE_CONFIG
        return when (page) {
            AppText.Common -> base
            else -> {
                val own = pages[page.key] ?: return base
                if (own.followCommon) base else own
            }
        }
    }

    /**
     * A missing section, missing key or blank value all yield default, so an empty string can
     * never override a built-in text.
     */
    fun getText(page: TextSection, key: String, default: String): String {
        val value = texts[page.key]?.get(key)
        return if (value.isNullOrBlank()) default else value
    }

    companion object AppUiConfigParser {
        /**
         * These allowed-value lists are what parse checks strings against; any other value falls
         * back to that field's default.
         */
        val cardStyles: List<String> = listOf("raised", "float", "flat", "outlined", "outlined_raised", "tint")

        val defaultConfig: AppUiConfig get() = DEFAULT_CONFIG

        val defaultPages: Map<String, UiPageStyle> get() = DEFAULT_PAGES

        val defaultPage: UiPageStyle get() = DEFAULT_PAGE_CONFIG

        val defaultSwitches: Map<String, Boolean> get() = DEFAULT_SWITCHES

        val densities: List<String> = listOf("standard", "compact", "cozy")

        val heroStyles: List<String> = listOf("gradient", "solid", "deep")

        val gridColumnOptions: List<Int> = listOf(1, 2)

        val navStyles: List<String> = listOf("icon_label", "label_only", "pill")

        val cardRadii: List<Int> = listOf(10, 20, 30)

        val pageTones: List<String> = listOf("plain", "soft")

        private val DEFAULT_HERO_GRADIENT = UiHeroGradient()
        private val DEFAULT_COLORS = UiCustomColors()
        private val DEFAULT_PAGE_CONFIG = UiPageStyle()

        /**
         * Insertion order puts Common first. Task and Encyclopedia follow Common by default, while
         * Shop has its own two-column, 20-per-page style.
         */
        private val DEFAULT_PAGES: Map<String, UiPageStyle> = linkedMapOf(
            AppText.Common.key to DEFAULT_PAGE_CONFIG,
            AppText.Task.key to UiPageStyle(followCommon = true),
            AppText.Encyclopedia.key to UiPageStyle(followCommon = true),
            AppText.Shop.key to UiPageStyle(
                listColumns = 2,
                pageSize = 20,
                followCommon = false
            )
        )

        private val DEFAULT_TABS: List<UiTab> = listOf(
            UiTab(UiTabKey.HOME.key, "", true),
            UiTab(UiTabKey.TASK.key, "", true),
            UiTab(UiTabKey.MINE.key, "", true)
        )

        private val DEFAULT_ENTRIES: List<UiEntry> =
            UiEntryKey.entries.map { UiEntry(it.key, "", true) }

        private val DEFAULT_SWITCHES: Map<String, Boolean> =
            UiSwitch.entries.associate { it.key to true }

        /**
         * Must stay below every other DEFAULT_ value: the constructor defaults read those fields,
         * and companion properties initialise in declaration order, so moving this up would build
         * the default config from uninitialised fields.
         */
        private val DEFAULT_CONFIG = AppUiConfig()

        /**
         * A null object returns the shared default instance rather than a new one.
         */
        fun parse(json: JSONObject?): AppUiConfig {
            if (json == null) return defaultConfig
            // Settings are split across the root, the layout object and the appearance object;
            // colors, pages, texts, tabs, switches and entries sit at the root.
            val layout = JsonHelper.optJsonObject(json, "layout")
            val appearance = JsonHelper.optJsonObject(json, "appearance")

            val version = JsonHelper.getInt(json, "version", 0)
            // The theme must name a ThemePresets preset, otherwise brand_blue is used.
            val theme = JsonHelper.optStringLenient(json, "theme").orEmpty()
                .takeIf { it in ThemePresets.presetNames } ?: "brand_blue"

            val pageTone = JsonHelper.optStringLenient(appearance, "page_tone").orEmpty()
                .takeIf { it in pageTones } ?: "plain"
            val heroStyle = JsonHelper.optStringLenient(appearance, "hero_style").orEmpty()
                .takeIf { it in heroStyles } ?: "gradient"
            val heroGradient = UiHeroGradient.Companion.parse(
                JsonHelper.optJsonObject(appearance, "hero_gradient")
            )
            val colors = UiCustomColors.parse(JsonHelper.optJsonObject(json, "colors"))

            // Only 3 or 4 columns survive; a missing value or anything else, such as 2 or 5,
            // becomes 4.
            val gridColumns = (JsonHelper.optIntOrNull(layout, "grid_columns") ?: 4).let {
                if (it == 3 || it == 4) it else 4
            }
            val navStyle = JsonHelper.optStringLenient(layout, "nav_style").orEmpty()
                .takeIf { it in navStyles } ?: "icon_label"
            val density = JsonHelper.optStringLenient(layout, "density").orEmpty()
                .takeIf { it in densities } ?: "standard"
            // The radius is kept within 0..40 inclusive, so 0 and 40 pass while 41 or a missing
            // value becomes 16.
            val cardRadius = JsonHelper.optIntOrNull(layout, "card_radius").let {
                if (it == null || it !in 0..40) 16 else it
            }
            val cardStyle = JsonHelper.optStringLenient(layout, "card_style").orEmpty()
                .takeIf { it in cardStyles } ?: "flat"

            val pages = parsePages(JsonHelper.optJsonObject(json, "pages"))
            val texts = parseTexts(JsonHelper.optJsonObject(json, "texts"))
            val tabs = parseTabs(JsonHelper.getObjectList(json, "tabs"))
            val switches = parseSwitches(JsonHelper.optJsonObject(json, "switches"))
            val entries = parseEntries(JsonHelper.getObjectList(json, "entries"))

            return AppUiConfig(
                version = version,
                theme = theme,
                pageTone = pageTone,
                heroStyle = heroStyle,
                heroGradient = heroGradient,
                colors = colors,
                gridColumns = gridColumns,
                navStyle = navStyle,
                density = density,
                cardRadius = cardRadius,
                cardStyle = cardStyle,
                pages = pages,
                texts = texts,
                tabs = tabs,
                switches = switches,
                entries = entries
            )
        }

        /**
         * Unknown keys are dropped and duplicates keep their first occurrence in JSON order. Every
         * UiEntryKey not mentioned is then appended as UiEntry(key, "", true) in enum order, so
         * the result always covers all entry keys.
         */
        private fun parseEntries(list: List<JSONObject>): List<UiEntry> {
            val parsed = list.map { UiEntry.parse(it) }
                .filter { parsedEntry -> UiEntryKey.entries.any { it.key == parsedEntry.key } }
                .distinctBy { it.key }
            var out = parsed
            UiEntryKey.entries.forEach { key ->
                if (out.any { it.key == key.key }) return@forEach
                out = out + UiEntry(key.key, "", true)
            }
            return out
        }
        /**
         * Works like parseEntries, except only tabs marked required are added back when missing,
         * so optional tabs absent from the JSON stay absent.
         */
        private fun parseTabs(list: List<JSONObject>): List<UiTab> {
            val parsed = list.map { UiTab.parse(it) }
                .filter { parsedTab -> UiTabKey.entries.any { it.key == parsedTab.key } }
                .distinctBy { it.key }
            var out = parsed
            UiTabKey.entries.filter { it.required }.forEach { key ->
                if (out.any { it.key == key.key }) return@forEach
                out = out + UiTab(key.key, "", true)
            }

            // 首页排首，我的排尾，首尾恒可见
            val ordered = out.filter { it.key == UiTabKey.HOME.key } +
                out.filter { it.key != UiTabKey.HOME.key && it.key != UiTabKey.MINE.key } +
                out.filter { it.key == UiTabKey.MINE.key }
            // For example, a JSON order of mine, task, home with home hidden becomes home, task,
            // mine with home visible.
            out = ordered.map {
                if (it.key == UiTabKey.HOME.key || it.key == UiTabKey.MINE.key) it.copy(visible = true) else it
            }
            return out
        }

        /**
         * A provided pages object replaces the defaults entirely. Only known page ids whose value
         * is an object are kept, so {} yields an empty map and getPageConfig then returns
         * DEFAULT_PAGE_CONFIG for every page.
         */
        private fun parsePages(json: JSONObject?): Map<String, UiPageStyle> {
            if (json == null) return defaultPages
            val out = linkedMapOf<String, UiPageStyle>()
            json.keys().forEachRemaining { id ->
                val page = AppText.entries.firstOrNull { it.key == id } ?: return@forEachRemaining
                val pageJson = JsonHelper.optJsonObject(json, id) ?: return@forEachRemaining
                val fallback = defaultPages[page.key] ?: defaultPage
                // Each page parses against its own default as fallback. Common is barred from
                // followCommon because it is the base the others follow.
                out[page.key] = UiPageStyle.PARSER.parse(
                    json = pageJson,
                    allowFollowCommon = page != AppText.Common,
                    fallback = fallback
                )
            }
            return out
        }

        /**
         * Unlike pages, the result always lists every UiSwitch key; keys missing from the JSON
         * default to true.
         */
        private fun parseSwitches(json: JSONObject?): Map<String, Boolean> {
            if (json == null) return defaultSwitches
            return UiSwitch.entries.associate {
                it.key to JsonHelper.getBoolean(json, it.key, true)
            }
        }

        /**
         * Only known TextSection groups are read. Keys inside a group are not checked, values are
         * trimmed, blank values are dropped, and a group left empty is omitted entirely.
         */
        private fun parseTexts(json: JSONObject?): Map<String, Map<String, String>> {
            if (json == null) return emptyMap()
            val out = linkedMapOf<String, Map<String, String>>()
            TextSection.entries.forEach { section ->
                val group = JsonHelper.optJsonObject(json, section.key) ?: return@forEach
                val fields = linkedMapOf<String, String>()
                group.keys().forEachRemaining { key ->
                    val value = JsonHelper.optString(group, key).orEmpty().trim()
                    if (value.isNotBlank()) fields[key] = value
                }
                if (fields.isNotEmpty()) out[section.key] = fields
            }
            return out
        }

    }
}
