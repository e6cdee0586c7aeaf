/*
 * Builds a CallUIState through the module's provideUiState, passing it the Application taken from
 * the injected provider. Both steps run on every get, so each call asks the provider and the
 * module again.
 */
package live.hearo.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import live.hearo.ui.state.CallUIState;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideUiStateFactory implements Factory<CallUIState> {
  private final AppModule module;

  // This provider is only read inside get, never in the constructor, so wiring the factory does
  // not yet resolve the Application.
  private final Provider<Application> applicationProvider;

  public AppModule_ProvideUiStateFactory(AppModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CallUIState get() {
    return provideUiState(module, applicationProvider.get());
  }

  public static AppModule_ProvideUiStateFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvideUiStateFactory(module, applicationProvider);
  }

  public static CallUIState provideUiState(AppModule instance, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.provideUiState(application));
  }
}
