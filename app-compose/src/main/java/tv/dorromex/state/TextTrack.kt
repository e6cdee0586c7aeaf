/*
 * Describes one text track: its display name, whether it is selected, and an optional Media3 track
 * group.
 */
package tv.dorromex.state

import androidx.media3.common.Tracks

data class TextTrack(val name: String, val isSelected: Boolean, val group: Tracks.Group?)
