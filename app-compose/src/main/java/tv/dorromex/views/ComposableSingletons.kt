/*
 * Reusable composable lambdas for the video player screen, kept as static fields of a companion
 * object so callers can pass them as content slots. They read shared state from Application,
 * namely the fullscreen flag and the party's current video. They act on that state by handing URLs
 * to Application.extractors or by scrubbing through Application.party. The player controls stack
 * the volume view, the playlist and next buttons, and the scrub view. The slider track and thumb
 * restyle a Material3 slider, and the edit list lets the user switch between the video's edits.
 */
package tv.dorromex.views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.dorromex.Application
import tv.dorromex.R
import tv.dorromex.state.Haptics
import tv.dorromex.views.misc.AnimatedOpacity
import tv.dorromex.views.misc.Button
import tv.dorromex.views.misc.Spacer
import tv.dorromex.views.misc.VolumeView
import tv.dorromex.views.misc.panelLighter
import tv.dorromex.views.misc.white

@OptIn(ExperimentalMaterial3Api::class)
class ComposableSingletons {
  companion object {
    @JvmField
    val playerControls: @Composable AnimatedVisibilityScope.() -> Unit = {
      Row(modifier = Modifier,
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.Top) {
        Spacer()

        Column(modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
          Spacer()

          VolumeView(Modifier.fillMaxHeight(0.5f).width(65.dp))

          Spacer()
        }
      }
      Column(modifier = Modifier.padding(horizontal = if (Application.state.fullscreen) 10.dp else 0.dp).offset(y = if (Application.state.fullscreen) (-75).dp else 8.dp),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start) {
        // This column is padded 10dp sideways and lifted 75dp in fullscreen; otherwise it has no
        // padding and sits 8dp lower.
        Spacer()

        Row(modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top) {
          // Outside fullscreen the condition is false whatever the video holds, so the playlist
          // button only fades in when fullscreen and a playlist exists.
          AnimatedOpacity(if (Application.state.fullscreen) Application.party.video?.playlist != null else false) {
            Button(R.drawable.rectangle_stack_fill) {
              // The video may have changed since the button was drawn, so the playlist is read
              // again on tap and the tap does nothing if it is gone.
              val playlist = Application.party.video?.playlist ?: return@Button
              Application.extractors.extract(playlist)
            }
          }

          // Same rule as the playlist button, keyed on the video's next entry.
          AnimatedOpacity(if (Application.state.fullscreen) Application.party.video?.next != null else false) {
            Button(R.drawable.forward_frame_fill) {
              val next = Application.party.video?.next ?: return@Button
              Application.extractors.extract(next)
            }
          }

          Spacer()
        }
        Row(modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top) {
          PlayerScrubView()
        }
      }
    }

    // Slider track, filled in white up to the current value
    @JvmField
    val sliderTrack: @Composable (SliderState) -> Unit = { sliderState ->
      val fraction = remember {
        // Maps the value into the range as a 0–1 fraction, for example value 30 in 0..120 gives 30
        // / 120 = 0.25, so the white bar covers a quarter of the width.
        derivedStateOf {
          (sliderState.value - sliderState.valueRange.start.toFloat()) / (sliderState.valueRange.endInclusive.toFloat() - sliderState.valueRange.start.toFloat())
        }
      }
      Box(Modifier.fillMaxWidth()) {
        // The full-width panelLighter bar is drawn first, so the white fill in the next line
        // paints over it from the left edge.
        Box(Modifier.fillMaxWidth(1f).align(Alignment.CenterEnd).height(6.dp).background(color = panelLighter, shape = CircleShape))
        Box(Modifier.fillMaxWidth(fraction.value).align(Alignment.CenterStart).height(6.dp).background(color = white, shape = CircleShape))
      }
    }

    @JvmField
    val editList: @Composable ColumnScope.() -> Unit = {
      val edits = Application.party.video?.edits
      if (edits != null) {
        for (edit in edits) {
          // Keyed on the edit, so the click handler is rebuilt only when that edit changes.
          val on: (() -> Unit) = remember(edit) {
            {
              Application.extractors.extract(edit.url!!)
            }
          }
          Item(Modifier.clickable(onClick = on)) {
            Text(edit.name!!)

            Spacer()

            // The switch shows on for the edit whose URL matches the playing video. With no change
            // handler it only displays state, and taps go to the row's clickable.
            Switch(checked = edit.url == Application.party.video?.url, onCheckedChange = null)
          }

        }
      }
    }

    /**
     * Draws nothing, so the slider shows only the custom track.
     */
    @JvmField
    val sliderThumb: @Composable (SliderState) -> Unit = {}

    @JvmField
    val scrubBackwardButton: @Composable AnimatedVisibilityScope.() -> Unit = {
      Button(R.drawable.gobackward_15) {
        // Moves playback back by 15 to match the icon, then gives haptic feedback; the forward
        // button mirrors this with +15.
        Application.party.scrub(-15.0)
        Haptics.threshhold()
      }
    }

    @JvmField
    val scrubForwardButton: @Composable AnimatedVisibilityScope.() -> Unit = {
      Button(R.drawable.goforward_15) {
        Application.party.scrub(15.0)
        Haptics.threshhold()
      }
    }
  }
}
