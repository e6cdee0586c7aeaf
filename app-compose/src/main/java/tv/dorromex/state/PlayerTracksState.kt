/*
 * Mirrors ExoPlayer's current track groups into two Compose snapshot lists of labelled audio and
 * text entries, and turns a chosen entry back into new track selection parameters. The listener is
 * registered at construction and rebuilds both lists on every track or parameter change. Because
 * of that, each select call reaches reload indirectly through the player rather than by editing
 * the lists itself. The lists are cleared and refilled in place, and after each reload the text
 * list starts with an "Off" entry.
 */
package tv.dorromex.state

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import java.util.Locale

class PlayerTracksState (
    val exoplayer: ExoPlayer
) {

    val audio: SnapshotStateList<AudioTrack> = mutableStateListOf<AudioTrack>()
    val text: SnapshotStateList<TextTrack> = mutableStateListOf<TextTrack>()

    val listener = object: Player.Listener {

        override fun onTracksChanged(tracks: Tracks) {
            reload()
        }

        override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
            reload()
        }

    }

    init {
        exoplayer.addListener(listener)
    }

    fun reload() {

        audio.clear()
        text.clear()

        var subtitlesEnabled = false

        // Unsupported groups are skipped, and only the first format of each group supplies the
        // language and role flags.
        exoplayer.currentTracks.groups.forEach { track ->

            if (!track.isSupported) return@forEach

            // Language
            val language = track.getTrackFormat(0).language
            // Tags are split on "-": "en" gives Locale("en").displayName, "en-US" adds the
            // country, and "zh-Hant-TW" builds Locale("zh", "Hant") and appends "(TW)".
            var label = if(language == null || language == "und") "Original" else {
                val parts = language.split("-")
                val language = if(parts.size == 1) Locale(parts[0]).displayName else Locale(parts[0], parts[1]).displayName
                if (parts.size > 2) "$language(${parts[2]})" else language
            }

            // Additional info
            val roles = track.getTrackFormat(0).roleFlags
            if(track.type == C.TRACK_TYPE_AUDIO) {
                if (roles and C.ROLE_FLAG_DESCRIBES_VIDEO != 0) label += " - Audio Description"
                audio.add(AudioTrack(label, track.isSelected, track))
            } else if(track.type == C.TRACK_TYPE_TEXT) {
                if(roles and C.ROLE_FLAG_CAPTION != 0) label += " - CC"
                // Any selected text group means "Off" must not appear selected.
                if(track.isSelected) subtitlesEnabled = true
                text.add(TextTrack(label, track.isSelected, track))
            }

        }

        // Entry for disabling subtitles, selected when no text track is
        text.add(0, TextTrack("Off", !subtitlesEnabled, null))

    }

    /**
     * Selects by preference, not by override: the player picks the best group matching this
     * language and these role flags, which may differ from this exact group when several match.
     */
    fun select(track: AudioTrack) {
        val language = track.group.getTrackFormat(0).language
        val roleFlags = track.group.getTrackFormat(0).roleFlags
        exoplayer.trackSelectionParameters = exoplayer.trackSelectionParameters.buildUpon()
            .setPreferredAudioLanguage(language)
            .setPreferredAudioRoleFlags(roleFlags)
            .build()
    }

    fun select(track: TextTrack) {
        if(track.group == null) {
            // The "Off" entry has no group, so it disables the text type and clears the text
            // preferences. clearOverrides drops the overrides for every track type, not only text.
            exoplayer.trackSelectionParameters = exoplayer.trackSelectionParameters.buildUpon()
                .clearOverrides()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                .setPreferredTextLanguage(null)
                .setPreferredTextRoleFlags(0)
                .build()
        } else {
            val language = track.group.getTrackFormat(0).language
            val roleFlags = track.group.getTrackFormat(0).roleFlags
            exoplayer.trackSelectionParameters = exoplayer.trackSelectionParameters.buildUpon()
                .clearOverrides()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setPreferredTextLanguage(language)
                .setPreferredTextRoleFlags(roleFlags)
                .build()
        }
    }

}
