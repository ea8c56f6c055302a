/*
 * Holds one timeline entry: its title, optional time text and state.
 */
package app.ui.components

data class TimelineStep(
    val title: String,
    val time: String?,
    val state: app.ui.components.TimelineState,
)
