/*
 * Holds the dark-mode flag as Compose state, so reading it recomposes on change.
 */
package app.session

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 界面会话：深色外观开关，切换后主题随之重组。 */
class AppSession(dark: Boolean = false) {
    var isDark by mutableStateOf(dark)
}
