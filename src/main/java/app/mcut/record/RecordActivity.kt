package app.mcut.record

import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.mcut.McutTheme

/**
 * Shows the record sheet as the whole activity, opened through the Tile's door
 * and pre-set to Screen mode.
 */
class RecordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is set before super.onCreate and setContent, so the transparent bars and
        // their light icons apply from the first frame.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        super.onCreate(savedInstanceState)
        // Tile is not a picker door, so the mode is pinned to Screen here.
        setContent {
            McutTheme {
                // The sheet takes the whole screen.
                Box(
                    Modifier.fillMaxSize().semantics { testTagsAsResourceId = true },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Closing the sheet finishes the activity.
                    RecordSheet(
                        door = RecordDoor.Tile,
                        initialMode = RecordMode.Screen,
                        onClose = ::finish,
                    )
                }
            }
        }
    }

    // Tells Recording whether the app is in the foreground.
    override fun onStart() {
        super.onStart()
        // Visible runs from onStart to onStop, so Recording sees false whenever this activity is
        // fully hidden.
        Recording.appVisible = true
    }

    override fun onStop() {
        super.onStop()
        Recording.appVisible = false
    }
}
