/*
 * Wallet currency with its route key and ledger title; fromKey maps a null or unknown key to COIN,
 * e.g. "gold" gives COIN.
 */
package wallet

/** 钱包币种；[key] 是路由参数 pocket 的取值。 */
enum class CurrencyType(val key: String) {
    COIN("coin"),
    RED_PACKET("red_packet");

    fun title(): String = when (this) {
        COIN -> "金豆流水"
        RED_PACKET -> "红包流水"
    }

    companion object {
        /** 未知或缺省时按金豆处理。 */
        fun fromKey(key: String?): CurrencyType = entries.firstOrNull { it.key == key } ?: COIN
    }
}
