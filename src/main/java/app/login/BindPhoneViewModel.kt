/*
 * Drives a screen that either logs in or binds a phone number, keeping every field in one
 * Compose-observed BindPhoneState that is replaced by copying through setState. Construction loads
 * the profile to fill a masked phone, input setters sanitize text, and validateInput gates both
 * submit paths. sendVerificationCode, bindPhone and login each set a busy flag synchronously, then
 * call container.sessionManager in viewModelScope and re-read state after suspending, so later
 * edits are seen. Outcomes land in error or notice, which the UI clears through clearMessage and
 * reset.
 */
package app.login

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BindPhoneViewModel(
    private val container: AppContainer,
    isLogin: Boolean,
) : ViewModel() {

    companion object {
        /**
         * Enforced by validateInput only when isLogin and usePassword are both true.
         */
        private const val PASSWORD_MIN_LENGTH = 8
    }
    
    /**
     * The screen mode isLogin is fixed at construction, and outside code can only swap the whole
     * value through setState.
     */
    var state by mutableStateOf(
        BindPhoneState(
            isLogin = isLogin,
            hasPassword = false,
        )
    )
        private set

    init {
        // Runs during construction, so loading is already true before any caller reads state.
        loadUserInfo()
    }

    // A JVM name of its own: the private setter of state is already setState.
    @JvmName("applyState")
    fun setState(newState: BindPhoneState) {
        state = newState
    }
    
    fun setPhone(phone: String) {
        // Non-digits are dropped before the 11-character cap, so "138-0013-8000" becomes
        // "13800138000"; clearing error hides a stale message while the user types.
        setState(state.copy(phone = phone.filter { it.isDigit() }.take(11), error = null))
    }
    
    fun setCode(code: String) {
        // The 6-digit cap matches the exact length that validateInput requires.
        setState(state.copy(code = code.filter { it.isDigit() }.take(6), error = null))
    }
    
    fun setPassword(password: String) {
        // Only capped at 64 characters; any character is kept.
        setState(state.copy(password = password.take(64), error = null))
    }
    
    fun setAgreed(agreed: Boolean) {
        // Unlike the text setters, this leaves error untouched.
        setState(state.copy(agreed = agreed))
    }
    
    fun setUsePassword(usePassword: Boolean) {
        setState(state.copy(usePassword = usePassword, error = null))
    }
    
    fun clearMessage() {
        setState(state.copy(error = null))
    }
    
    fun reset() {
        // Clears only notice; an error message stays until clearMessage.
        setState(state.copy(notice = null))
    }
    
    fun loadUserInfo() {
        setState(state.copy(loading = true))
        viewModelScope.launch {
            val result = container.sessionManager.loadProfile()
            when (result) {
                is Result.Ok -> {
                    val profile = result.value
                    // A null profile or mask keeps the previous maskedPhone instead of blanking
                    // it.
                    val masked = profile?.getMaskedPhone()
                    setState(
                        state.copy(
                            loading = false,
                            maskedPhone = masked ?: state.maskedPhone,
                            hasPassword = state.hasPassword
                        )
                    )
                }
                is Result.Err -> {
                    // A failed load only ends loading; no error is shown.
                    setState(
                        state.copy(
                            loading = false,
                            hasPassword = state.hasPassword
                        )
                    )
                }
            }
        }
    }
    
    fun validateInput(): Boolean {
        val phoneValid = isValidPhone(state.phone)
        // The password is checked only in login mode with usePassword; otherwise a 6-digit code is
        // required. For example, login with password "abc12345" passes at 8 characters.
        val secretValid = if (state.isLogin && state.usePassword) {
            state.password.length >= PASSWORD_MIN_LENGTH
        } else {
            state.code.length == 6
        }
        if (!phoneValid || !secretValid) {
            // The message is chosen by usePassword alone.
            setState(
                state.copy(
                    error = if (state.usePassword)
                        "\u8bf7\u586b\u5199\u624b\u673a\u53f7\u4e0e 8 \u4f4d\u4ee5\u4e0a\u5bc6\u7801"
                    else
                        "\u8bf7\u586b\u5199\u624b\u673a\u53f7\u4e0e 6 \u4f4d\u9a8c\u8bc1\u7801"
                )
            )
            return false
        }
        return true
    }
    
    fun isValidPhone(phone: String): Boolean {
        // Because setPhone keeps digits only, "13800138000" passes and "23800138000" fails.
        return phone.length == 11 && phone.startsWith("1")
    }
    
    fun sendVerificationCode() {
        // Blocks duplicate sends while a request is in flight or the countdown is still running.
        if (state.sending || state.countdownSeconds > 0) return
        if (!isValidPhone(state.phone)) {
            setState(state.copy(error = "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7"))
            return
        }

        // Setting sending before launching means a second tap is rejected before the request
        // starts.
        setState(state.copy(sending = true, error = null))
        viewModelScope.launch {
            val scene = if (state.isLogin) "LOGIN" else "BIND_PHONE"
            val result = container.sessionManager.sendSmsCode(state.phone, scene)
            when (result) {
                is Result.Ok -> {
                    // The confirmation text is placed in error, the same field that failures use.
                    setState(
                        state.copy(
                            sending = false,
                            countdownSeconds = 60,
                            error = "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536"
                        )
                    )
                    // Tick the resend countdown once per second until it reaches zero.
                    while (state.countdownSeconds > 0) {
                        // Each pass reads fresh state, so 60 reaches 0 after about 60 seconds; the
                        // loop stops early if viewModelScope is cancelled.
                        delay(1000)
                        setState(state.copy(countdownSeconds = state.countdownSeconds - 1))
                    }
                }
                is Result.Err -> {
                    setState(
                        state.copy(
                            sending = false,
                            error = ErrorMessages.toMessage(result.error)
                        )
                    )
                }
            }
        }
    }
    
    fun bindPhone() {
        if (state.submitting) return
        
        // Refuses to bind when storage already holds a non-blank phone, before any other check.
        val existingPhone = container.storage.phone
        if (!existingPhone.isNullOrBlank()) {
            setState(state.copy(error = "\u5f53\u524d\u8d26\u6237\u5df2\u7ed1\u5b9a\u624b\u673a\u53f7"))
            return
        }
        
        if (!state.agreed) {
            setState(state.copy(error = "\u8bf7\u5148\u52fe\u9009\u540c\u610f\u534f\u8bae"))
            return
        }
        // validateInput sets its own error message on failure.
        if (!validateInput()) return
        
        setState(state.copy(submitting = true, error = null))
        viewModelScope.launch {
            // The phone and code are read after launch, so they are the values current when the
            // coroutine runs.
            val response = container.sessionManager.bindPhone(
                phone = state.phone,
                smsCode = state.code
            )
            when (response) {
                is Result.Ok -> {
                    // Success is reported through notice, and hasPassword is reset to false.
                    setState(
                        state.copy(
                            submitting = false,
                            hasPassword = false,
                            notice = "\u7ed1\u5b9a\u6210\u529f\uff0c\u91d1\u8c46\u4e0e\u8fdb\u5ea6\u5df2\u4fdd\u7559"
                        )
                    )
                }
                is Result.Err -> {
                    setState(
                        state.copy(
                            submitting = false,
                            error = ErrorMessages.toMessage(response.error)
                        )
                    )
                }
            }
        }
    }
    
    fun login() {
        if (state.submitting) return
        if (!validateInput()) return
        
        setState(state.copy(submitting = true, error = null))
        viewModelScope.launch {
            // The chosen mode decides whether the password or the SMS code is sent as the
            // credential.
            val response = if (state.usePassword) {
                container.sessionManager.login(state.phone, password = state.password)
            } else {
                container.sessionManager.login(state.phone, smsCode = state.code)
            }
            when (response) {
                is Result.Ok -> {
                    setState(
                        state.copy(
                            submitting = false,
                            hasPassword = false,
                            userInfo = response.value.user,
                            notice = "\u767b\u5f55\u6210\u529f\uff0c\u8d26\u6237\u6570\u636e\u5df2\u540c\u6b65"
                        )
                    )
                }
                is Result.Err -> {
                    setState(
                        state.copy(
                            submitting = false,
                            error = ErrorMessages.toMessage(response.error)
                        )
                    )
                }
            }
        }
    }
}
