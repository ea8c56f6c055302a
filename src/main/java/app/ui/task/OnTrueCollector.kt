package app.ui.task

import kotlinx.coroutines.flow.FlowCollector

// Runs the action each time the collected flow emits true.
fun OnTrueCollector(action: () -> Unit): FlowCollector<Boolean> =
    FlowCollector<Boolean> { if (it) action() }
