/*
 * Holds fixed labels for the enrollment detail page and picks an enrollment's coin amount: the
 * rewarded amount if set, otherwise the task reward.
 */
package app.ui.task

import app.model.EnrollmentDetail

/** 报名详情页的固定文案。 */
internal object TaskContent {
    const val taskAmountRow = "任务奖励"
    const val enrollmentSpan = "执行期限"
}

/** 报名对应的金豆数：已到账取到账数，否则取任务奖励。 */
internal fun EnrollmentDetail.enrollmentAmount(): Int = rewardedAmount ?: rewardAmount
