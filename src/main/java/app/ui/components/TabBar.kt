/*
 * Draws a bottom tab bar and wraps screen content with it, deciding from the app UI config and
 * feature flags which tabs appear and whether the current screen is blocked. TabScaffold reads
 * both from composition locals, filters tabs through visibleTabs, and passes them to AppTabBar
 * with the configured style. The content area shows FeatureBlockedState in place of the screen
 * when the tab's feature is off. If config hides the current tab, an effect switches to the first
 * visible tab.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.guide.CoachTarget
import app.guide.coachTarget
import app.locals.LocalAppContext
import app.ui.locals.LocalAppUiConfig
import app.model.AppUiConfig
import app.model.FeatureFlags
import app.model.FeatureType
import app.theme.AppDimens
import app.theme.AppTheme

/**
 * Each tab gets an equal share of the width. Tapping a tab reports it through onSelect, and
 * highlighting follows current, so selection only changes when the caller passes a new current
 * value.
 */
@Composable
fun AppTabBar(
    current: NavTab,
    onSelect: (NavTab) -> Unit,
    modifier: Modifier = Modifier,
    tabs: List<TabItem> = listOf(NavTab.Home, NavTab.Task, NavTab.Mine).map { TabItem(it, it.label) },
    style: String = "icon_label",
) {
    val colors = AppTheme.colors
    // Any style other than "label_only", including "pill" or an unknown string, shows icons.
    val hasIcon = style != "label_only"
    val isPill = style == "pill"
    // Layouts with an icon use a compact 10sp label with 14sp line height. A label-only bar uses
    // the body text style.
    val textStyle = if (hasIcon) AppTheme.typography.micro.copy(fontSize = 10.sp, lineHeight = 14.sp) else AppTheme.typography.bodyCopy
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.surface)
            .padding(
                bottom = 16.dp,
            )
            .navigationBarsPadding(),
    ) {
        AppDivider(color = colors.divider)
        AppBarWidth(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .heightIn(min = AppDimens.minHeight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            tabs.forEach { item ->
                val tab = item.tab
                // Tabs are compared by identity, so if current is absent from tabs, nothing is
                // highlighted.
                val selected = tab == current
                val weight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                val tint = if (selected) colors.accent else colors.textSecondary
                val pillBackground = if (selected) colors.accentSoftBackground else colors.surface
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = AppDimens.minHeight)
                        .coachTarget(if (tab == NavTab.Task) CoachTarget.Task else null)
                        .pressable(
                            onClick = { onSelect(tab) },
                            role = Role.Tab,
                            pressedScale = 0.96f,
                            indication = ripple(),
                        ),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    if (hasIcon) {
                        Icon(
                            imageVector = if (selected) tab.selectedIcon else tab.icon,
                            contentDescription = item.label,
                            modifier = Modifier.size(AppDimens.iconSize),
                            tint = tint,
                        )
                    }
                    // In pill mode, the label sits in a rounded chip. The chip uses the soft
                    // accent background when selected and the plain surface colour otherwise.
                    if (isPill) {
                        Text(
                            text = item.label,
                            modifier = Modifier
                                .background(pillBackground, RoundedCornerShape(AppDimens.radiusMd))
                                .padding(
                                    horizontal = AppDimens.spaceMd,
                                    vertical = 3.dp,
                                ),
                            color = tint,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = textStyle.copy(fontWeight = weight),
                        )
                    } else {
                        Text(
                            text = item.label,
                            color = tint,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = textStyle.copy(fontWeight = weight),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Full-screen placeholder shown in place of a tab's content. The first line appends a fixed suffix
 * to the given label, and the second line is a fixed secondary message.
 */
@Composable
fun FeatureBlockedState(label: String) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = "${label}暂未开放",
            color = colors.textPrimary,
            style = AppTheme.typography.h1.copy(fontWeight = FontWeight.SemiBold),
        )
        Spacer(Modifier.height(AppDimens.spaceSm))
        Text(
            text = "运营正在调整，稍后再来看看",
            color = colors.textSecondary,
            style = AppTheme.typography.bodyCopy,
        )
    }
}

/**
 * The content takes all height above the tab bar. The bar's items and style come from
 * LocalAppUiConfig, with filtering by the feature flags in LocalAppContext.
 */
@Composable
fun TabScaffold(
    tab: NavTab,
    onSelectTab: (NavTab) -> Unit,
    onOpenHouseAd: (HouseAdItem) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val ctx = LocalAppContext.current
    val config = LocalAppUiConfig.current
    val tabs = config.visibleTabs(ctx.featureFlags)
    // Home and Mine have no feature, so they are never blocked. Other tabs are blocked when their
    // feature is disabled in the app context.
    val blocked = tab.toFeature()?.let { ctx.isEnabled(it).not() } ?: false
    // Uses the config label for this tab's key unless it is missing or blank, then falls back to
    // the tab's built-in label.
    val label = config.tabs.firstOrNull { it.key == tab.key }?.label?.takeUnless(String::isBlank) ?: tab.label
    // True when config has no visible entry with this key, including when the key is absent. A tab
    // that is visible in config but disabled by flags stays selected and shows the blocked state
    // instead.
    val notVisible = config.tabs.none { it.key == tab.key && it.visible }
    // Fall back to the first visible tab when the current one is hidden by the config.
    LaunchedEffect(notVisible, tabs) {
        // With an empty visible list, nothing is selected and the current tab stays.
        if (notVisible) tabs.firstOrNull()?.let { onSelectTab(it.tab) }
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Box(modifier = Modifier.weight(1f)) {
            if (blocked) {
                FeatureBlockedState(label = label)
            } else {
                content()
            }
        }
        AppTabBar(
            current = tab,
            onSelect = onSelectTab,
            tabs = tabs,
            style = config.navStyle,
        )
    }
}

/**
 * Maps each tab to the feature flag that gates it, where one exists.
 */
fun NavTab.toFeature(): FeatureType? = when (this) {
    NavTab.Home -> null
    NavTab.Task -> FeatureType.Task
    NavTab.Mine -> null
    NavTab.Encyclopedia -> FeatureType.Encyclopedia
    NavTab.Shop -> FeatureType.Shop
}

/**
 * Returns the first tab whose key matches, or null for an unknown key.
 */
fun tabForKey(key: String): NavTab? = NavTab.entries.firstOrNull { it.key == key }

/**
 * Keeps config order and drops unknown keys, hidden entries, tabs other than Home, Task and Mine,
 * and tabs whose feature is disabled. For example, config [Shop visible, Task visible with a blank
 * label, Home hidden] with Task enabled gives a single TabItem(Task, Task.label).
 */
fun AppUiConfig.visibleTabs(entitlements: FeatureFlags): List<TabItem> = tabs.mapNotNull { configured ->
    val tab = tabForKey(configured.key) ?: return@mapNotNull null
    if (!configured.visible || tab !in listOf(NavTab.Home, NavTab.Task, NavTab.Mine)) return@mapNotNull null
    // Tabs without a feature count as enabled.
    val featureEnabled = tab.toFeature()?.let(entitlements::isEnabled) ?: true
    if (!featureEnabled) return@mapNotNull null
    TabItem(tab, configured.label.ifBlank { tab.label })
}
