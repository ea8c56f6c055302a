/*
 * Builds the prompt shown when WeChat auth fails, putting the action name into the text. ERR_OK
 * here means no auth code came back, and unlisted codes show the number itself.
 */
package app.wechat

import com.tencent.mm.opensdk.modelbase.BaseResp

/** 微信授权失败时的提示文案。 */
object BindMessages {
    fun format(code: Int, action: String): String = when (code) {
        BaseResp.ErrCode.ERR_USER_CANCEL -> "已取消微信授权，${action}未完成"
        BaseResp.ErrCode.ERR_AUTH_DENIED -> "微信拒绝了授权，${action}失败"
        BaseResp.ErrCode.ERR_OK -> "微信未返回授权码，${action}失败，请重试"
        else -> "微信授权失败（$code），${action}未完成"
    }
}
