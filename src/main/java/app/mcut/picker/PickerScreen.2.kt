/*
 * Holds the picker screen's state accessors, its selection and hand-off handling, and its top bar.
 * Small functions read or write single Compose state holders for the rest of the screen. The
 * selected URIs go straight to a result callback when one is given; otherwise they go through a
 * GiveToAi hand-off that is kept in state. The hand-off state ties the flow together:
 * giveSelection stores it, cancelHandOffOrClose checks it to choose between cancelling and
 * closing, and onHandOffFinished clears it. The top bar puts a close button beside the tab row.
 */
package app.mcut.picker

import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import app.mcut.R
import app.mcut.ai.GiveToAi
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.IconButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each accessor only unwraps or assigns one state holder, so reads and writes of screen state go
 * through named functions.
 */
private fun readAccess(
    access:MutableState<Gallery.Access?>,
):Gallery.Access?=access.value

private fun readHasAudio(
    hasAudio:MutableState<Boolean>,
):Boolean=hasAudio.value

private fun setHasAudio(
    hasAudio:MutableState<Boolean>,
    value:Boolean,
){hasAudio.value=value}

private fun readGrid(
    grid:MutableState<List<GalleryItem>>,
):List<GalleryItem> =grid.value

private fun readGridVersion(
    gridVersion:MutableIntState,
):Int=gridVersion.intValue

private fun readTab(
    tab:MutableState<Tab>,
):Tab=tab.value

private fun readLimitHit(
    limitHit:MutableState<Boolean>,
):Boolean =limitHit.value

private fun setLimitHit(
    limitHit:MutableState<Boolean>,
    value:Boolean,
){limitHit.value=value}

private fun readAiAvailable(
    aiAvailable:MutableState<Boolean>,
):Boolean =aiAvailable.value

private fun setAiAvailable(
    aiAvailable:MutableState<Boolean>,
    value:Boolean,
){aiAvailable.value=value}

private fun readGiveToAi(
    ai:MutableState<GiveToAi?>,
):GiveToAi?=ai.value

private fun readFailed(
    failed:MutableState<Boolean>,
):Boolean=failed.value

private fun setFailed(
    failed:MutableState<Boolean>,
    value:Boolean,
){failed.value=value}

private fun readFileSizeBytes(
    fileSizeBytes:MutableState<Long>,
):Long =fileSizeBytes.value

private fun cancelHandOffOrClose(
    onCancel:()->Unit,
    ai:MutableState<GiveToAi?>,
){val current=readGiveToAi(ai)
    // Close acts in two steps while a hand-off is running: the first press cancels the hand-off,
    // and only a press with no pending hand-off (null, done or cancelled) calls onCancel.
    if(current!=null&&!current.done&&!current.cancelled){current.cancel() }else{onCancel() } }

/**
 * The picked list is copied first, so later edits to the selection do not change what is sent; the
 * result callback, when present, takes priority over starting a hand-off.
 */
private fun giveSelection(
    picked:SnapshotStateList<String>,
    onResult:((List<String>)->Unit)?,
    context:Context,
    scope:CoroutineScope,
    ai:MutableState<GiveToAi?>,
){val uris=picked.toList();if(onResult!=null){onResult(uris)}else{val giveToAi=GiveToAi(context);setGiveToAi(ai,giveToAi);scope.launch{giveFromAi(giveToAi,uris) } } }

/**
 * Both flags are written before the coroutine starts, so the screen already shows them when
 * sendSelection begins; the URIs are copied at that same moment.
 */
private fun launchSendSelection(
    picked:SnapshotStateList<String>,
    scope:CoroutineScope,
    limitHit:MutableState<Boolean>,
    aiAvailable:MutableState<Boolean>,
    onResult:((List<String>)->Unit)?,
    context:Context,
){limitHit.value=true;aiAvailable.value=false;val uris=picked.toList();scope.launch{sendSelection(onResult,picked,uris,context,limitHit,aiAvailable) } }

/**
 * The stored hand-off is cleared either way, but the screen closes only when it was not cancelled
 * and produced at least one name.
 */
private fun onHandOffFinished(
    giveToAi:GiveToAi,
    onCancel:()->Unit,
    ai:MutableState<GiveToAi?>,
){setGiveToAi(ai,null);if(!giveToAi.cancelled&&giveToAi.names.isNotEmpty()){onCancel() } }

@Composable
private fun TopBar(
    tab:Tab,
    onTab:(Tab)->Unit,
    onClose:()->Unit,
){Layout(
    content={IconButton(
        icon=McutIcons.close,
        contentDescription=stringResource(R.string.editor_close),
        onClick=onClose,
        modifier=Modifier.testTag("picker.close"),
    );Tabs(tab=tab,onTab=onTab) },
    modifier=Modifier
        .fillMaxWidth()
        .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top+WindowInsetsSides.Horizontal))
        .padding(horizontal=Tokens.Spacing.sm,vertical=Tokens.Spacing.xs),
    // close button at the start, tabs in the remaining width, both vertically centred
    measurePolicy={measurables,constraints->
        val close=measurables[0].measure(constraints.copy(minWidth=0,minHeight=0))
        val tabs=measurables[1].measure(constraints.copy(minWidth=0,minHeight=0,maxWidth=(constraints.maxWidth-close.width).coerceAtLeast(0)))
        val height=maxOf(close.height,tabs.height)
        layout(constraints.maxWidth,height){
            // Centred vertically against the taller child: with a row height of 48 and a 40-high
            // button, the button sits at y=4.
            close.placeRelative(0,(height-close.height)/2)
            // The tabs start right after the button and were measured with the leftover width,
            // e.g. 360 - 48 = 312, floored at zero on narrow screens.
            tabs.placeRelative(close.width,(height-tabs.height)/2) } },
) }

@Composable
private fun Tabs(
    tab:Tab,
    onTab:(Tab)->Unit,){
// The labels follow Tab.entries order, so label i belongs to entry i.
val labels=Tab.entries.map { stringResource(id=it.title) }
    val textMeasurer =
    rememberTextMeasurer()
    val density = LocalDensity.current
    // The box scope is passed on so scaledTabs can read the available width and use the measurer
    // and density to size the labels.
    BoxWithConstraints{ scaledTabs(labels = labels, density = density, textMeasurer = textMeasurer, tab = tab, onTab = onTab, boxScope = this) } }
