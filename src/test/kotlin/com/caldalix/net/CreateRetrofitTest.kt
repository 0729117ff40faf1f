/*
 * Checks that the Retrofit built by createRetrofit parses a JSON reply and runs its callback on
 * the main looper thread. A loopback HttpServer echoes the msg query parameter back inside a JSON
 * body. The test enqueues EchoService.echo("hello") and pumps Robolectric's main looper until a
 * reply arrives or 10 seconds pass. It then asserts the parsed msg and the callback thread, and
 * stops the server in finally.
 */
package com.caldalix.net

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class CreateRetrofitTest {
    /**
     * The msg assertion needs these property names to match the keys the handler writes.
     */
    class Reply(val success: Boolean, val msg: String)

    interface EchoService {
        /**
         * The relative path "echo", resolved against the base URL ".../api/", gives /api/echo, the
         * context the server registers. Retrofit requires the base URL to end in a slash.
         */
        @GET("echo")
        fun echo(@Query("msg") msg: String): Call<Reply>
    }

    @Test
    fun replyIsParsedAndArrivesOnTheMainLooper() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/echo") { exchange ->
            val body = "{\"success\":true,\"msg\":\"${exchange.requestURI.query.substringAfter("msg=")}\"}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val retrofit = createRetrofit("http://127.0.0.1:${server.address.port}/api/", 5, 5, 5, false)
            var got: Reply? = null
            var thread: Thread? = null
            retrofit.create(EchoService::class.java).echo("hello").enqueue(object : Callback<Reply> {
                override fun onResponse(call: Call<Reply>, response: Response<Reply>) {
                    got = response.body(); thread = Thread.currentThread()
                }
                override fun onFailure(call: Call<Reply>, t: Throwable) = throw t
            })
            val deadline = System.currentTimeMillis() + 10_000
            while (got == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals("hello", got?.msg)
            assertEquals(Looper.getMainLooper().thread, thread)
        } finally {
            server.stop(0)
        }
    }
}
