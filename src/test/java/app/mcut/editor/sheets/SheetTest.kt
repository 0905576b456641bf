package app.mcut.editor.sheets

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.rules.RuleChain
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A compose rule on a plain activity and a stored project opened in the editor, on a phone-sized screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
abstract class SheetTest {
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(ComponentActivityListed()).around(compose)

    val host by lazy { SheetHost(compose) }
}
