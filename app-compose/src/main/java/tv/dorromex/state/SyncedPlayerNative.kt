/*
 * Keeps a local ExoPlayer in step with a shared sync state that comes through a V8 object.
 * updated_player loads media through play(), which builds an HLS, DASH or progressive source and
 * then calls resync(). updated_sync stores the new sync and also calls resync(). A loop calls
 * resync() every 500 ms, and resync() pauses, seeks or changes the playback rate toward the
 * position worked out from Kronos.now and the sync start time. A second loop reports the playback
 * position every 5 seconds, and both player errors and load failures go to
 * Application.extractors.playback_error.
 */
package tv.dorromex.state

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Timeline
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okio.internal.commonToUtf8String
import tv.dorromex.Application
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.util.Error

class SyncedPlayerNative(value: V8ValueObject) : SyncedPlayer(value), SyncedPlayer.Native {
    private var sync: Sync? = null
    var player: Player? by mutableStateOf(null)
    /**
     * Counts the resync passes that run while a player is set; passes with no player return before
     * the increment.
     */
    var count = 0
    private val scope = MainScope()
    /**
     * The runtime this instance was created on; the drift loop compares it with
     * CoreRuntime.runtime to see whether the runtime has been replaced.
     */
    private val context = value.v8Runtime

    var rate = 1f
        set(value) {
            // The rate is clamped to at least 0.001 because a speed of zero can't be used, so
            // resync's "rate = 0f" becomes an almost-stopped 0.001x.
            field = max(1e-3f, value)

            // The parameters are only reassigned when the speed changes, so the many repeated
            // assignments from resync cost nothing.
            if (exoplayer.playbackParameters.speed == field) {
                return
            }

            exoplayer.playbackParameters = PlaybackParameters(field)
        }

    var tracks: PlayerTracksState
    var exoplayer: ExoPlayer

    var zoom by mutableStateOf(false)

