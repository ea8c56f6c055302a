/*
 * Holds the scan-to-join flow as one Compose state object. A scanned code is reduced to an
 * eight-digit team number, the team is previewed, and joining is confirmed through the team API.
 * Every change replaces state with a copy. The remembered team number links preview, retry and
 * join.
 */
package app.ui.scan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import kotlinx.coroutines.launch

/** 扫码加入团队：从二维码中读出团队编号，预览团队后确认加入。 */
class ScanViewModel(private val container: AppContainer) : ViewModel() {
    var state by mutableStateOf(ScanState())
        private set

    // 最近识别出的团队编号，重试预览与加入都用它
    private var teamNo: String? = null

    fun onCameraPermission(granted: Boolean) {
        state = state.copy(cameraGranted = granted)
    }

    fun onCode(code: String) {
        // 预览或加入进行中时，相机连续识别到的结果一律忽略
        if (state.peekLoading || state.peek != null || state.peekError != null || state.joining) return
        // The first run of eight digits anywhere in the code is taken, so "id=123456789" yields
        // "12345678".
        val no = Regex("\\d{8}").find(code)?.value
        if (no == null) {
            state = state.copy(message = "没有识别到团队二维码")
            return
        }
        teamNo = no
        peek(no)
    }

    fun retryPeek() {
        teamNo?.let { peek(it) }
    }

    fun dismissPeek() {
        teamNo = null
        state = state.copy(peek = null, peekError = null, peekLoading = false)
    }

    fun confirmJoin() {
        val no = teamNo ?: return
        // Joining needs a loaded preview that allows it. Setting joining before the launch blocks
        // a second tap until the request returns.
        if (state.joining || state.peek?.canJoin != true) return
        state = state.copy(joining = true)
        viewModelScope.launch {
            state = when (val r = container.teamApi.joinTeam(no)) {
                is Result.Ok -> state.copy(joining = false, joined = true, message = "已加入「${r.value.team?.name.orEmpty()}」")
                is Result.Err -> state.copy(joining = false, message = ErrorMessages.toMessage(r.error))
            }
        }
    }

    fun consumeMessage() {
        state = state.copy(message = null)
    }

    private fun peek(no: String) {
        // Clearing peek and error and raising peekLoading here also makes onCode ignore further
        // scans until the preview settles and is dismissed.
        state = state.copy(peekLoading = true, peekError = null, peek = null)
        viewModelScope.launch {
            state = when (val r = container.teamApi.peekTeam(no)) {
                is Result.Ok -> state.copy(peekLoading = false, peek = r.value)
                is Result.Err -> state.copy(peekLoading = false, peekError = ErrorMessages.toMessage(r.error))
            }
        }
    }
}
