/*
 * Stateless daily check-in screen that draws SignInState and forwards every action to callbacks,
 * leaving signing and month paging to the caller. One-shot messages are shown through
 * LocalAppMessage and then cleared by onConsumeMessage. A full-page loader or error appears only
 * when nothing is loaded. Otherwise a status card sits above a month calendar that CalendarGrid
 * builds from SignInCalendar.days, padded into seven-column weeks.
 */
package app.checkin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.model.SignInCalendar
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.AppNavBar
import app.ui.components.ErrorState
import app.ui.components.LoadingState
import app.ui.components.LocalAppMessage
import app.ui.components.RefreshBox

/**
 * The week starts on Sunday; the leading blank count from getStartWeekday lines day 1 up under
 * these headers.
 */
private val weekLabels = listOf("日", "一", "二", "三", "四", "五", "六")

/**
 * 每日签到页：签到状态卡 + 月历（上一月 / 下一月、补签）。
 */
@Composable
fun signInScreen(
    state: SignInState,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onSign: () -> Unit,
    onMakeup: (String) -> Unit,
    onShiftMonth: (Int) -> Unit,
    onRetryCalendar: () -> Unit,
    onLoad: () -> Unit,
    onConsumeMessage: () -> Unit,
) {
    val messages = LocalAppMessage.current
    // Keyed on the message, so a text is shown once per change and then handed back through
    // onConsumeMessage for clearing.
    LaunchedEffect(state.message) {
        state.message?.let {
            messages.show(it)
            onConsumeMessage()
        }
    }
    Column(Modifier.fillMaxSize().background(AppTheme.colors.background)) {
        AppNavBar(title = "每日签到", onBackClick = onBack)
        RefreshBox(state.refreshing, onRefresh, Modifier.weight(1f).fillMaxWidth()) {
            when {
                state.loading -> LoadingState(Modifier.padding(16.dp))
                // The full-page error appears only when neither status nor calendar exists; with
                // partial data, the content below renders and falls back to zeros.
                state.error != null && state.status == null && state.calendar == null ->
                    ErrorState(state.error, onLoad, Modifier.fillMaxSize())
                else -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    val status = state.status
                    // A missing status counts as not signed, so the button stays enabled.
                    val signed = status?.signedToday == true
                    AppCard {
                        Text("已连续签到 ${status?.continuousDays ?: 0} 天", style = AppTheme.typography.h3, color = AppTheme.colors.textPrimary)
                        Text(
                            "今日 ${status?.todayReward ?: 0} 金豆 · 明日 ${status?.tomorrowReward ?: 0} 金豆 · 补签次数 ${status?.makeupDays ?: 0}",
                            style = AppTheme.typography.cap,
                            color = AppTheme.colors.textSecondary,
                        )
                        // Disabled once signed or while a sign request runs, which blocks double
                        // taps.
                        AppBlockButton(
                            text = if (signed) "今日已签到" else if (state.signing) "签到中…" else "立即签到",
                            onClick = onSign,
                            enabled = !signed && !state.signing,
                        )
                    }
                    val calendar = state.calendar
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Paging is disabled while a calendar loads, so month shifts cannot
                        // overlap.
                        AppButton("上一月", { onShiftMonth(-1) }, enabled = !state.calendarLoading)
                        // Shows the loaded calendar's year and month; the selected ones appear
                        // only while calendar is null.
                        Text(
                            calendar?.let { "${it.year}年${it.month}月" } ?: "${state.selectedYear}年${state.selectedMonth}月",
                            modifier = Modifier.weight(1f),
                            textAlign = TextAlign.Center,
                            style = AppTheme.typography.h3,
                            color = AppTheme.colors.textPrimary,
                        )
                        // 不能翻到当前月之后
                        AppButton("下一月", { onShiftMonth(1) }, enabled = !state.calendarLoading && !state.isCurrentMonth)
                    }
                    when {
                        // Loading is checked first, so a stale calendar is hidden during a fetch;
                        // when none of the three cases holds, nothing is drawn.
                        state.calendarLoading -> LoadingState()
                        calendar != null -> CalendarGrid(calendar, state.makingUpDate, onMakeup)
                        state.calendarError != null -> ErrorState(state.calendarError, onRetryCalendar)
                    }
                }
            }
        }
    }
}

/** 月历网格：已签打勾，可补签的日子点一下即补签。 */
@Composable
private fun CalendarGrid(calendar: SignInCalendar, makingUpDate: String?, onMakeup: (String) -> Unit) {
    // Leading nulls are blank cells before day 1. For example, a start weekday of 3 and 30 days
    // give 33 cells: four full weeks and a last row of 5.
    val cells = List(calendar.getStartWeekday()) { null } + calendar.days
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row { weekLabels.forEach { DayCell { Text(it, style = AppTheme.typography.cap, color = AppTheme.colors.textSecondary) } } }
        cells.chunked(7).forEach { week ->
            Row {
                week.forEach { day ->
                    if (day == null) {
                        DayCell {}
                        // Leaves the lambda for this blank cell only and moves on to the next one.
                        return@forEach
                    }
                    // A signed day is never offered for makeup, even if canMakeup is set.
                    val makeup = day.canMakeup && !day.isSigned
                    // While makingUpDate is set, no cell is clickable, so a second makeup cannot
                    // be started from the grid.
                    DayCell(if (makeup && makingUpDate == null) Modifier.clickable { onMakeup(day.date) } else Modifier) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("${day.day}", style = AppTheme.typography.body, color = if (day.isToday) AppTheme.colors.accent else AppTheme.colors.textPrimary)
                            // Order matters: signed beats the in-progress mark, which beats the
                            // makeup label.
                            val mark = when {
                                day.isSigned -> "✓"
                                makingUpDate == day.date -> "…"
                                makeup -> "补签"
                                else -> ""
                            }
                            Text(mark, style = AppTheme.typography.cap, color = AppTheme.colors.accent)
                        }
                    }
                }
                // Pads a short final week with blanks so its cells keep the same width; a week of
                // 5 days gets 2 blanks.
                repeat(7 - week.size) { DayCell {} }
            }
        }
    }
}

@Composable
private fun RowScope.DayCell(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Each cell takes an equal share of the row and stays square; the caller's modifier is applied
    // after sizing.
    Box(Modifier.weight(1f).aspectRatio(1f).then(modifier), contentAlignment = Alignment.Center) { content() }
}
