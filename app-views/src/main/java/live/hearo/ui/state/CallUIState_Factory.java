/*
 * Constructs CallUIState straight from its constructor, passing the Application fetched from the
 * provider each time get runs. Unlike AppModule_ProvideUiStateFactory, no module method sits in
 * between.
 */
package live.hearo.ui.state;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CallUIState_Factory implements Factory<CallUIState> {
  private final Provider<Application> applicationProvider;

  public CallUIState_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CallUIState get() {
    return newInstance(applicationProvider.get());
  }

  public static CallUIState_Factory create(Provider<Application> applicationProvider) {
    return new CallUIState_Factory(applicationProvider);
  }

  // This static entry lets callers supply an Application without going through a provider.
  public static CallUIState newInstance(Application application) {
    return new CallUIState(application);
  }
}
