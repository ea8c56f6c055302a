/*
 * Gives wallet records one common shape, so callers can read amounts and labels and test credit
 * direction without knowing the concrete type.
 */
package app.model

/**
 * 钱包流水节点公共接口
 */
interface WalletEntry {
    val id: String
    val type: String
    val amount: Int
    val balanceAfter: Int
    val createdAt: String?
    // 流水类型的展示文案
    val label: String

    /**
     * 收益类流水判断（CREDIT/UNFREEZE为增加，其余为扣减）
     */
    fun isCredit(): Boolean = type == "CREDIT" || type == "UNFREEZE"
}
