/*
 * Covers invites, the new-user reward, teams and QR joining through real navigation routes, the
 * app container and the test backend. The inner Other class plays extra users on other devices. It
 * logs in as a guest by device id and calls the HTTP API directly with its own bearer token. This
 * lets a second party bind a code, join a team or sign in while the screen belongs to the primary
 * user. The helpers wait for a text before clicking it, then wait for idle, and they replace the
 * single text field's content.
 */
package app.nav

import android.Manifest
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.composable
import androidx.test.core.app.ApplicationProvider
import app.ui.components.NavTab
import com.ad.app.AdApp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.RouteHost
import testing.ok
import java.io.File

/** 邀请、新人奖励、团队与扫码：经 app/nav 的接线、真实 AppContainer 与后端替身。 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class InviteTeamRoutesTest : RouteHost() {
    /** 另一台设备上的用户，直接调接口（不经界面）。 */
    private inner class Other(device: String) {
        /**
         * Each Other has its own client and token, independent of the app's own session.
         */
        private val http = OkHttpClient()
        /**
         * Set at construction. call never reads token for the guest path, so this first request
         * runs before token has a value.
         */
        private val token = call("POST", "/app/auth/guest", JSONObject().put("device_id", device)).getString("access_token")
        /**
         * Fetched from the server on every read.
         */
        val nickname: String get() = call("GET", "/app/me").getString("nickname")

        /**
         * A POST defaults to an empty JSON object, because OkHttp rejects a POST without a body; a
         * GET sends none.
         */
        fun call(method: String, path: String, body: JSONObject? = if (method == "POST") JSONObject() else null): JSONObject {
            val req = Request.Builder().url(server.baseUrl + path)
                .method(method, body?.toString()?.toRequestBody("application/json".toMediaType()))
            if (path != "/app/auth/guest") req.header("Authorization", "Bearer $token")
            val env = JSONObject(http.newCall(req.build()).execute().body!!.string())
            // Every response is an envelope. A non-zero code fails with the whole envelope as the
            // message, and a missing data object becomes an empty one.
            check(env.getInt("code") == 0) { env.toString() }
            return env.optJSONObject("data") ?: JSONObject()
        }

        /** 绑定手机号后申请邀请码。 */
        fun inviteCode(phone: String): String {
            call("POST", "/app/auth/sms/send", JSONObject().put("phone", phone).put("scene", "BIND_PHONE"))
            // The SMS code is read back from the test server's record of the last code sent to
            // that phone.
            call("POST", "/app/auth/bind-phone", JSONObject().put("phone", phone).put("sms_code", server.lastSmsCode(phone)))
            return call("POST", "/app/invite/apply").getString("code")
        }

        fun createTeam(name: String): String = call("POST", "/app/team/create", JSONObject().put("name", name))
            .getJSONObject("team").getString("team_no")

        fun join(teamNo: String) = call("POST", "/app/team/join", JSONObject().put("team_no", teamNo))
    }

    private fun open(route: String) = host(route) {
        // start and bindPhone are text labels, so tests can check where navigation lands.
        for (r in listOf("start", "bindPhone")) composable(r) { Text(r) }
        composable("invite") { InviteNavGraphContent(nav, container).drawInviteScreen(this, it) }
        composable("inviteDetail") { with(InviteScreenEntry(nav, container)) { Content(it) } }
        composable("newUserReward") { with(ClaimScreenEntry(nav, container)) { Content(it) } }
        composable("team") { MainScreenComposable(nav, container).renderContent(this, it) }
        composable("scan") { JoinScreenContent(nav, container).Content(this, it) }
        composable("home") { mutableStateOf(false).let { f -> HomeScreenContent(nav, container, setOf(NavTab.Home), f, f).Content(this, it) } }
    }

    /**
     * onNode expects exactly one match, so a clickable text that appears twice fails the test.
     */
    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())

    /**
     * Waits for the text, clicks the matching button, then waits for idle, so the next step sees
     * the result.
     */
    private fun tap(text: String) {
        waitForText(text)
        button(text).performClick()
        compose.waitForIdle()
    }

    /**
     * Replaces rather than appends, so retyping after an error starts from an empty field.
     */
    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun boundUserGetsCodeAndSeesInvitee() {
        bindPhone("13800001111")
        open("invite")
        tap("申请我的邀请码")
        waitForText("复制邀请码")
        // The code is read from the API, so the screen can be checked for that exact value.
        val code = ok { container.inviteApi.fetchMyInvite() }.code!!
        waitForText(code)

        val friend = Other("friend")
        // The friend binds the code from another device and becomes this user's invitee.
        friend.call("POST", "/app/invite/bind", JSONObject().put("code", code))
        tap("邀请进度")
        // 受邀好友的昵称由服务端打码，这里认它的分档进度
        waitForText("第 1 档 · 好友累计入账 300 金豆 · 0/300")
        assertEquals("inviteDetail", nav.currentDestination?.route)
    }

    @Test
    fun guestApplyAsksToBindPhoneFirstThenGetsCodeOnReturn() {
        open("invite")
        tap("申请我的邀请码")
        tap("去绑定")
        assertEquals("bindPhone", nav.currentDestination?.route)
        // No code was issued while the user was still a guest.
        assertNull(ok { container.inviteApi.fetchMyInvite() }.code)
        bindPhone("13800005555")
        // Popping back from the bind screen returns to the invite route, where applying now
        // succeeds.
        compose.runOnUiThread { nav.popBackStack() }
        tap("申请我的邀请码")
        waitForText("复制邀请码")
    }

    @Test
    fun newUserClaimsRewardWithInviterCode() {
        // The inviter binds a phone before applying, as a guest gets no code.
        val code = Other("inviter").inviteCode("13900002222")
        val before = balance()
        open("newUserReward")
        waitForText("新人奖励 200 金豆")

        // A three-digit entry is rejected with the six-digit prompt right after the first tap,
        // before any confirmation dialog.
        type("123")
        tap("领取奖励")
        expectMessage("请输入 6 位邀请码")
        // A well-formed code passes the local check and the confirmation, then fails with the
        // unknown-code message.
        type("000000")
        tap("领取奖励")
        tap("确认领取")
        expectMessage("邀请码不存在")

        type(code)
        tap("领取奖励")
        tap("确认领取")
        waitForText("+200 金豆")
        assertEquals(before + 200, balance())
        tap("好的")
        // Dismissing the success dialog leaves the reward screen and lands on the start label.
        assertEquals("start", nav.currentDestination?.route)
    }

    @Test
    fun leaderCreatesTeamExtractsFundAndDissolves() {
        open("team")
        tap("创建团队")
        type("星火小队")
        tap("创建")
        waitForText("团队编号")
        val teamNo = ok { container.teamApi.getMyTeam() }.team!!.teamNo
        expectMessage("团队已创建，编号 $teamNo")

        // 再有两人加入即成团；成员签到的收入按比例进入团队资金
        val member = Other("m1").apply { join(teamNo) }
        // A second member joins the team.
        Other("m2").join(teamNo)
        member.call("POST", "/app/sign-in")
        // The fund is read after the member signs in, so it includes that member's share.
        val fund = ok { container.teamApi.getMyTeam() }.balance!!
        // Popping and re-entering the team route makes the screen load again with the new members
        // and fund.
        compose.runOnUiThread { nav.popBackStack() }
        go("team")
        waitForText(member.nickname)
        val before = balance()

        tap("提取资金")
        tap("全部")
        tap("确认提取")
        // Extracting the whole fund adds exactly that amount to the leader's available balance.
        expectMessage("已提取 $fund 金豆到可用金豆")
        assertEquals(before + fund, balance())

        tap("解散团队")
        tap("确认解散")
        expectMessage("团队已解散")
        waitForText("还没有加入团队")
    }

    @Test
    fun memberPeeksJoinsByNumberAndLeaves() {
        val teamNo = Other("leader").createTeam("甲队")
        open("team")
        tap("输入编号加入")
        // A number that matches no team shows the not-found text and leaves the join button
        // disabled.
        type("00000000")
        tap("查询")
        waitForText("没找到这个团队，检查一下编号")
        button("加入").assertIsNotEnabled()

        type(teamNo)
        tap("查询")
        // Looking up a real number shows its member count before joining.
        waitForText("已有 1 人加入")
        tap("加入")
        expectMessage("已加入「甲队」")
        waitForText(teamNo)

        tap("退出团队")
        tap("确认退出")
        expectMessage("已退出团队")
        waitForText("还没有加入团队")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scannedQrImageJoinsTeam() {
        // Runs in native graphics mode, so the real bitmap and PNG code is used. Camera permission
        // is granted through the application shadow before the scan route opens.
        val teamNo = Other("leader").createTeam("乙队")
        val app = ApplicationProvider.getApplicationContext<AdApp>()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Encodes the team number as a 240 by 240 QR matrix and paints it pixel by pixel;
        // -0x1000000 is opaque black and -1 is opaque white in ARGB.
        val matrix = QRCodeWriter().encode(teamNo, BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) -0x1000000 else -1)
        val file = File(app.cacheDir, "team-qr.png")
        // Writes the image as a PNG into the cache dir and hands its file URI to the picker.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        picked = Uri.fromFile(file)

        open("home")
        compose.onNodeWithContentDescription("扫码加入团队").performClick()
        waitFor { route == "scan" }
        tap("从相册选择二维码")
        waitForText("乙队")
        tap("加入团队")
        expectMessage("已加入「乙队」")
        // Allows up to 5 seconds for the move to the team route after joining; the API then
        // confirms membership.
        compose.waitUntil(5_000) { nav.currentDestination?.route == "team" }
        assertEquals(teamNo, ok { container.teamApi.getMyTeam() }.team!!.teamNo)
    }
}
