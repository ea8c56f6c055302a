/*
 * Holds one message category: a code and a display name.
 */
package app.ui.messages

data class MessageFilter(
    val code: String,
    val name: String,
)
