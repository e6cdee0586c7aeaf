package tv.dorromex.state

import androidx.media3.common.Tracks

/**
 * An audio track the player settings list offers; selecting it prefers the group's language.
 */
data class AudioTrack(val name: String, val isSelected: Boolean, val group: Tracks.Group)
