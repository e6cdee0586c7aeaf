/*
 * Hands the dependency graph the AppCacheData built by the module's provideAppCacheData, calling
 * it anew on every get. The static provideAppCacheData lets callers skip the factory object.
 */
package live.hearo.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import live.hearo.storage.AppCacheData;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideAppCacheDataFactory implements Factory<AppCacheData> {
  private final AppModule module;

  public AppModule_ProvideAppCacheDataFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AppCacheData get() {
    return provideAppCacheData(module);
  }

  public static AppModule_ProvideAppCacheDataFactory create(AppModule module) {
    return new AppModule_ProvideAppCacheDataFactory(module);
  }

  public static AppCacheData provideAppCacheData(AppModule instance) {
    // A null module result is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideAppCacheData());
  }
}
