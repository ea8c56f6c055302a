/*
 * Checks ApiResponse envelope parsing: code 0 unwraps data, including null data; a non-zero code
 * throws ApiException with that code and message even under HTTP 200; and a non-JSON body throws
 * at parse time with code -1 and the HTTP status.
 */
package app.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiResponseTest {
    @Test
    fun envelopeUnwrapsDataOrThrowsWithItsCode() {
        val ok = ApiResponse.parse("""{"code":0,"message":"ok","data":{"n":1}}""", 200)
        assertEquals("{\"n\":1}", ok.unwrap().toString())
        assertNull(ApiResponse.parse("""{"code":0,"data":null}""", 200).unwrap())

        val error = expectApiException { ApiResponse.parse("""{"code":20001,"message":"登录已失效"}""", 200).unwrap() }
        assertEquals(20001, error.code)
        assertEquals("登录已失效", error.message)

        val html = expectApiException { ApiResponse.parse("<html>502</html>", 502) }
        assertEquals(-1, html.code)
        assertEquals(502, html.httpStatus)
    }

    private fun expectApiException(block: () -> Unit): ApiException {
        try {
            block()
        } catch (e: ApiException) {
            return e
        }
        // Reached only if block threw nothing; fail throws, and the throw after it only satisfies
        // the return type.
        fail("expected ApiException")
        throw AssertionError()
    }
}
