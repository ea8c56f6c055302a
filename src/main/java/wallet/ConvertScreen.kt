/*
 * Shows the screen for converting the wallet's coin balance into a red packet, reading everything
 * from one ConvertState and reporting user actions only through callbacks. The second overload
 * connects those callbacks to a WalletViewModel. The content is chosen in a fixed order: an error
 * view with retry, then the loading text, then a scrollable card of balance figures with the
 * convert button. One-off messages are shown once and then handed back through onConsumeMessage so
 * the state can drop them.
 */
package wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppCard
import app.ui.components.AppNavBar
import app.ui.components.ErrorState
import app.ui.components.KeyValueRow
import app.ui.components.NoticeBar
import app.ui.components.ScrollColumn
import app.ui.components.formatAmount
import app.ui.components.MoneyFormatKt
import app.ui.components.LocalAppMessage

@Composable
fun ConvertScreen(
    state: ConvertState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onConvert: () -> Unit,
    onConsumeMessage: () -> Unit
) {
    // Message host taken from the composition, used by the effect below to display one-off
    // messages.
    val message = LocalAppMessage.current
    // Show a pending one-off message, then mark it as consumed
    LaunchedEffect(state.message) {
        // Consuming the message returns the key to null, so a later message with the same text
        // changes the key again and is shown again.
        state.message?.let {
            message.show(it)
            onConsumeMessage()
        }
    }
    Column(
        modifier = Modifier.fillMaxSize().background(AppTheme.colors.background),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppNavBar("金豆转红包", onBackClick = onBack)
        val error = state.errorMessage
        // The error check comes before loading, and return@Column ends the Column content early,
        // so only one of these views is shown.
        if (error != null) {
            ErrorState(error, onRetry)
            return@Column
        }
        if (state.loading) {
            Text("正在读取转换规则…", color = AppTheme.colors.textSecondary)
            return@Column
        }
        ScrollColumn(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
            // If rules are still null after loading finishes, the scroll area stays empty.
            val rules = state.rules ?: return@ScrollColumn
            // coins is the amount labelled as converted this time, and the remainder row subtracts
            // it from the full balance.
            val coins = rules.roundDownToUnit(state.wallet.balance)
            Text("让积累，\n走向下一步。", style = AppTheme.typography.h3, color = AppTheme.colors.textPrimary)
            Spacer(Modifier.height(24.dp))
            AppCard {
                KeyValueRow("可用金豆", formatAmount(state.wallet.balance))
                KeyValueRow("换算比例", "${formatAmount(rules.coinPerYuan)} 金豆 = 1 元红包")
                KeyValueRow("最低转换", "${formatAmount(rules.convertUnitCoins)} 金豆")
                KeyValueRow("本次转换", "${formatAmount(coins)} 金豆")
                // The expected red packet is computed by convertToFen from the full balance rather
                // than from coins, then formatted as cents.
                KeyValueRow("预计转入", "${MoneyFormatKt.formatCents(rules.convertToFen(state.wallet.balance))} 元红包")
                KeyValueRow("转换后剩余", formatAmount(state.wallet.balance - coins))
            }
            Spacer(Modifier.height(AppDimens.spaceXl))
            AppBlockButton(
                text = if (state.submitting) "正在转换…" else "确认转换全部整档",
                onClick = onConvert,
                enabled = !state.submitting && rules.manualConvertEnabled && coins > 0
            )
            Spacer(Modifier.height(AppDimens.spaceSm))
            NoticeBar(
                if (rules.manualConvertEnabled) "按全部可转整档一次转换，结果以服务端为准。"
                else "手动转换暂未开放。"
            )
        }
    }
}

/**
 * Binds the stateless screen to the view model: retry refreshes, confirm transfers, and consumed
 * messages are cleared.
 */
@Composable
fun ConvertScreen(vm: WalletViewModel, onBack: () -> Unit) {
    ConvertScreen(
        state = vm.uiState,
        onBack = onBack,
        onRetry = vm::refresh,
        onConvert = vm::transferToRedPacket,
        onConsumeMessage = vm::clearMessage
    )
}
