/*
 * Declares injectMainActivity, which ActivityC inherits to fill a MainActivity's injected members.
 */
package live.hearo.Activity;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
