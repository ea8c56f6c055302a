/*
 * Renders a search header: a title bar with a back action above a row holding a text field and a
 * square search button. The keyword is held by the caller, so the field shows `keyword` and only
 * changes when the caller passes back the value it gets through `onKeywordChange`. Both the
 * keyboard Search action and a tap on the button go through one submit lambda, which hides the
 * soft keyboard and then calls `onSubmit` with the current keyword. The title is chosen from the
 * placeholder text.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

/**
 * 搜索顶部导航栏。
 * 装配通用 [AppNavBar] 与 [AppTextField] + 搜索按钮；向调用方回调键盘回车、按钮点击与返回事件。
 *
 * @param keyword 当前输入关键词
 * @param placeholder 输入框占位符；含「好物」或「商品」时标题为「搜索好物」
 * @param onKeywordChange 关键词变化回调
 * @param onSubmit 触发提交搜索（含回车与按钮点击）回调
 * @param onBack 返回按钮回调
 */
@Composable
fun SearchNavBar(
    keyword: String,
    placeholder: String,
    onKeywordChange: (String) -> Unit,
    onSubmit: (String) -> Unit,
    onBack: () -> Unit,
) {
    // The controller can be null when no software keyboard is available, and the safe call then
    // skips hiding.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Both submit paths share this lambda, so each hides the keyboard before calling `onSubmit`.
    // For example, tapping the button while the field holds "茶" hides the keyboard and then calls
    // `onSubmit("茶")`.
    val submitWord: (String) -> Unit = { word ->
        keyboardController?.hide()
        onSubmit(word)
    }
    /** 由占位符决定标题文本：含「好物」或「商品」时显示为针对商品的搜索 */
    val title = if (placeholder.contains("好物") || placeholder.contains("商品")) "搜索好物" else "搜索百科知识"

    // Stacks the title bar above the search row, both at full width.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The back arrow calls `onBack` directly and does not hide the keyboard.
        AppNavBar(
            title = title,
            onBackClick = onBack,
        )
        // Horizontal padding and top padding are applied as separate modifiers, and
        // `spacedBy(8.dp)` puts the gap between the field and the button.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppTheme.spacing.padX, vertical = 0.dp)
                .padding(top = AppTheme.spacing.contentTop),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // `weight(1f)` gives the field all the width left after the fixed 48dp button and the
            // 8dp gap.
            AppTextField(
                value = keyword,
                onValueChange = onKeywordChange,
                placeholder = placeholder,
                modifier = Modifier.weight(1f),
                imeAction = ImeAction.Search,
                onImeAction = { submitWord(keyword) },
            )
            // Acts as the search button and passes the current keyword as it stands, so an empty
            // keyword is submitted without any check here.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(
                        AppTheme.colors.surface, RoundedCornerShape(12.dp)
                    )
                    .tappable { submitWord(keyword) },
                contentAlignment = Alignment.Center
            ) {
                // `contentDescription` gives the icon-only button its accessibility label.
                Icon(
                    imageVector = AppIcons.Search,
                    contentDescription = "搜索",
                    modifier = Modifier.size(24.dp),
                    tint = AppTheme.colors.textPrimary
                )
            }
        }
    }
}
