package app.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Transient message holder that hides only if it is still the latest message.
class MessageHolder {
    /**
     * Backing Compose state, so composables reading message recompose when it changes.
     */
    val messageState = mutableStateOf<String?>(null)
    var message: String?
        get() = messageState.value
        set(value) { messageState.value = value }

    // Compose state, so a repeated show of the same text still restarts the host's timer.
    var version by mutableIntStateOf(0)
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
