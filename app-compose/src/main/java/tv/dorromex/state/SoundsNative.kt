/*
 * Plays four preloaded sound samples and calls Haptics when the party-joined or microphone flag
 * changes. The companion builds one shared SoundPool and loads the samples in initialize, which
 * must run before any play, since pool and id are lateinit. Each instance, built on a V8 object
 * through Sounds, reads that shared pool and registers its own pair of sinks.
 */
package tv.dorromex.state

import android.media.AudioAttributes
import android.media.SoundPool

import com.caoccao.javet.values.reference.V8ValueObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tv.dorromex.Application
import tv.dorromex.R

class SoundsNative(value: V8ValueObject) : Sounds(value), Sounds.Native {
    companion object {
        lateinit var pool: SoundPool
        /**
         * Sample IDs in fixed slots: 0 enter, 1 leave, 2 mute, 3 unmute; every play call indexes
         * these positions, so the load order must stay.
         */
        lateinit var id: kotlin.collections.List<Int>

        fun initialize() {
            // Up to ten streams at once, routed as voice-communication speech.
            pool = SoundPool
                .Builder()
                .setMaxStreams(10)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                .build()
            id = listOf(
                pool.load(Application.context, R.raw.enter, 1),
                pool.load(Application.context, R.raw.leave, 1),
                pool.load(Application.context, R.raw.mute, 1),
                pool.load(Application.context, R.raw.unmute, 1)
            )
            MainScope().sink({ Application.party.joined }, false) {
                CoroutineScope(Dispatchers.IO).launch {
                    // Runs on Dispatchers.IO, so the sound and Haptics call follow each joined
                    // change by 500 ms.
                    delay(500)

                    if (it) {
                        enter()
                        Haptics.on()
                    } else {
                        leave()
                        Haptics.off()
                    }
                }
            }

            // No delay here: microphone on plays unmute with Haptics.off, and off plays mute with
            // Haptics.on.
            MainScope().sink({ Application.voice.microphone }, false) {
                if (it) {
                    unmute()
                    Haptics.off()
                } else {
                    mute()
                    Haptics.on()
                }
            }
        }

        /**
         * Plays at full left and right volume, priority 1, no loop and normal rate, returning
         * SoundPool's stream ID, which is zero if play fails.
         */
        fun enter(): Int {
            return pool.play(id[0], 1.0f, 1.0f, 1, 0, 1.0f)
        }

        fun leave(): Int {
            return pool.play(id[1], 1.0f, 1.0f, 1, 0, 1.0f)
        }

        fun mute(): Int {
            return pool.play(id[2], 1.0f, 1.0f, 1, 0, 1.0f)
        }

        fun unmute(): Int {
            return pool.play(id[3], 1.0f, 1.0f, 1, 0, 1.0f)
        }
    }

    // This instance plays through the pool and samples that initialize loaded once.
    val pool get() = Companion.pool
    val id get() = Companion.id

    /**
     * Unqualified calls here resolve to this instance's members, which play through the
     * companion's pool.
     */
    init {
        MainScope().sink({ Application.party.joined }, false) {
            CoroutineScope(Dispatchers.IO).launch {
                delay(500)

                if (it) {
                    enter()
                    Haptics.on()
                } else {
                    // exit plays slot 1, the same sample as the companion's leave.
                    exit()
                    Haptics.off()
                }
            }
        }
        MainScope().sink({ Application.voice.microphone }, false) {
            if (it) {
                unmute()
                Haptics.off()
            } else {
                mute()
                Haptics.on()
            }
        }
    }

    override fun light() {
        Haptics.on()
    }

    override fun success() {
        Haptics.off()
    }

    override fun error() {
        Haptics.on()
    }

    /**
     * Same sample and settings as the companion helper, but the stream ID is dropped.
     */
    override fun mute() {
        pool.play(id[2], 1.0f, 1.0f, 1, 0, 1.0f)
    }

    override fun unmute() {
        pool.play(id[3], 1.0f, 1.0f, 1, 0, 1.0f)
    }

    override fun enter() {
        pool.play(id[0], 1.0f, 1.0f, 1, 0, 1.0f)
    }

    override fun exit() {
        pool.play(id[1], 1.0f, 1.0f, 1, 0, 1.0f)
    }
}
