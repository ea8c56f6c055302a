/*
 * Holds immutable state for a WeChat binding screen; bound and displayName are derived from
 * binding, and the receipt nickname is preferred over the binding's own.
 */
package app.login

import app.model.WechatBinding

data class BindWechatState(
    val loading: Boolean = true,
    val binding: WechatBinding = WechatBinding.EMPTY,
    val submitting: Boolean = false,
    val message: String? = null,
    val succeeded: String? = null,
    val confirmWxRebind: Boolean = false,
    val confirmMockAuth: Boolean = false,
) {
    val bound: Boolean
        get() = binding.receipt.bound

    val displayName: String?
        get() = binding.receipt.wxNickname ?: binding.nickname
}
