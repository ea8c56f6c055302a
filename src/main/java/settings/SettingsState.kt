/*
 * Holds one immutable snapshot of the settings screen: loading status, legal documents, platform
 * info, reader and sound preferences, the current user, and the logout and account-closing flags.
 */
package settings

import app.model.AppMe
import app.model.LegalDocument
import app.model.PlatformInfo

/**
 * Every field has a default, so SettingsState() is the loading state with no user, no open
 * confirmation and no error or message.
 */
data class SettingsState(
    val loading: Boolean = true,
    val documents: List<LegalDocument> = emptyList(),
    val platform: PlatformInfo = PlatformInfo.getDefault(),
    val readerScale: Float = 1f,
    val themeDark: Boolean = false,
    val clickSound: Boolean = true,
    val rewardSound: Boolean = true,
    val me: AppMe? = null,
    val loggingOut: Boolean = false,
    val loggedOut: Boolean = false,
    val confirmLogout: Boolean = false,
    val confirmCloseAccount: Boolean = false,
    val closingAccount: Boolean = false,
    val leaveNotice: String? = null,
    val error: String? = null,
    val message: String? = null,
)
