/*
 * Holds the profile editing screen's state in a Compose state value and moves it along through the
 * session manager and the WeChat bind API. Creating the view model starts a load. The refresh step
 * merges the loaded account and bind status into the state, keeping earlier values when a call
 * fails. Saving updates the profile first and only then uploads any pending avatar. Every change
 * replaces the whole state with a modified copy.
 */
package app.profile

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val container: AppContainer,
) : ViewModel() {

    private val _state = mutableStateOf(ProfileEditState())
    fun getState(): ProfileEditState = _state.value
    fun setState(next: ProfileEditState) { _state.value = next }

    init {
        loadProfile()
    }

    fun loadProfile() {
        // The loading flag is set only while no nickname has been saved yet, so later reloads keep
        // showing the current data.
        _state.value = _state.value.copy(loading = _state.value.savedNickname.isEmpty(), saved = false, loadError = null)
        viewModelScope.launch {
            refresh()
        }
    }

    private suspend fun refresh() {
        val profileResult = container.sessionManager.loadProfile()
        // The two calls run one after the other, and a failure in one does not throw away the
        // other's result.
        val bindResult = container.wechatBindApi.fetchBindStatus()
        val account = (profileResult as? Result.Ok)?.value
        val wechat = (bindResult as? Result.Ok)?.value
        val s = _state.value
        // A profile error is reported before a bind error, so the bind error shows only when the
        // profile load succeeded.
        _state.value = s.copy(
            loading = false,
            userId = account?.id ?: s.userId,
            isGuest = account?.isGuest ?: s.isGuest,
            // An edited nickname is not overwritten by the loaded one
            nickname = if (s.isNicknameChanged) s.nickname else (account?.nickname ?: s.nickname),
            savedNickname = account?.nickname ?: s.savedNickname,
            avatarUrl = account?.avatarUrl ?: s.avatarUrl,
            maskedPhone = account?.getMaskedPhone() ?: s.maskedPhone,
            displayName = account?.getDisplayName() ?: s.displayName,
            wechat = wechat ?: s.wechat,
            loadError = (profileResult as? Result.Err)?.let { ErrorMessages.toMessage(it.error) }
                ?: (bindResult as? Result.Err)?.let { ErrorMessages.toMessage(it.error) },
        )
    }

    fun updateNickname(value: String) {
        // Input is cut to 32 characters, so a pasted 40-character name keeps its first 32.
        _state.value = _state.value.copy(nickname = value.take(32), error = null)
    }

    fun saveProfile() {
        val s = _state.value
        // Taps that arrive while a save is already running are ignored.
        if (s.isSavingNickname || s.isUploadingAvatar) return
        if (!s.isNicknameValid) {
            _state.value = s.copy(error = "昵称应为 1–32 个字")
            return
        }
        val nickname = s.nickname.trim()
        // Values are captured before launching, so the request uses the state as it was when the
        // user tapped save.
        val uploadedAvatar = s.pendingAvatarJpeg
        val resetAvatar = s.isResetAvatar
        _state.value = s.copy(isSavingNickname = true, error = null)
        viewModelScope.launch {
            val saveResult = container.sessionManager.updateProfile(nickname, resetAvatar)
            if (saveResult is Result.Err) {
                _state.value = _state.value.copy(isSavingNickname = false, error = ErrorMessages.toMessage(saveResult.error))
                return@launch
            }
            // The error branch returned above, so only Ok reaches this cast.
            val profile = (saveResult as Result.Ok).value
            _state.value = _state.value.copy(
                savedNickname = profile.nickname,
                avatarUrl = profile.avatarUrl,
                isResetAvatar = false,
            )
            // isSavingNickname stays true through the upload, which keeps both saving and new
            // previews blocked.
            if (uploadedAvatar != null) {
                val uploadResult = container.sessionManager.uploadAvatar(uploadedAvatar)
                if (uploadResult is Result.Err) {
                    _state.value = _state.value.copy(
                        isSavingNickname = false,
                        error = "昵称已保存，头像未保存：${ErrorMessages.toMessage(uploadResult.error)}",
                    )
                    return@launch
                }
                _state.value = _state.value.copy(avatarUrl = (uploadResult as Result.Ok).value, pendingAvatarJpeg = null)
            }
            // The success notice goes into the error field, so it is shown through the same
            // message channel.
            _state.value = _state.value.copy(isSavingNickname = false, saved = true, error = "资料已保存")
        }
    }

    fun setAvatarPreview(jpeg: ByteArray) {
        // Blocked during a save because a successful upload clears pendingAvatarJpeg, which would
        // drop a preview picked mid-save.
        if (_state.value.isSavingNickname) return
        _state.value = _state.value.copy(pendingAvatarJpeg = jpeg, isResetAvatar = false, error = "头像已预览，保存后生效")
    }

    fun resetToDefaultAvatar() {
        // A pending preview and a reset to the default avatar exclude each other, so choosing one
        // clears the other.
        _state.value = _state.value.copy(isResetAvatar = true, pendingAvatarJpeg = null)
    }

    fun setImageReadError() {
        _state.value = _state.value.copy(error = "读取图片失败，请换一张试试")
    }

    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }

    fun clearSaved() {
        _state.value = _state.value.copy(saved = false)
    }

    fun refreshAfterPhoneChange() {
        // Unlike loadProfile, this leaves loading and loadError unchanged.
        _state.value = _state.value.copy(saved = false)
        viewModelScope.launch {
            refresh()
        }
    }
}
