package app.mcut.start

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.mcut.MainActivity
import app.mcut.account.Account
import app.mcut.server.StandInServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts mcut under Robolectric, its host here, the way a launcher
 * does, with the native-core stand-in, the server stand-in on 127.0.0.1 and the developer server
 * setting pointed at it. It prints the text on the screen and writes a screenshot. System
 * properties pick the launch: mcut.action (an app.mcut.action.* action), mcut.shortcut (the
 * mcutShortcut extra), mcut.newProjectWith (a video's URI), mcut.cpu (the mcutCPU extra),
 * mcut.data (the server's data folder) and mcut.screenshot (where the PNG goes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val data = File(System.getProperty("mcut.data") ?: "target/start-data").apply { mkdirs() }
        StandInServer(data).use { server ->
            val context = ApplicationProvider.getApplicationContext<Context>()
            Account.init(context)
            Account.changeServer(server.url)
            val intent = Intent(context, MainActivity::class.java).apply {
                action = System.getProperty("mcut.action") ?: Intent.ACTION_MAIN
                System.getProperty("mcut.shortcut")?.let { putExtra("mcutShortcut", it) }
                System.getProperty("mcut.newProjectWith")?.let { putExtra(MainActivity.EXTRA_NEW_PROJECT_WITH, it) }
                if (System.getProperty("mcut.cpu") != null) putExtra("mcutCPU", true)
            }
            ActivityScenario.launch<MainActivity>(intent).use { scenario ->
                compose.waitForIdle()
                println(texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
                val png = File(System.getProperty("mcut.screenshot") ?: "target/start.png")
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("screenshot: ${png.absolutePath}")
            }
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
