/*
 * Not a check but a walk-through that records every screen with snapshot, from the agreements
 * through the guide, the home tutorial, tasks and mine. It asserts nothing and stops only when a
 * wait times out or a clicked text is missing.
 */
package start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * 启动命令（不在默认测试里）：`mvn -q test -Dtest=StartApp`。
 * 启动后端替身，按清单启动 MainActivity，同意协议，走完新手指引与首页教学，再看首页、任务与「我的」，
 * 每一屏的文字与截图写在 target/start/ 下。
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : StartHost() {
    @Test
    fun start() {
        launch()
        await("同意并继续")
        snapshot("1-agreements")
        click("我已阅读并同意以上生效协议")
        click("同意并继续")
        await("新手指引")
        snapshot("2-guide")
        click("下一步")
        click("下一步")
        click("开始发现")
        await("金豆")
        snapshot("3-home")
        // The home tutorial shows 下一步 for as many steps as it has, so it is clicked until none is
        // left; a closing 知道了 is clicked only if present.
        while (has("下一步")) click("下一步")
        if (has("知道了")) click("知道了")
        snapshot("4-home")
        click("任务")
        await("百科学习")
        snapshot("5-tasks")
        click("我的")
        await("设置")
        snapshot("6-mine")
        println("target/start: " + java.io.File("target/start").list()?.sorted())
    }
}
