/*
 * Picks one promotional earning task to show, keeping only tasks whose mapped feature flag is
 * enabled and rotating among them by userId.
 */
package app.ui.components

import app.model.FeatureFlags
import app.model.FeatureType

object RewardTaskSelector {
    private val tabFeatures: Map<NavActionType, FeatureType> = mapOf(
        NavActionType.Invite to FeatureType.Invite,
        NavActionType.SignIn to FeatureType.SignIn,
        NavActionType.Tasks to FeatureType.Task,
    )

    private val tasks = listOf(
        HouseAdItem(AppIcons.Gift, true, "邀请好友得金豆", "好友注册并完成任务，双方都有奖励", NavActionType.Invite),
        HouseAdItem(AppIcons.Calendar, true, "每日签到领金豆", "连签天数越多奖励越多，今天别断", NavActionType.SignIn),
        HouseAdItem(AppIcons.Checklist, false, "做任务赚金豆", "报名任务，完成验收后奖励入账", NavActionType.Tasks),
    )

    /** 在已开启的任务中按 userId 取模轮换选出一条，全部关闭时返回 null。 */
    fun pickTask(flags: FeatureFlags, userId: Int): HouseAdItem? {
        // getValue throws if a task's target has no entry in tabFeatures, so any new task needs a
        // matching mapping.
        val visible = tasks.filter { flags.isEnabled(tabFeatures.getValue(it.target)) }
        if (visible.isEmpty()) return null
        // floorMod keeps the index in range for negative ids; for example, userId -1 with 2
        // visible tasks gives index 1.
        val index = Math.floorMod(userId, visible.size)
        return visible[index]
    }
}
