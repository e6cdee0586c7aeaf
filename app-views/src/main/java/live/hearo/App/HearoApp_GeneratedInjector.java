/*
 * Declares injectHearoApp, which SingletonC inherits to fill a HearoApp instance's injected
 * members.
 */
package live.hearo.App;

public interface HearoApp_GeneratedInjector {
  void injectHearoApp(HearoApp hearoApp);
}
