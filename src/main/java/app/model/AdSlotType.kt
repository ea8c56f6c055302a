/*
 * Ad slot kinds, each keyed by its code string.
 */
package app.model

/** 广告位类型；[code] 是 ad_type 的取值。 */
enum class AdSlotType(val code: String) {
    SPLASH("SPLASH"),
    REWARD("REWARD"),
    NATIVE("NATIVE");

    companion object {
        /**
         * Exact, case-sensitive match; a null or unknown code gives null.
         */
        fun fromCode(code: String?): AdSlotType? = entries.firstOrNull { it.code == code }
    }
}
