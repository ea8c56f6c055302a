/*
 * Backs a settings screen by keeping one observable SettingsState and replacing it with an updated
 * copy as each action runs. On creation it seeds that state from stored preferences and the
 * session's theme flag, then loads legal documents, the profile and the client config together.
 * Preference setters write to storage or the session first and then mirror the value into state.
 * Logout and account closing take two steps: a request sets a confirmation flag, and the
 * confirming call checks an in-progress flag before it launches its work in viewModelScope.
 */
package settings

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.model.PlatformInfo
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.session.AppSession

class SettingsViewModel(
    private val container: AppContainer,
    private val theme: AppSession,
) : ViewModel() {
    /**
     * Compose state, so anything reading getState() during composition is redrawn after each
     * setState; fields not passed here, such as loading and documents, start at the SettingsState
     * defaults.
     */
    private val state = mutableStateOf(
        SettingsState(
            readerScale = container.storage.fontScale,
            themeDark = theme.isDark,
            clickSound = container.storage.clickSound,
            rewardSound = container.storage.rewardSound,
        )
    )

    /**
     * Callers build the new value with copy from getState() just before setting it, so fields they
     * do not name keep their current values.
     */
    fun setState(newState: SettingsState) {
        state.value = newState
    }

    fun getState(): SettingsState = state.value

    /**
     * Placed after the state property because initializers and init blocks run in declaration
     * order; placed earlier, loadSettings would read state before it exists.
     */
    init {
        loadSettings()
    }

    fun loadSettings() {
        setState(getState().copy(loading = true, error = null))
        viewModelScope.launch {
            // The three loads start at once; the awaits only set the order in which results are
            // read, so the total wait is about that of the slowest call.
            val legalDocuments = async { container.appRepository.loadLegalDocuments() }
            val profile = async { container.sessionManager.loadProfile() }
            val clientConfig = async { container.appRepository.loadClientConfig() }
            val legalResult = legalDocuments.await()
            val profileResult = profile.await()
            val configResult = clientConfig.await()
            // If the client config fails, the stored plan is used; with neither, the platform
            // falls back to PlatformInfo.getDefault().
            val config = (configResult as? Result.Ok)?.value
                ?: container.appRepository.currentPlan()
            // When legal documents fail to load, the list from listEntitlements is used in their
            // place.
            val documents = (legalResult as? Result.Ok)?.value
                ?: container.appRepository.listEntitlements()
            // State is read again after the awaits so that changes made by setters while loading
            // are kept.
            val current = getState()
            setState(current.copy(
                loading = false,
                documents = documents,
                platform = config?.platform ?: PlatformInfo.getDefault(),
                me = (profileResult as? Result.Ok)?.value ?: current.me,
                error = if (documents.isEmpty() && legalResult is Result.Err) {
                    ErrorMessages.toMessage(legalResult.error)
                } else {
                    null
                }
            ))
        }
    }

    fun setFontScale(value: Float) {
        container.storage.fontScale = value
        // State takes the value read back from storage rather than the argument, so the screen
        // shows what storage holds.
        setState(getState().copy(readerScale = container.storage.fontScale))
    }

    fun setDarkMode(value: Boolean) {
        theme.isDark = value
        setState(getState().copy(themeDark = value))
    }

    fun setClickSound(value: Boolean) {
        container.storage.clickSound = value
        setState(getState().copy(clickSound = value))
        // Only turning the option on starts the job; turning it off just stores false.
        if (value) container.imageCache.startSyncJob()
    }

    fun setRewardSound(value: Boolean) {
        container.storage.rewardSound = value
        setState(getState().copy(rewardSound = value))
        if (value) container.imageCache.startPushJob()
    }

    fun dismissLogoutConfirm() {
        setState(getState().copy(confirmLogout = false))
    }

    fun requestLogout() {
        // Ignored while logout runs, so the confirmation cannot reopen mid-logout.
        if (getState().loggingOut) return
        setState(getState().copy(confirmLogout = true, message = null))
    }

    fun logout() {
        // Guards against a second tap launching another logout coroutine.
        if (getState().loggingOut) return
        setState(getState().copy(
            loggingOut = true,
            confirmLogout = false,
            message = null
        ))
        viewModelScope.launch {
            // Both stores are cleared before the guest login; either login outcome sets loggedOut,
            // and only the notice text differs.
            container.storage.clear()
            container.localStore.clear()
            when (val guest = container.sessionManager.guestLogin()) {
                is Result.Ok -> setState(getState().copy(
                    loggingOut = false,
                    loggedOut = true,
                    leaveNotice = "已退出登录，当前为游客身份"
                ))
                is Result.Err -> setState(getState().copy(
                    loggingOut = false,
                    loggedOut = true,
                    leaveNotice = "已退出登录，请重试恢复游客身份"
                ))
            }
        }
    }

    fun requestCloseAccount() {
        if (getState().closingAccount) return
        setState(getState().copy(confirmCloseAccount = true, message = null))
    }

    fun dismissCloseAccountConfirm() {
        setState(getState().copy(confirmCloseAccount = false))
    }

    fun closeAccount() {
        if (getState().closingAccount) return
        setState(getState().copy(
            confirmCloseAccount = false,
            closingAccount = true,
            message = null
        ))
        viewModelScope.launch {
            // If closeAccount fails, nothing is cleared; only the error message is shown and closing
            // can be retried.
            when (val result = container.sessionManager.closeAccount()) {
                is Result.Err -> {
                    setState(getState().copy(
                        closingAccount = false,
                        message = ErrorMessages.toMessage(result.error)
                    ))
                }
                is Result.Ok -> {
                    // Storage is cleared only after the server call succeeds.
                    container.storage.clear()
                    when (val guest = container.sessionManager.guestLogin()) {
                        is Result.Ok -> setState(getState().copy(
                            loggedOut = true,
                            closingAccount = false,
                            leaveNotice = "账号已注销，正在恢复游客身份"
                        ))
                        is Result.Err -> {
                            container.storage.clear()
                            setState(getState().copy(
                                loggedOut = true,
                                closingAccount = false,
                                leaveNotice = "账号已注销，正在恢复游客身份"
                            ))
                        }
                    }
                }
            }
        }
    }

    fun checkUpdate() {
        viewModelScope.launch {
            when (val result = container.appRepository.checkVersion()) {
                is Result.Ok -> {
                    val check = result.value
                    // If hasUpdate is true but latest is null, the else branch runs and shows the
                    // up-to-date message.
                    if (check.hasUpdate && check.latest != null) {
                        container.dialogController.showPrompt(check.latest, check.forceUpdate)
                    } else {
                        setState(getState().copy(message = "当前已是最新版本"))
                    }
                }
                is Result.Err -> setState(getState().copy(message = ErrorMessages.toMessage(result.error)))
            }
        }
    }

    fun clearCache() {
        // Runs on the calling thread with no coroutine, and the message is set only after
        // clearCache returns.
        container.storage.clearCache()
        setState(getState().copy(message = "本地缓存已清除，金豆与账号不受影响"))
    }

    fun clearMessage() {
        // Clears only message; the error set by loadSettings is a separate field and stays.
        setState(getState().copy(message = null))
    }
}
