package tv.dorromex.state

import android.util.Log
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.dorromex.Application

fun Timer(interval: Duration, trigger: () -> Unit) {

  // Fire is an absolute deadline, so on resume an overdue interval triggers at once because delay
  // treats a negative wait as zero.
  var fire = Kronos.now + (interval.inWholeMilliseconds / 1000f)
  var job: Job? = null

  MainScope().sink({ Application.state.backgrounded }) { suspended ->
    job?.cancel()
    job = null

    if (suspended) {

      Log.d("Timer", "Suspended")

    } else {

      job = MainScope().launch {

        while (true) {

          val d = fire - Kronos.now

          Log.d("Timer", "Waiting $d")

          delay(d.toDuration(DurationUnit.SECONDS))

          trigger()

          fire = Kronos.now + (interval.inWholeMilliseconds / 1000)

        }

      }

    }

  }

}
