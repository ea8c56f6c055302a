package app.ui.task

import app.model.TaskEntry

/** State shape for the task detail screen. */
data class TaskDetailState(
    val loading: Boolean = true,
    val task: TaskEntry? = null,
    val error: String? = null,
    val submitting: Boolean = false,
    val enrolledSheet: Boolean = false,
    val bindWall: Boolean = false,
    val message: String? = null,
)
