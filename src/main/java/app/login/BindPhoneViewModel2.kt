/*
 * Drives a WeChat binding screen by holding one BindWechatState and replacing it with copies, so
 * each update keeps the other fields. On creation it loads the current binding and starts
 * listening for auth callbacks. A next-click opens the rebind dialog, the mock-auth dialog or an
 * auth-status check. A callback with code 0 and a non-blank message starts the bind call, which
 * waits for the first load so its binding is written last.
 */
package app.login

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.wechat.BindEvent
import app.wechat.BindMessages
import app.wechat.WeChatAuthState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** 绑定页面的ViewModel，处理微信授权、绑定流程及页面提示 */
class BindPhoneViewModel2(private val container: AppContainer) : ViewModel() {
    /** 内部状态，保存当前页面的所有状态 */
    private val _state = mutableStateOf(BindWechatState())

    /** 对外暴露的状态，供UI读取 */
    fun getState(): BindWechatState {
        return _state.value
    }

    /** 更新页面状态 */
    fun setState(v: BindWechatState) {
        _state.value = v
    }

    /** The first bind-status load; a bind waits for it so the older status cannot overwrite the new binding. */
    private var loadJob: Job? = null

    init {
        // Runs first so loadJob is set before any callback can reach bindPhone and join it.
        observeWallet()
        observeBindResult()
    }


    /** 点击下一步：提交中不处理；已绑定时展示更换确认；否则走兜底判断 */
    internal fun onNextClick() {
        // Blocks taps while a bind call is in flight, since bindPhone sets submitting until the
        // result is written.
        if (getState().submitting) return
        // 已绑定时点击则清除错误并展示更换微信确认
        if (getState().bound) {
            setState(getState().copy(confirmWxRebind = true, message = null))
            return
        }
        // 其他情况统一走兜底判断
        handleAuthFallback()
    }

    /** 兜底判断：isWeChatInstalled为true时展示mock授权确认弹窗，否则发起微信授权 */
    private fun handleAuthFallback() {
        if (container.shareRepository.isWeChatInstalled()) {
            setState(getState().copy(message = null, confirmMockAuth = true))
            return
        }
        // 发起微信授权
        checkWeChatAuth()
    }

    /** 清除错误并关闭mock授权弹窗后发起微信授权 */
    fun confirmMockAuth() {
        setState(getState().copy(message = null, confirmMockAuth = false))
        checkWeChatAuth()
    }

    /** 关闭微信重新登录提示后走兜底判断 */
    fun confirmWxRebind() {
        setState(getState().copy(confirmWxRebind = false))
        handleAuthFallback()
    }

    /** 根据当前微信授权状态更新错误提示 */
    private fun checkWeChatAuth() {
        // Pending shows the return-from-WeChat hint only when isWeChatInstalled is false; Failed
        // shows its own message.
        when (val state = container.shareRepository.currentStatus()) {
            is WeChatAuthState.Pending -> setState(
                getState().copy(
                    message = if (container.shareRepository.isWeChatInstalled()) null else "已跳转微信，请在微信中完成授权后返回",
                )
            )

            is WeChatAuthState.Failed -> setState(getState().copy(message = state.message))
        }
    }

    /** 清除错误提示 */
    internal fun clearPhoneError() {
        setState(getState().copy(message = null))
    }

    /** 关闭mock授权确认弹窗 */
    internal fun dismissMockAuth() {
        setState(getState().copy(confirmMockAuth = false))
    }

    /** 清除绑定成功提示 */
    internal fun dismissSuccess() {
        setState(getState().copy(succeeded = null))
    }

    /** 关闭微信重新登录提示 */
    internal fun dismissWxRebindConfirm() {
        setState(getState().copy(confirmWxRebind = false))
    }

    /** 加载绑定信息并同步到页面状态，失败时保留原有信息 */
    private fun observeWallet() {
        // Set before the launch, so loading is true even before the request starts.
        setState(getState().copy(loading = true))
        loadJob = viewModelScope.launch {
            val result = container.wechatBindApi.fetchBindStatus()
            // An Err gives null, so the copy below keeps the previous binding and only clears
            // loading.
            val wallet = (result as? Result.Ok)?.value
            setState(
                getState().copy(
                    binding = wallet ?: getState().binding,
                    loading = false,
                )
            )
        }
    }

    /** 观察微信授权回调：code为0且带有授权码时发起绑定，否则给出失败提示 */
    fun observeBindResult() {
        viewModelScope.launch {
            container.shareRepository.bindEvents().collect {
                if (it is BindEvent.Failure) {
                    // Clears the pending auth for every Failure event, before choosing whether to
                    // bind or report.
                    container.shareRepository.clearPending()
                    val message = it.message
                    // Here the message field carries the authorization code passed to bindPhone;
                    // blank or null falls through to the error path.
                    if (it.code == 0 && !message.isNullOrBlank()) {
                        bindPhone(message)
                        // Skips the error update for this event; collection goes on for later
                        // events.
                        return@collect
                    }
                    // Any other code becomes a formatted error, for example
                    // BindMessages.format(it.code, "绑定"), and submitting is reset.
                    setState(getState().copy(
                        message = BindMessages.format(it.code, "绑定"),
                        submitting = false,
                    ))
                }
            }
        }
    }

    /** 调用后台绑定接口，根据成功或失败更新页面状态 */
    private fun bindPhone(code: String) {
        // Set synchronously so onNextClick rejects taps during the join and the request.
        setState(getState().copy(submitting = true, message = null))
        viewModelScope.launch {
            // If the initial load is still running, its later write could replace the new binding;
            // joining returns at once when it has finished.
            loadJob?.join()
            when (val result = container.wechatBindApi.bindWechat(code)) {
                is Result.Ok -> {
                    setState(
                        getState().copy(
                            binding = result.value,
                            submitting = false,
                            succeeded = "微信绑定成功，可用于提现打款"
                        )
                    )
                }

                is Result.Err -> {
                    // On failure the binding stays as it was; only the message and submitting
                    // change.
                    setState(
                        getState().copy(
                            message = ErrorMessages.toMessage(result.error),
                            submitting = false
                        )
                    )
                }
            }
        }
    }


}
