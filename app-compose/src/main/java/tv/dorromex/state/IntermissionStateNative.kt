/*
 * Loads and shows full-screen interstitial ads and reports whether one is on screen through
 * displaying_interstitial, which also reaches the JavaScript side. Construction starts the ads SDK
 * off the main thread, then loads a first ad and schedules a refresh check every 90 seconds of
 * foreground time. Showing an ad consumes it and starts loading the next, while the ad's content
 * callbacks set and clear the displaying flag.
 */
package tv.dorromex.state

import android.util.Log
import com.caoccao.javet.values.reference.V8ValueObject
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import tv.dorromex.Application

class IntermissionStateNative(value: V8ValueObject): IntermissionState(value), IntermissionState.Native {

  var interstitial: InterstitialAd? = null
  var interstitialTime = 0.0

  init {

    // SDK setup runs on an IO thread, and the first load is switched back to the main thread.
    CoroutineScope(Dispatchers.IO).launch {
      try {
        MobileAds.initialize(Application.context) {}
        MainScope().launch {
          this@IntermissionStateNative.refresh()
        }
      } catch (e: java.lang.Exception) {
        Log.e("admob", "Unable to initialize", e)
      }
    }

    Timer(1.5.toDuration(DurationUnit.MINUTES)) {
      this.refresh()
    }

  }

  override fun display_interstitial() {

    // Does nothing while an ad is already showing or when none is loaded.
    if (this.displaying_interstitial) return
    if (this.interstitial == null) return

    MainScope().launch {
      // If no activity exists yet, the ad is kept for a later call.
      if (Application.activityInitialized) {
        interstitial?.show(Application.activity)
        // The shown ad is dropped and a replacement is requested at once.
        interstitial = null
        loadInterstitial()
      }
    }

  }

  fun refresh() {
    // Reloads when no ad is held or the held ad is older than 45 minutes (2700 seconds). For an ad
    // loaded at 1000, a check at 3701 compares 1000 < 1001 and reloads.
    if ((this.interstitialTime < Kronos.now - (45 * 60)) || (this.interstitial == null)) {
      this.loadInterstitial()
    }
  }

  private fun loadInterstitial() {

    val request = AdRequest.Builder().build()

    InterstitialAd.load(
      Application.context,
      "ca-app-pub-0000000000000000/0000000000",
      request,
      object: InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
          Log.e("admob", "Failed to load ad ${adError.message}")
        }
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
          Log.d("admob", "Loaded ad")
          this@IntermissionStateNative.interstitial = interstitialAd
          this@IntermissionStateNative.interstitialTime = Kronos.now
          // These callbacks drive the shared flag, which display_interstitial checks so that ads
          // are not stacked.
          this@IntermissionStateNative.interstitial?.fullScreenContentCallback = object: FullScreenContentCallback() {

            override fun onAdDismissedFullScreenContent() {
              this@IntermissionStateNative.displaying_interstitial = false
            }
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
              this@IntermissionStateNative.displaying_interstitial = false
            }
            override fun onAdShowedFullScreenContent() {
              this@IntermissionStateNative.displaying_interstitial = true
            }

          }
        }
      }
    )

  }

}
