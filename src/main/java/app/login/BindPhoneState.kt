package app.login

import app.model.AppUser

/**
 * 绑定手机号 / 登录页状态；[isLogin] 区分两种模式，[error] 兼作一次性提示，[notice] 为成功面板文案。
 */
data class BindPhoneState(
    val isLogin: Boolean = false,
    val hasPassword: Boolean = false,
    val phone: String = "",
    val code: String = "",
    val password: String = "",
    val agreed: Boolean = false,
    val usePassword: Boolean = false,
    val loading: Boolean = false,
    val sending: Boolean = false,
    val submitting: Boolean = false,
    val countdownSeconds: Int = 0,
    val maskedPhone: String? = null,
    val userInfo: AppUser? = null,
    val error: String? = null,
    val notice: String? = null,
)
