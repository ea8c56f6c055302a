package app.model

import org.json.JSONObject

/**
 * WeChat 連携状態のデータクラス。
 *
 * `bound`/`nickname`/`avatar_url`/`bound_at`/`receipt` を含む JSON から生成する。
 *
 * [displayName] は UI 表示用。フォールバックチェーン:
 * 1. receipt が未連携 → "未绑定"
 * 2. receipt の nickname あり → receipt の nickname
 * 3. nickname あり → nickname
 * 4. それ以外 → "已绑定"
 */
class WechatBinding(
    val bound: Boolean,
    val nickname: String?,
    val avatarUrl: String?,
    val boundAt: String?,
    val receipt: WechatReceipt,
) {

    /** UI 表示用 display 名。 */
    val displayName: String
        get() = when {
            // Only receipt.bound decides the unbound label; the top-level bound field is not read
            // here, so bound=true with an unbound receipt still shows 未绑定.
            !receipt.bound -> "未绑定"
            // isNullOrBlank smart-casts the nickname to a non-null String, so a whitespace-only
            // value like " " falls through to the next branch.
            !receipt.wxNickname.isNullOrBlank() -> receipt.wxNickname
            !nickname.isNullOrBlank() -> nickname
            else -> "已绑定"
        }

    companion object Factory {
        /** 全項目 null/空の初期状態。 */
        final val EMPTY: WechatBinding = WechatBinding(
            bound = false,
            nickname = null,
            avatarUrl = null,
            boundAt = null,
            receipt = WechatReceipt.EMPTY,
        )

        /**
         * The nullable j is handed to JsonHelper unchanged, with false as the default for bound;
         * the nested "receipt" object goes to WechatReceipt.parse.
         */
        final fun fromJson(j: JSONObject?): WechatBinding {
            return WechatBinding(
                bound = JsonHelper.getBoolean(j, "bound", false),
                nickname = JsonHelper.optNonBlankString(j, "nickname"),
                avatarUrl = JsonHelper.optNonBlankString(j, "avatar_url"),
                boundAt = JsonHelper.optNonBlankString(j, "bound_at"),
                receipt = WechatReceipt.parse(JsonHelper.optJsonObject(j, "receipt")),
            )
        }
    }

    override fun equals(other: Any?): Boolean = other is WechatBinding &&
        bound == other.bound &&
        nickname == other.nickname &&
        avatarUrl == other.avatarUrl &&
        boundAt == other.boundAt &&
        receipt == other.receipt

    /**
     * Combines the same five fields that equals compares, in the same order, with multiplier 31
     * and null strings counted as 0, so equal instances hash equally.
     */
    override fun hashCode(): Int {
        var result = bound.hashCode()
        result = 31 * result + (nickname?.hashCode() ?: 0)
        result = 31 * result + (avatarUrl?.hashCode() ?: 0)
        result = 31 * result + (boundAt?.hashCode() ?: 0)
        result = 31 * result + receipt.hashCode()
        return result
    }

    /**
     * The receipt appears through its own toString.
     */
    override fun toString(): String =
        "WechatBinding(bound=$bound, nickname=$nickname, avatarUrl=$avatarUrl, boundAt=$boundAt, receipt=$receipt)"
}