    init {
        exoplayer = ExoPlayer.Builder(Application.context).build().apply {
            playWhenReady = true

            addListener(object : androidx.media3.common.Player.Listener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    println("State $playbackState")

                    if (playbackState == androidx.media3.common.Player.STATE_ENDED) {
                        Application.party.stop()
                    }
                }

                override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                    // Duration is stored in seconds; while the timeline has no known length
                    // (TIME_UNSET) it becomes 0.
                    this@SyncedPlayerNative.duration =
                        this@apply.duration.let { if (it == C.TIME_UNSET) 0.0 else it.toDouble() / 1000 }
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    println("Playback State: $playbackState")
                }

                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    if (videoSize.height > 0) {
                        // The ratio is clamped to 4:3 to 2.4:1; for example 720x1280 gives 0.5625,
                        // which is raised to 1.333.
                        aspect = max(4 / 3.0, min(2.4, videoSize.width / videoSize.height.toDouble()))
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    // The message of the underlying cause is used when there is one; otherwise the
                    // message of the PlaybackException itself.
                    var err = error.cause?.localizedMessage?.let {
                        Error(it, error.errorCode)
                    } ?: Error(error.localizedMessage!!, error.errorCode)

                    val cause = generateSequence<Throwable>(error) { it.cause }.firstOrNull {
                        it is HttpDataSource.InvalidResponseCodeException
                    } as? HttpDataSource.InvalidResponseCodeException

                    // For an HTTP 502 anywhere in the cause chain, the response body text replaces
                    // the message and 502 becomes the code.
                    if (cause != null && cause.responseCode == 502) {
                        val string = cause.responseBody.commonToUtf8String()

                        err = Error(string, cause.responseCode)
                    }

                    scope.launch {
                        Application.extractors.playback_error(err.toString(), err.code?.toDouble())
                    }
                }
            })
        }

        tracks = PlayerTracksState(exoplayer)

        // With save_data on, video is capped at 1,333,000 bps; turning it off removes the cap by
        // using Int.MAX_VALUE.
        scope.sink({ Application.settings.save_data }) {
            exoplayer.trackSelectionParameters = exoplayer.trackSelectionParameters
                .buildUpon()
                .setMaxVideoBitrate(
                    if (it) 1_333_000 else Int.MAX_VALUE
                )
                .build()
        }

        // Reports position and duration in seconds every 5 seconds while a player is set and
        // playing; failures are only logged, so the loop keeps running.
        scope.launch {
            delay(5.seconds)

            while (true) {
                if (player != null) {
                    if (exoplayer.isPlaying) {
                        try {
                            Application.extractors.playback(
                                exoplayer.currentPosition / 1000.0,
                                exoplayer.duration.let { if (it == C.TIME_UNSET) 0.0 else it / 1000.0 }
                            )
                        } catch (e: Exception) {
                            println("extractors.playback: $e")
                        }
                    }
                }

                delay(5.seconds)
            }
        }

        scope.launch {
            while (true) {
                // Drift is checked twice a second. The player of a runtime that initialize() has
                // since replaced lets go of its decoders and stops its loops instead.
                delay(500)

                if (context !== CoreRuntime.runtime) { exoplayer.release(); scope.cancel() }
                else resync()
            }
        }
    }

    /**
     * The update runs on a new MainScope, not on scope, so it isn't cancelled when the drift loop
     * cancels scope.
     */
    override fun updated_sync(value: Sync?) {
        sync = value

        MainScope().launch {
            resync()
        }
    }

    /**
     * Each new player value reloads the media, and a null value stops playback.
     */
    override fun updated_player(value: Player?) {
        player = value

        MainScope().launch {
            play()
        }
    }

    /**
     * The shared position as a fraction of duration: the paused position if there is one, else the
     * seconds since started, and 0 when started is null.
     */
    val offset: Double get() {
        return ((sync?.paused ?: (Kronos.now - (sync?.started ?: Kronos.now))) / duration)
    }

    val at: Double get() {
        return sync?.paused ?: (Kronos.now - (sync?.started ?: Kronos.now))
    }

    // Keeps local playback aligned with the shared position, seeking on large drift
    // and adjusting the playback rate on small drift.
    fun resync() {
        if (player == null) {
            return
        }

        // A snapshot is taken so the checks below all see one sync value.
        val currentSync = sync
        count++

        if (currentSync == null) {
            exoplayer.pause()

            return
        }

        if (currentSync.paused != null) {
            exoplayer.pause()

            return
        }

        // Live streams only need to be kept playing; no drift correction is done for them.
        if (exoplayer.isCurrentMediaItemLive) {
            if (!exoplayer.isPlaying) {
                exoplayer.play()
            }
        } else {
            // The expected position in seconds; positive diff means local playback is behind.
            val duration = Kronos.now - (currentSync.started ?: Kronos.now)

            val diff = duration - exoplayer.currentPosition / 1000.0

            println("duration ${exoplayer.duration}")

            // exoplayer.duration / 1000 is integer division, so 90,500 ms becomes 90 and an
            // expected 90.2 s already ends the party.
            if (exoplayer.duration != C.TIME_UNSET && duration > exoplayer.duration / 1000) {
                Application.party.stop()
                exoplayer.pause()

                return
            }

            if (!exoplayer.isPlaying) {
                exoplayer.play()
            }

            // Drift over 5 s: slow nearly to a stop and seek to the expected position. Once the
            // seek lands, a later pass with |diff| under 0.5 restores 1x.
            if (abs(diff) > 5) {
                println("Seeking")

                rate = 0f

                exoplayer.seekTo((duration * 1000).toLong())

                return
            } else if (diff < -1) {
                rate = 0f
            }

            // Between 1 and 5 s behind, the player runs at 2x; for example, a diff of 3 gives rate
            // 2.
            if (diff > 1) {
                rate = 2f
            }

            // Between 0.5 and 1 s the current rate is kept, so the rate doesn't flip back and
            // forth near the limits.
            if (abs(diff) < 0.5) {
                rate = 1f
            }
        }
    }

    fun play() {
        val player = player

        if (player == null) {
            exoplayer.stop()

            return
        }

        try {
            // The player's headers become default request properties on every HTTP request this
            // factory makes, including segment requests.
            val dataSourceFactory = DefaultHttpDataSource.Factory()

            if (player.headers != null) {
                dataSourceFactory.setDefaultRequestProperties(player.headers)
            }

            // HLS and DASH items carry a Widevine DRM configuration whose license URI is
            // widevine_license_url.
            if (player.type == "hls") {
                val mediaItem = MediaItem.Builder()
                    .setUri(player.url!!)
                    .setMimeType("application/vnd.apple.mpegurl")
                    .setDrmConfiguration(
                        MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                            .setLicenseUri(player.widevine_license_url)
                            .build()
                    )
                    .build()

                val mediaSource =
                    HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)

                // Set the media source as the player's source
                exoplayer.setMediaSource(mediaSource)
            } else if (player.type == "dash") {
                val mediaItem = MediaItem.Builder()
                    .setUri(player.url!!)
                    .setMimeType(MimeTypes.APPLICATION_MPD)
                    .setDrmConfiguration(
                        MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                            .setLicenseUri(player.widevine_license_url)
                            .build()
                    )
                    .build()

                val mediaSource =
                    DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)

                // Set the media source as the player's source
                exoplayer.setMediaSource(mediaSource)
            } else if (player.type == "mp4") {
                // Each subtitle becomes a WebVTT sidecar track; a null list gives no subtitles.
                val subtitles = (player.subtitles ?: arrayOf())
                    .map {
                        MediaItem.Subtitle(
                            Uri.parse(it.url),
                            MimeTypes.TEXT_VTT,
                            it.language,
                        )
                    }

                // Only the last entry of mp4s is played.
                val mediaItem = MediaItem.Builder()
                    .setMimeType(MimeTypes.VIDEO_MP4)
                    .setUri(player.mp4s!!.last().url)
                    .setSubtitles(subtitles)
                    .build()

                exoplayer.setMediaSource(
                    ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
                )
            } else {
                // Any other type lands in the catch below and is reported as a playback error.
                throw Exception("Unsupported player type ${player.type}")
            }

            exoplayer.prepare()
            exoplayer.play()

            // Aligns the new media with the shared position straight away instead of waiting for
            // the next 500 ms pass.
            resync()
        } catch (e: Exception) {
            // Load failures are reported with no error code.
            Application.extractors.playback_error(e.localizedMessage ?: e.toString(), null)
        }
    }
}
