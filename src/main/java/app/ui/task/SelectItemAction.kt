/*
 * Wraps one task, so that invoking it, or calling notifySelected, passes that task's taskId to
 * onSelect.
 */
package app.ui.task

import app.model.TaskItem

class SelectItemAction(
    private val onSelect: (String) -> Unit,
    private val task: TaskItem,
) : () -> Unit {
    fun notifySelected() {
        onSelect(task.taskId)
    }

    override fun invoke() {
        notifySelected()
    }
}
