/*
 * Runs the account repository and ApiClient against a local stub server. The tests check that
 * guest login stores the token used by later calls, that an expired token is replaced while the
 * same guest is kept, that error envelopes reach callers with code and message, and that shop
 * categories parse. setUp wires the parts as the app does, with ensureSession as the error handler
 * that restores a session.
 */
package app.api

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.api2.AccountRepository
import app.api2.ShopRepository
import app.core.Result
import app.model.FeatureType
import device.DeviceSigner
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import session.AdSession
import session.AppContext
import stubserver.StubServer
import testing.startServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiClientTest {
    private lateinit var server: StubServer
    private lateinit var storage: AdSession
    private lateinit var api: ApiClient
    private lateinit var flags: AppContext
    private lateinit var account: AccountRepository

    @Before
    fun setUp() {
        server = startServer()
        // 与 AppContainer 相同的组装方式
        val app = ApplicationProvider.getApplicationContext<Application>()
        storage = AdSession(app)
        api = ApiClient(storage)
        flags = AppContext(storage)
        account = AccountRepository(api, storage, flags, DeviceSigner(app))
        // Set after AccountRepository exists because the handler is its method; a client without
        // it returns 20001 as is, as the envelope test shows.
        api.setErrorHandler(account::ensureSession)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun guestLoginStoresTokenUsedByAuthedCalls() = runBlocking {
        val session = (account.guestLogin() as Result.Ok).value
        assertEquals(session.accessToken, storage.accessToken)
        assertEquals(session.user.id, storage.userId)

        val me = (account.loadProfile() as Result.Ok).value
        assertEquals(session.user.id, me.id)
        // Checks that the profile's entitlements reached flags through the shared storage.
        assertTrue(flags.isEnabled(FeatureType.Task))
    }

    @Test
    fun expiredTokenIsRecoveredOnceAndTheCallRetried() = runBlocking {
        account.guestLogin()
        val expired = storage.accessToken!!
        val userId = storage.userId
        // The stub now rejects this token, so the next authed call has to take the recovery path.
        server.expireToken(expired)

        val me = (account.loadProfile() as Result.Ok).value
        // A new stored token shows that recovery ran instead of the old token being reused.
        assertNotEquals(expired, storage.accessToken)
        // 同一设备恢复为同一游客
        assertEquals(userId, me.id)
    }

    @Test
    fun envelopeErrorsReachCallersWithCodeAndMessage() = runBlocking {
        // 业务错误（HTTP 200）
        val badCode = account.login("13800000000", smsCode = "000000") as Result.Err
        // The fixed wrong code is rejected with a non-zero business code, and the error's message
        // equals ErrorMessages' text for it.
        assertTrue(badCode.error.code != 0)
        assertEquals(badCode.error.message, ErrorMessages.toMessage(badCode.error))

        // 4xx 也按信封解析
        val notFound = callSafely { api.get("/app/no-such-path") } as Result.Err
        assertEquals(30000, notFound.error.code)

        // 未登录访问需登录的接口，无恢复手段时原样返回
        val noHandler = ApiClient(storage)
        storage.clear()
        val unauthorized = callSafely { noHandler.getJson("/app/me") } as Result.Err
        assertEquals(20001, unauthorized.error.code)

        // Points baseUrl at a port where the connection fails, so login fails before any response
        // and is reported as code -1.
        System.setProperty("app.baseUrl", "http://127.0.0.1:1")
        val offline = account.guestLogin() as Result.Err
        assertEquals(-1, offline.error.code)
        assertEquals("网络连接失败，请检查网络后重试", ErrorMessages.toMessage(offline.error))
    }

    @Test
    fun shopCategoriesAreReadFromTheBareArray() = runBlocking {
        account.guestLogin()
        // Checks that a non-empty list parses from the stub's category response.
        val categories = (ShopRepository(api).fetchCategories() as Result.Ok).value
        assertTrue(categories.isNotEmpty())
    }
}
