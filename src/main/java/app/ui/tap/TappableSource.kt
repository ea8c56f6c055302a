/*
 * Hook that is notified on each global tap; the default implementation ignores it.
 */
package app.ui.tap

/** 接收全局点击通知（例如播放点击音效）。 */
interface TappableSource {
    fun tap()
}

/** 不做任何事的默认实现。 */
object DefaultTappableSource : TappableSource {
    override fun tap() {}
}
