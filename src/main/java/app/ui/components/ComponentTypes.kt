/*
 * Holds the fixed option sets that the shared components take as parameters. Some entries carry
 * their own values: button sizes, coin sizes and shadow levels store dimensions, and bottom tabs
 * store a config key, label and icons.
 */
package app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 按钮样式。 */
enum class ButtonVariant { Primary, Gold, Outline, Text, Ghost, Quiet, Danger, Disabled, Overlay }

/** 按钮尺寸：圆角与最小高度。 */
enum class ButtonSize(val cornerRadius: Dp, val minHeight: Dp) {
    /**
     * Each smaller size drops 2dp of corner radius and 8dp of minimum height: Lg 14/52, Md 12/44,
     * Sm 10/36, Xs 8/28.
     */
    Lg(14.dp, 52.dp),
    Md(12.dp, 44.dp),
    Sm(10.dp, 36.dp),
    Xs(8.dp, 28.dp),
}

/** 横幅 / 状态标签的色调。 */
enum class BannerStyle { Brand, Warn, Danger, Success, Muted, Gold, Line }

/** 卡片样式。 */
enum class CardStyle { Surface, Flat }

/** 时间线步骤状态。 */
enum class TimelineState { Done, Current, Pending, Success }

/** 底部导航页签；key 与界面配置 tabs 中的 key 一致。 */
enum class NavTab(val key: String, val label: String, val icon: ImageVector, val selectedIcon: ImageVector) {
    /**
     * The key string, not the enum name, is what gets matched against the tabs in the UI config,
     * so renaming an entry does not change that match.
     */
    Home("home", "首页", AppIcons.Compass, AppIcons.CompassActive),
    Task("task", "任务", AppIcons.Checklist, AppIcons.ChecklistActive),
    Mine("mine", "我的", AppIcons.Person, AppIcons.PersonActive),
    Encyclopedia("encyclopedia", "百科", AppIcons.Book, AppIcons.BookActive),
    Shop("shop", "商城", AppIcons.Bag, AppIcons.BagActive),
}

/** 自家推广位点击后的去向。 */
enum class NavActionType { Invite, SignIn, Tasks }

/** 金豆数字尺寸：字号与金豆图标边长。 */
enum class CoinSize(val fontSize: TextUnit, val iconSize: Dp) {
    /**
     * Md raises the font size by 3sp and the icon by 4dp over Sm.
     */
    Sm(14.sp, 16.dp),
    Md(17.sp, 20.dp),
}

/** 大数字行的台阶范围：Summary 只用前两档。 */
enum class AmountLayout { Summary, Display }

/** 广告标签位置：Corner 压在右上角，Flow 独占内容上方一行。 */
enum class AdFlowDirection { Corner, Flow }

/** 卡片阴影层级。 */
enum class BindPhoneState(val dp: Dp) { E1(2.dp), E2(6.dp), E3(12.dp) }

/** 空 id 时以位置作列表 key。 */
data class IndexHolder(val index: Int)
