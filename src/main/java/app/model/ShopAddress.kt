/*
 * Builds a delivery address from JSON, with every text field defaulting to an empty string and
 * is_default to false, and derives a single display line from the region parts and detail. The
 * parts are joined with no separator, so province A, a blank city, district C and detail D give
 * ACD.
 */
package app.model

import org.json.JSONObject

/**
 * 收货地址（省市区 + 详细地址）。
 */
data class ShopAddress(
    val id: String,
    val receiver: String,
    val phone: String,
    val province: String,
    val city: String,
    val district: String,
    val detail: String,
    val isDefault: Boolean,
) {
    /** 客户端拼装的完整地址（省+市+区+详细，跳过空白项）。 */
    val fullAddress: String
        get() = listOf(province, city, district, detail).filter { it.isNotBlank() }.joinToString("")

    companion object {
        fun parse(json: JSONObject) = ShopAddress(
            id = json.optStringLenient("id").orEmpty(),
            receiver = json.optStringLenient("receiver").orEmpty(),
            phone = json.optStringLenient("phone").orEmpty(),
            province = json.optStringLenient("province").orEmpty(),
            city = json.optStringLenient("city").orEmpty(),
            district = json.optStringLenient("district").orEmpty(),
            detail = json.optStringLenient("detail").orEmpty(),
            isDefault = json.getBoolean("is_default", false),
        )
    }
}
