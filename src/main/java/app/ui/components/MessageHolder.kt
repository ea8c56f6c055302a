package app.ui.components

import androidx.compose.runtime.mutableStateOf

// Transient message holder that hides only if it is still the latest message.
class MessageHolder {
    /**
     * Backing Compose state, so composables reading message recompose when it changes.
     */
    val messageState = mutableStateOf<String?>(null)
    var message: String?
        get() = messageState.value
        set(value) { messageState.value = value }

    var version = 0
        private set

    /**
     * Pass the version read right after show; a newer show bumps it, so a stale timer leaves the
     * newer message alone.
     */
    fun clearIfCurrent(expectedVersion: Int) {
        if (version == expectedVersion) message = null
    }

    fun show(message: String) {
        this.message = message
        version += 1
    }
}
