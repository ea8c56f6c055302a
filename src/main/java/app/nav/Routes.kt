/*
 * Builds route strings by inserting arguments unescaped into fixed path segments or query
 * parameters.
 */
package app.nav

// 带参路由的构造函数。

internal object Routes {

    /** 引导页；replay 作为查询参数 */
    fun guideRoute(replay: Boolean = false) = "guide?replay=$replay"

    /**
     * Example: taskRoute("42") yields "task/42"; an id containing a slash would add another path
     * segment.
     */
    fun taskRoute(id: String) = "task/$id"

    fun articleRoute(id: String) = "article/$id"

    fun messageRoute(id: String) = "message/$id"

    fun feedbackRoute(id: String) = "feedback/$id"

    // 积分商城
    fun shopProductRoute(id: String) = "shopProduct/$id"
    fun shopOrderRoute(orderNo: String) = "shopOrder/$orderNo"

    // 钱包交易记录：pocket 作为查询参数
    fun walletTxRoute(pocket: String) = "walletTx?pocket=$pocket"
}
