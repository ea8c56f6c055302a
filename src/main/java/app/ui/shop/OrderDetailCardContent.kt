/*
 * Lists an order's fields as label–value rows inside a column. Number, quantity, coin amount and
 * time always appear; address and the three text fields appear only when present.
 */
package app.ui.shop

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.model.ShopOrder
import app.ui.components.KeyValueRow
import app.ui.components.formatAmount
import dates.DateFormats

internal class OrderDetailCardContent(
    private val order: ShopOrder
) {
  @Composable
  fun ColumnScope.composeDetails() {
    KeyValueRow("订单编号", order.orderNo)
    KeyValueRow("兑换数量", order.quantity.toString())
    KeyValueRow("扣除金豆", formatAmount(order.coinAmount))
    KeyValueRow("兑换时间", DateFormats.formatDateTime(order.createdAt))
    // A null address skips the row. Otherwise receiver, phone and full address are joined with
    // spaces.
    order.address?.let { address ->
      KeyValueRow("收货地址", "${address.receiver} ${address.phone} ${address.fullAddress}")
    }
    // These text rows are hidden when blank, so whitespace-only values are treated as absent.
    if (!order.logisticsNo.isBlank()) {
      KeyValueRow("物流单号", order.logisticsNo)
    }
    if (!order.deliveryContent.isBlank()) {
      KeyValueRow("交付内容", order.deliveryContent)
    }
    if (!order.adminNote.isBlank()) {
      KeyValueRow("服务说明", order.adminNote)
    }
  }
}
