package app.ui.task

import app.model.TaskItem

/** State shape for the task detail screen. */
data class TaskDetailState(
    val loading: Boolean = true,
    val task: TaskItem? = null,
    val error: String? = null,
    val submitting: Boolean = false,
    val enrolledSheet: Boolean = false,
    val bindWall: Boolean = false,
    val message: String? = null,
)
