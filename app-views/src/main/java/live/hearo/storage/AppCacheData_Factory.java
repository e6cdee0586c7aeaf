/*
 * Creates a new AppCacheData on each get. The factory holds no state, so it is shared and create
 * always returns the same instance.
 */
package live.hearo.storage;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppCacheData_Factory implements Factory<AppCacheData> {
  @Override
  public AppCacheData get() {
    return newInstance();
  }

  public static AppCacheData_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppCacheData newInstance() {
    return new AppCacheData();
  }

  // The holder class delays building that shared factory until create first touches it.
  private static final class InstanceHolder {
    private static final AppCacheData_Factory INSTANCE = new AppCacheData_Factory();
  }
}
