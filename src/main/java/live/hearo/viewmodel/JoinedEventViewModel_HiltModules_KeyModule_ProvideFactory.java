/*
 * Supplies the view model's name from KeyModule.provide to the String set. It has no fields, so
 * create always returns one shared instance.
 */
package live.hearo.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class JoinedEventViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static JoinedEventViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null name would fail here with a NullPointerException. The provide shown returns a
    // constant, so the check passes.
    return Preconditions.checkNotNullFromProvides(JoinedEventViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final JoinedEventViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new JoinedEventViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
