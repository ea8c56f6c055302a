package share

import android.content.Intent
import app.model.WechatClientConfig
import app.transfer.TransferResult
import app.wechat.BindEvent
import app.wechat.WeChatAuthState
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.UUID
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import session.AdSession

/**
 * 微信开放平台封装：注册 AppID、发起授权、处理 WXEntryActivity 的回调、拉起确认收款。
 *
 * Auth answers reach the bind screen through [bindEvents]; in the mock OAuth mode the answer is a
 * per-device code made here, without WeChat.
 */
class ShareRepository(
    private val storage: AdSession,
    private val store: ShareStore,
) {
    /**
     * With no replay, an event emitted while nobody collects is lost. tryEmit never fails here:
     * once the 4 spare slots are full, the oldest event is dropped.
     */
    private val events = MutableSharedFlow<BindEvent>(
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private var api: IWXAPI? = null

    fun bindEvents(): Flow<BindEvent> = events.asSharedFlow()

    /** 保存客户端配置里的微信配置，并按新的 AppID 重新注册。 */
    fun saveWechat(config: WechatClientConfig) {
        store.saveConfig(config)
        // Dropping the cached instance forces registration with the newly saved AppID.
        api = null
        api()
    }

    /**
     * True in the mock OAuth mode, where sign-in needs no WeChat app and the screen first asks to
     * confirm a mock sign-in.
     */
    fun isWeChatInstalled(): Boolean = store.config().isMock

    /** 发起一次微信授权，结果经 [bindEvents] 返回。 */
    fun currentStatus(): WeChatAuthState {
        val config = store.config()
        if (!config.oauthEnabled) return WeChatAuthState.Failed("暂未开放微信授权")
        if (config.isMock) {
            // The mock code goes out with ERR_OK as its message, the same shape handleResponse
            // emits for a real success.
            events.tryEmit(BindEvent.Failure(BaseResp.ErrCode.ERR_OK, store.mockCode()))
            return WeChatAuthState.Pending
        }
        val wx = api() ?: return WeChatAuthState.Failed("微信配置缺失，请稍后重试")
        if (!wx.isWXAppInstalled) return WeChatAuthState.Failed("未安装微信，请安装后重试")
        val req = SendAuth.Req().apply {
            scope = config.oauthScope
            // A fresh random state per request lets handleResponse tell this answer from stale
            // ones.
            state = UUID.randomUUID().toString()
        }
        if (!wx.sendReq(req)) return WeChatAuthState.Failed("无法打开微信，请重试")
        // Saved only after sendReq succeeds, so a request that never reached WeChat has nothing to
        // match.
        store.pendingState = req.state
        return WeChatAuthState.Pending
    }

    fun clearPending() {
        store.pendingState = null
    }

    /** 拉起微信商家转账确认收款页。 */
    fun transfer(query: String): TransferResult {
        val wx = api() ?: return TransferResult.Failed("微信配置缺失，暂无法确认收款")
        if (!wx.isWXAppInstalled) return TransferResult.Failed("未安装微信，无法确认收款")
        val req = WXOpenBusinessView.Req().apply {
            businessType = "requestMerchantTransfer"
            this.query = query
        }
        return if (wx.sendReq(req)) TransferResult.Launched else TransferResult.Failed("无法打开微信，请重试")
    }

    /** WXEntryActivity 收到的回调交给微信 SDK 解析，再分发到 [handler]。 */
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler) {
        api()?.handleIntent(intent, handler)
    }

    fun handleResponse(resp: BaseResp) {
        // 只处理授权回调；确认收款的结果由提现记录刷新得到
        if (resp !is SendAuth.Resp) return
        // A stale or foreign answer (not the outstanding request) is dropped.
        if (resp.state == null || resp.state != store.pendingState) return
        // On success the message is the auth code. Otherwise it is WeChat's error text.
        val message = if (resp.errCode == BaseResp.ErrCode.ERR_OK) resp.code else resp.errStr
        events.tryEmit(BindEvent.Failure(resp.errCode, message))
    }

    private fun api(): IWXAPI? {
        api?.let { return it }
        val appId = store.config().appId
        // A blank AppID yields null and nothing is cached, so a later saveWechat can still
        // register.
        if (appId.isBlank()) return null
        // Uses the application context, so the cached api holds no activity.
        return WXAPIFactory.createWXAPI(store.appContext, appId, true).also {
            it.registerApp(appId)
            api = it
        }
    }
}
