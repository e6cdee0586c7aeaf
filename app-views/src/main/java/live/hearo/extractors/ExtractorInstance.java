/*
 * Holds one process-wide Extractors object, built from a script downloaded over HTTP, and hands it
 * to callbacks on the UI thread. The constructor reuses the cached object or starts a background
 * fetch. Fetches run while holding a shared lock, so concurrent downloads run one at a time. A
 * successful download replaces the cached object, and a failed one keeps the old one. Subclasses
 * override onExtractor and onFailure to get the outcome, while refreshExtractor forces a new
 * download and reports to a Listener. MainActivity.mContext must be set before any of this runs.
 */
package live.hearo.extractors;

import java.io.IOException;

import live.hearo.Activity.MainActivity;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Prefs.Tracking;
import live.hearo.Utils.Hosts;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import stadium.voice.Extractors;

public class ExtractorInstance {

  /**
   * Volatile so that the constructor's unlocked check and getInstance see the value written by a
   * fetch thread.
   */
  private static volatile Extractors extractors = null;
  /**
   * Lock shared by fetchExtractor and refreshExtractor; notify wakes one thread waiting on this
   * monitor, if any.
   */
  private static final Object object = new Object();

  private static final boolean USE_LOCAL_EXTRACTORS = false;

  /**
   * With a cached object, onExtractor runs at once on the calling thread rather than being posted;
   * otherwise the result arrives later on the UI thread.
   */
  public ExtractorInstance() {
    if (extractors != null) {
      onExtractor(extractors);
    } else {
      fetchExtractor();
    }
  }

  public void fetchExtractor() {
    new Thread(() -> {
      try {
        synchronized (object) {
          // Checked again under the lock: an instance created while another download was running
          // waits here and then reuses the cached object instead of downloading again.
          if (extractors == null) {
            fetchExtractorNew();
          } else {
            object.notify();
            MainActivity.mContext.runOnUiThread(() -> onExtractor(extractors));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }).start();
  }

  /**
   * Runs with the lock held, from fetchExtractor. Because a failed download keeps the old object,
   * onFailure is posted only when no object has ever loaded.
   */
  public void fetchExtractorNew() {
    fetchExtractorFromAPI();
    if (extractors != null) {
      MainActivity.mContext.runOnUiThread(() -> onExtractor(extractors));
    } else {
      MainActivity.mContext.runOnUiThread(this::onFailure);
    }
    synchronized (object) {
      object.notify();
    }
  }

  public static Extractors getInstance() {
    return extractors;
  }

  /**
   * Blocking network call that must run off the main thread. Any exception is printed and leaves
   * the cached object unchanged.
   */
  public static void fetchExtractorFromAPI() {
    PrefsManager prefsManager = new PrefsManager();
    try {
      OkHttpClient client = new OkHttpClient.Builder().build();
      Request request = new Request.Builder().url(getExtractorUrl(prefsManager.isProductionExtractor())).build();
      Response response = client.newCall(request).execute();

      ResponseBody body = response.body();
      Extractors.Configuration configuration = new Extractors.Configuration();
      configuration.development = prefsManager.getDeveloperMode();
      configuration.beta = prefsManager.isBetaFeaturesEnabled();
      configuration.actualDevelopment = prefsManager.getActualDevelopment();
      configuration.version = "1.24.0";
      configuration.language = MainActivity.mContext.getResources().getConfiguration().locale.getLanguage();
      configuration.country = MainActivity.mContext.getResources().getConfiguration().locale.getCountry();

      Extractors extractor = null;
      // A non-successful response, or a script that is empty or whitespace only, leaves extractor
      // null. body.string() consumes the body, and the other branch closes it explicitly.
      if (response.isSuccessful() && body != null) {
        String script = body.string();
        if (script.trim().length() > 0)
          extractor  = new Extractors(MainActivity.mContext, script, configuration, (error, message)-> Tracking.trackExtractor(error, message));
      } else if (body != null) {
        body.close();
      }

      // keep the previously loaded extractors if the new download failed
      if (extractor != null)
        extractors = extractor;

      // Also runs when the download failed but an older object exists, so the local server is
      // always set up with whatever object is cached.
      if (extractors != null)
        Extractors.initialLocalServer(extractors);

    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * No-op hooks for subclasses, always invoked via runOnUiThread except the constructor's cached
   * case.
   */
  public void onExtractor(Extractors extractors) {

  }

  public void onFailure() {

  }

  /**
   * Unlike fetchExtractor, this always downloads, even when an object is cached. The listener may
   * get the old object if the download failed, and gets nothing when none exists.
   */
  public static void refreshExtractor(Listener listener) {
    new Thread(() -> {
      try {
        synchronized (object) {
          fetchExtractorFromAPI();
          if (extractors != null) {
            if (listener != null)
              MainActivity.mContext.runOnUiThread(() -> {
                listener.onSuccess(extractors);
              });
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }).start();
  }

  public interface Listener {
    void onSuccess(Extractors extractors);
  }

  /**
   * true selects the production script and false the staging one; the chosen address then goes
   * through Hosts.url.
   */
  private static String getExtractorUrl(boolean value) {
    return Hosts.url(value ? "https://cdn.voiceapp.example/extractors/api_v10.js" : "https://cdn.voiceapp.example/extractors/staging_api_v10.js");
  }

}
