package app.ui.task

import app.model.AppUser
import app.model.FeatureFlags
import app.model.InviteMe
import app.model.ReadToday
import app.model.SignInStatus
import app.model.TaskItem
import app.model.WalletSummary

/** State shape for the task list screen. */
data class TaskListState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val scopeIndex: Int = 0,
    val tasks: List<TaskItem> = emptyList(),
    val rewardEntry: RewardEntry? = null,
    val signIn: SignInStatus? = null,
    val signing: Boolean = false,
    val readToday: ReadToday? = null,
    val invite: InviteMe? = null,
    val user: AppUser? = null,
    val flags: FeatureFlags = FeatureFlags.DEFAULT,
    val page: Int = 1,
    val hasMore: Boolean = false,
    val loadingMore: Boolean = false,
    val playing: Boolean = false,
    val wallet: WalletSummary = WalletSummary.EMPTY,
    val error: String? = null,
    val message: String? = null,
)
