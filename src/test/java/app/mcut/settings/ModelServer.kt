package app.mcut.settings

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** Test stand-in for the model host: serves every catalogue file's bytes on 127.0.0.1, with
 *  Range support, and points the native core's catalogue (MCUT_MODEL_BASE_URL) at itself. */
object ModelServer {
    private interface LibC : Library { fun setenv(name: String, value: String, overwrite: Int): Int }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base = "http://127.0.0.1:${server.address.port}/models"

    /** Answers other than the file, by path below /models ("<model>/<file>"). */
    val status: MutableMap<String, Int> = Collections.synchronizedMap(mutableMapOf())
    /** Paths whose body stops half way until the latch opens. */
    val held: MutableMap<String, CountDownLatch> = Collections.synchronizedMap(mutableMapOf())
    /** Each request as "<path> <Range header>". */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    init {
        Native.load("c", LibC::class.java).setenv("MCUT_MODEL_BASE_URL", base, 1)
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/models/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/models/")
            val range = exchange.requestHeaders.getFirst("Range")
            requests += "$path $range"
            val body = bytes(path)
            val code = status[path]
            if (code != null || body == null) {
                exchange.sendResponseHeaders(code ?: 404, -1)
                exchange.close()
                return@createContext
            }
            val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            if (range != null) {
                exchange.responseHeaders.add("Content-Range", "bytes $from-${body.size - 1}/${body.size}")
                exchange.sendResponseHeaders(206, (body.size - from).toLong())
            } else exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { out ->
                val half = from + (body.size - from) / 2
                held[path]?.let { latch ->
                    out.write(body, from, half - from)
                    out.flush()
                    latch.await()
                    out.write(body, half, body.size - half)
                } ?: out.write(body, from, body.size - from)
            }
        }
        server.start()
        val url = CaptionsEngine.models.first().files.first().url
        assertTrue("the catalogue was read before the model server started: $url", url.startsWith(base))
    }

    /** The bytes of a catalogue file: a fixed pattern of the catalogue's size. */
    fun bytes(path: String): ByteArray? {
        val (model, name) = path.split('/', limit = 2).takeIf { it.size == 2 } ?: return null
        val file = CaptionsEngine.models.firstOrNull { it.id == model }?.files?.firstOrNull { it.name == name }
            ?: return null
        return ByteArray(file.sizeBytes.toInt()) { (it * 31 + name.length).toByte() }
    }

    /** Fresh per test: no overrides, and a WorkManager on this test's application. */
    fun reset(context: Context) {
        status.clear(); held.values.forEach { it.countDown() }; held.clear(); requests.clear()
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().build()))
    }
}

/** The device's network as the tests need it: Wi-Fi (unmetered) or mobile data (metered). */
fun network(context: Context, wifi: Boolean) {
    val manager = context.getSystemService(ConnectivityManager::class.java)!!
    val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        if (wifi) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
    shadowOf(manager).setActiveNetworkInfo(info)
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addTransportType(if (wifi) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    if (wifi) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
}

/** Shows [content] in an AppCompat activity (AppCompat keeps the app language). */
fun show(content: @Composable () -> Unit): AppCompatActivity =
    Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply { setContent { content() } }
