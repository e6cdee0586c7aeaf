/*
 * Hands the dependency graph an ApiClient by calling the module's provideApiClient on every get,
 * keeping no instance of its own.
 */
package live.hearo.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import live.hearo.network.retrofit.ApiClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideApiClientFactory implements Factory<ApiClient> {
  private final AppModule module;

  public AppModule_ProvideApiClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ApiClient get() {
    return provideApiClient(module);
  }

  public static AppModule_ProvideApiClientFactory create(AppModule module) {
    return new AppModule_ProvideApiClientFactory(module);
  }

  public static ApiClient provideApiClient(AppModule instance) {
    // A null return from the module fails here with a NullPointerException instead of reaching the
    // injected class.
    return Preconditions.checkNotNullFromProvides(instance.provideApiClient());
  }
}
