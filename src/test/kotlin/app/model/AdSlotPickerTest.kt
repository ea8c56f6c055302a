/*
 * Checks AdSlotPicker's rules against a real AdSession: a slot's daily frequency, the daily total
 * cap across all slots, the minimum interval since a slot last showed, and the blocking of listed
 * slot types for new users. It also checks that the delay argument is converted to milliseconds.
 */
package app.model

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import session.AdSession

@RunWith(RobolectricTestRunner::class)
class AdSlotPickerTest {

    private val session = AdSession(ApplicationProvider.getApplicationContext())

    /**
     * Builds a slot with freq, interval and type set and the other numeric fields at 0.
     */
    private fun slot(code: String, freq: Int = 0, interval: Int = 0, type: AdSlotType = AdSlotType.REWARD) =
        AdSlot("tobid", code, type, 0, freq, interval, 0)

    @Test
    fun dailyCapsStopASlotAndAllAds() {
        val strategy = AdStrategy(dailyIpuCap = 3, newUserDays = 0, newUserBlockTypes = emptyList())
        val once = slot("once", freq = 1)
        val other = slot("other")
        assertTrue(AdSlotPicker.isEligible(once, session, strategy, false))
        session.recordShown("once")
        // 单位日频控：该位已满，其他位仍可用
        assertFalse(AdSlotPicker.isEligible(once, session, strategy, false))
        assertEquals(other, AdSlotPicker.pickSlot(listOf(once, other), session, strategy, false))
        // Three shows in total today now reach dailyIpuCap = 3, so pickSlot returns null even
        // though "other" is under its own limit.
        session.recordShown("other")
        session.recordShown("other")
        // 日 IPU 配额：三次展示后所有广告位都停
        assertNull(AdSlotPicker.pickSlot(listOf(once, other), session, strategy, false))
    }

    @Test
    fun intervalAndNewUserBlockHoldASlotBack() {
        val strategy = AdStrategy(dailyIpuCap = 0, newUserDays = 3, newUserBlockTypes = listOf("SPLASH"))
        val paced = slot("paced", interval = 30)
        session.recordShown("paced")
        val now = System.currentTimeMillis()
        // Last shown at about now with a 30-second interval: 29 s later is too soon, 31 s later
        // passes.
        assertFalse(AdSlotPicker.isEligible(paced, session, strategy, false, now + 29_000))
        assertTrue(AdSlotPicker.isEligible(paced, session, strategy, false, now + 31_000))

        val splash = slot("splash", type = AdSlotType.SPLASH)
        assertFalse(AdSlotPicker.isEligible(splash, session, strategy, isNewUser = true))
        assertTrue(AdSlotPicker.isEligible(splash, session, strategy, isNewUser = false))
        // The last constructor argument, 3, comes back as 3000 ms.
        assertEquals(3000L, AdSlotPicker.getDelayMillis(AdSlot("tobid", "d", null, 0, 0, 0, 3)))
    }
}
