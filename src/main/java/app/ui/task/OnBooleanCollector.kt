/*
 * A flow collector that runs action once for each emitted true and ignores every false.
 */
package app.ui.task

import kotlinx.coroutines.flow.FlowCollector

class OnBooleanCollector(
    private val action: () -> Unit,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            action()
        }
    }
}
