/*
 * Builds each app-wide service once from the application context and exposes it as a property, so
 * whoever holds this container shares the same instances. Property initializers and init blocks
 * run top to bottom, so each dependency must be declared above anything that uses it. The shared
 * AdSession storage feeds the local stores, the image cache, the API client, the account
 * repository and the ad flow. The API client is passed to almost every repository.
 */
package app.core

import android.content.Context
import ad.init.AdManager
import ads.reward.AdPlayer
import ads.reward.AdRewardFlow
import app.api.ApiClient
import app.api2.AccountRepository
import app.api2.AdsApi
import app.api2.AppRepository
import app.api2.EncyclopediaRepository
import app.api2.FeedbackRepository
import app.api2.InviteApi
import app.api2.MessageApi
import app.api2.RedPacketApi
import app.api2.ShopRepository
import app.api2.SignInService
import app.api2.TaskService
import app.api2.TeamApi
import app.api2.WalletRepository
import app.api2.WechatBindApi
import app.api2.WithdrawalApi
import device.DeviceSigner
import app.update.DialogController
import app.coins.CoinFeedback
import image.DiskImageCache
import image.ImageCache
import network.NetworkStatus
import session.AdSession
import session.AppContext
import session.CacheStore
import share.ShareRepository
import share.ShareStore

// 轻量手动依赖容器
class AppContainer(context: Context) {

    // 顶层依赖
    val storage = AdSession(context.applicationContext)
    val networkStatus = NetworkStatus(context.applicationContext)
    val localStore = AppContext(storage)
    val cacheStore = CacheStore(storage)
    val imageCache: ImageCache = DiskImageCache(context.applicationContext, storage)
    val coinFeedback = CoinFeedback(imageCache)

    // 认证与网络层
    val apiClient = ApiClient(storage)
    /**
     * Private because, in this container, only the account repository needs it.
     */
    private val deviceSigner = DeviceSigner(context.applicationContext)

    /**
     * Needs apiClient, storage, localStore and deviceSigner, so it must be declared after all
     * four.
     */
    val sessionManager = AccountRepository(apiClient, storage, localStore, deviceSigner)

    // 请求出错时由 sessionManager 恢复会话
    init {
        // This block must stay below sessionManager's declaration, because the bound reference
        // reads that property when this block runs.
        apiClient.setErrorHandler(sessionManager::ensureSession)
    }

    // 核心依赖
    val encyclopediaRepository = EncyclopediaRepository(apiClient)
    val taskService = TaskService(apiClient)
    val walletRepository = WalletRepository(apiClient)
    val signInService = SignInService(apiClient)
    val redPacketApi = RedPacketApi(apiClient)
    val withdrawalApi = WithdrawalApi(apiClient)
    val inviteApi = InviteApi(apiClient)
    val teamApi = TeamApi(apiClient)
    val shopRepository = ShopRepository(apiClient)
    val messageApi = MessageApi(apiClient)
    val feedbackRepository = FeedbackRepository(apiClient)
    /**
     * Unlike the other repositories here, it also takes the raw storage and both stores built on
     * it.
     */
    val appRepository = AppRepository(apiClient, storage, localStore, cacheStore)
    val adsApi = AdsApi(apiClient)
    val wechatBindApi = WechatBindApi(apiClient)

    // 辅助依赖
    val dialogController = DialogController(context.applicationContext)
    /**
     * ShareStore is created inline and is not exposed on the container.
     */
    val shareRepository = ShareRepository(storage, ShareStore(context.applicationContext))
    /**
     * Depends on adsApi and sessionManager, so it must stay after both.
     */
    val rewardAdPlayer: AdPlayer = AdManager(context.applicationContext, adsApi, sessionManager, storage)

    // 聚合流程
    val adRewardFlow = AdRewardFlow(adsApi, rewardAdPlayer, storage)
}
