package app.ui.task

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Content of the rules card on the task detail screen. */
object TaskDetailComposables {

    /**
     * Each line is rendered as one item of the rules card, in this order.
     */
    val noticeContent: @Composable ColumnScope.() -> Unit = {
        renderWallItem("报名任务：需要手机号")
        renderWallItem("申请邀请码：每人一码，需要手机号")
        renderWallItem("提现：只需绑定微信收款，游客也能提")
    }
}
