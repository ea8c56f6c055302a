/*
 * Profile-edit screen state. Its derived properties judge the nickname field against the last
 * saved value, and the upload and save flags track work in progress.
 */
package app.profile

import app.model.WechatBinding

/**
 * 资料编辑页状态；[error] 兼作一次性提示（含「资料已保存」），[loadError] 为首次加载失败。
 */
data class ProfileEditState(
    val loading: Boolean = true,
    val saved: Boolean = false,
    val loadError: String? = null,
    val userId: String = "",
    val isGuest: Boolean = true,
    val nickname: String = "",
    val savedNickname: String = "",
    val avatarUrl: String? = null,
    val maskedPhone: String? = null,
    val displayName: String = "",
    val wechat: WechatBinding? = null,
    val pendingAvatarJpeg: ByteArray? = null,
    val isResetAvatar: Boolean = false,
    val isSavingNickname: Boolean = false,
    val isUploadingAvatar: Boolean = false,
    val error: String? = null,
) {
    /** 昵称去空白后为 1–32 个字。 */
    val isNicknameValid: Boolean get() = nickname.trim().length in 1..32

    /**
     * Compares the trimmed input with savedNickname as stored, so " Tom " against "Tom" counts as
     * unchanged.
     */
    val isNicknameChanged: Boolean get() = nickname.trim() != savedNickname
}
