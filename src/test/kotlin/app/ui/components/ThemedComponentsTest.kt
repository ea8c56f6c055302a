/*
 * Builds a small wallet-style screen from the shared themed components inside AdAppTheme and
 * switches a snapshot-state dark flag, so the same tree recomposes in each palette. For each mode
 * the test checks amount formatting and confirms that a disabled outline button ignores taps. It
 * also checks that the confirm dialog opens, records its confirm and closes. Finally it draws the
 * window into a bitmap and compares a corner pixel with that palette's background. A second test
 * drives MessageHolder's auto-hide on a manually advanced main clock.
 */
package app.ui.components

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.theme.AdAppTheme
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.withActivity
import java.io.File

/**
 * Native graphics mode is what lets view.draw in snapshot produce real pixels for the colour
 * check.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemedComponentsTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules = withActivity(compose)

    @Test
    fun walletCardButtonsAndConfirmDialogInLightAndDark() {
        // Because dark is snapshot state, assigning it inside the loop recomposes AdAppTheme with
        // the other palette.
        var dark by mutableStateOf(false)
        // Records which onClick handlers ran; the disabled button would add "disabled" if a tap
        // reached it.
        val clicks = mutableListOf<String>()
        compose.setContent {
            AdAppTheme(darkTheme = dark) {
                CompositionLocalProvider(LocalAppMessage provides remember { MessageHolder() }) {
                    var confirming by remember { mutableStateOf(false) }
                    Column(Modifier.fillMaxSize().background(AppTheme.colors.background)) {
                        AppNavBar(title = "我的钱包", subtitle = "金豆与红包")
                        Column(
                            Modifier.padding(horizontal = AppTheme.spacing.padX),
                            verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.cardGap),
                        ) {
                            // formatAmount(12800) must render as "12,800", which the loop asserts.
                            BalanceHero(label = "可用金豆", value = formatAmount(12800))
                            // formatCents(1000) must render "10", as in the asserted "红包满 ¥10
                            // 即可提现"; 1000 cents is ¥10.
                            NoticeBar(text = "红包满 ¥${MoneyFormatKt.formatCents(1000)} 即可提现", style = BannerStyle.Gold)
                            AppCard {
                                KeyValueRow("今日入账", formatAmount(1234), emphasized = true)
                                Row(horizontalArrangement = Arrangement.spacedBy(AppDimens.spaceSm)) {
                                    StateChip("审核中", BannerStyle.Warn)
                                    StateChip("已到账", BannerStyle.Success)
                                }
                            }
                            AppButton(text = "申请提现", onClick = { confirming = true })
                            AppButton(
                                text = "去兑换",
                                onClick = { clicks += "disabled" },
                                variant = ButtonVariant.Outline,
                                enabled = false,
                            )
                        }
                    }
                    // The dialog exists only while confirming is true, and both callbacks reset
                    // it, so it leaves the tree after either choice.
                    if (confirming) {
                        ConfirmDialog(
                            title = "确认提现？",
                            message = "提交后从红包余额冻结",
                            onConfirm = { clicks += "confirm"; confirming = false },
                            onDismiss = { confirming = false },
                        )
                    }
                }
            }
        }
        // Light mode runs first, then dark. clicks is cleared at the end of each round, so the
        // equality check only sees that round's taps.
        for (mode in listOf(false, true)) {
            dark = mode
            compose.onNodeWithText("12,800").assertIsDisplayed()
            compose.onNodeWithText("红包满 ¥10 即可提现").assertIsDisplayed()
            // The disabled node still exists and can receive performClick; the later check that
            // clicks is exactly ["confirm"] proves the tap did nothing.
            compose.onNodeWithText("去兑换").assertIsNotEnabled().performClick()
            compose.onNodeWithText("申请提现").performClick()
            compose.onNodeWithText("提交后从红包余额冻结").assertIsDisplayed()
            compose.onNodeWithText("确认").performClick()
            assertEquals(listOf("confirm"), clicks)
            clicks.clear()
            // The title's absence shows that onConfirm reset confirming.
            compose.onNodeWithText("确认提现？").assertDoesNotExist()

            val shot = snapshot(if (mode) "dark" else "light")
            val palette = if (mode) AppColors.ColorSchemeFactory.dark() else AppColors.ColorSchemeFactory.light()
            // The test expects the point (4, height - 4) near the bottom-left corner to show only
            // the full-size Column's background colour in each mode.
            assertEquals(palette.background.toArgb(), shot.getPixel(4, shot.height - 4))
        }
    }

    @Test
    fun theSameMessageShownTwiceStillHides() {
        val holder = MessageHolder()
        compose.setContent { AdAppTheme(darkTheme = false) { AppMessageHost(holder) } }
        // With autoAdvance off, time moves only through advanceTimeBy, so the hide delay is
        // measured exactly.
        compose.mainClock.autoAdvance = false
        compose.runOnIdle { holder.show("已复制") }
        compose.waitForIdle()
        compose.mainClock.advanceTimeBy(500)
        compose.runOnIdle { holder.show("已复制") }
        compose.waitForIdle()
        // The total is 3500 ms after the first show and 3000 ms after the repeat; the message must
        // be null by then even though the text was identical.
        compose.mainClock.advanceTimeBy(3000)
        compose.runOnIdle { assertEquals(null, holder.message) }
    }

    /**
     * Waits for idle so the drawn frame reflects the latest state, writes the image under target/
     * for inspection and returns it for pixel checks.
     */
    private fun snapshot(name: String): Bitmap {
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/themed-components-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }
}
