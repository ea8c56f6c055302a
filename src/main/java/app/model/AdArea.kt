/*
 * Two states for the native ad spot: empty or ready to show.
 */
package app.model

/** 原生广告区域：空时不占位，就绪时展示推广卡片。 */
enum class AdArea {
    AdAreaEmpty,
    AdAreaReady,
}
