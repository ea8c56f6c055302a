/*
 * Drives a real-name verification screen by replacing one Compose-observed IdentityState with
 * copies. load fetches the profile and current identity, the update methods edit the form, and
 * submit validates locally and then posts it. The submitting flag acts as a lock: while it is set,
 * form edits and further submits are ignored.
 */
package app.realname

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.api.callSafely
import app.core.AppContainer
import app.core.Result
import app.model.MeRealName
import kotlinx.coroutines.launch
import org.json.JSONObject

class RealNameViewModel(private val container: AppContainer) : ViewModel() {
    var state by mutableStateOf(IdentityState())
        private set

    fun load() {
        viewModelScope.launch {
            state = state.copy(loading = true, error = null)
            val result = callSafely {
                // A profile failure is thrown rather than returned, so the identity request is
                // skipped.
                val phoneBound = when (val profile = container.sessionManager.loadProfile()) {
                    is Result.Ok -> !profile.value.phone.isNullOrBlank()
                    is Result.Err -> throw profile.error
                }
                val identity = MeRealName.fromJson(container.apiClient.getJson("/app/real-name"))
                phoneBound to identity
            }
            state = when (result) {
                is Result.Ok -> state.copy(
                    loading = false,
                    phoneBound = result.value.first,
                    identity = result.value.second
                )

                is Result.Err -> state.copy(
                    loading = false,
                    error = ErrorMessages.toMessage(result.error)
                )
            }
        }
    }

    fun updateName(value: String) {
        if (!state.submitting) state = state.copy(name = value.take(30))
    }

    fun updateIdCard(value: String) {
        // Uppercasing lets a typed lowercase x check digit match the X in submit's pattern; input
        // past 18 characters is cut off.
        if (!state.submitting) state = state.copy(idCard = value.uppercase().take(18))
    }

    fun updateConsent(value: Boolean) {
        if (!state.submitting) state = state.copy(consent = value)
    }

    fun submit() {
        // Returns silently when a request is in flight, the user is already verified, or no phone
        // is bound.
        if (state.submitting || state.identity.verified || !state.phoneBound) return
        val realName = state.name.trim()
        val idCard = state.idCard.trim()
        // Needs a trimmed name of at least 2 characters, exactly 17 digits followed by a digit or
        // X, and consent; a failed check only sets message.
        if (realName.length < 2 || !idCard.matches(Regex("[0-9]{17}[0-9X]")) || !state.consent) {
            state = state.copy(message = "请填写本人姓名、18 位身份证号码并同意核验")
            return
        }
        // Set before launching so a second tap, and any form edits, are rejected at once.
        state = state.copy(submitting = true)
        viewModelScope.launch {
            val result = callSafely {
                MeRealName.fromJson(
                    container.apiClient.postJson(
                        "/app/real-name",
                        JSONObject()
                            .put("name", realName)
                            .put("id_card", idCard)
                            .put("consent", true)
                    )
                )
            }
            // Both outcomes clear the name, ID number and consent; only success replaces identity,
            // and a failure is reported through message, not error.
            state = when (result) {
                is Result.Ok -> state.copy(
                    submitting = false,
                    identity = result.value,
                    name = "",
                    idCard = "",
                    consent = false,
                    message = "实名认证已完成"
                )

                is Result.Err -> state.copy(
                    submitting = false,
                    name = "",
                    idCard = "",
                    consent = false,
                    message = ErrorMessages.toMessage(result.error)
                )
            }
        }
    }

    fun clearMessage() {
        state = state.copy(message = null)
    }
}
