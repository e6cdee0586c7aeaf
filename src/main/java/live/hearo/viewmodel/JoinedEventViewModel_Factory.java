/*
 * Produces a JoinedEventViewModel in two steps: it calls the no-argument constructor, then writes
 * the CallUIState field through JoinedEventViewModel_MembersInjector.
 */
package live.hearo.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import live.hearo.ui.state.CallUIState;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class JoinedEventViewModel_Factory implements Factory<JoinedEventViewModel> {
  private final Provider<CallUIState> callUIStateProvider;

  public JoinedEventViewModel_Factory(Provider<CallUIState> callUIStateProvider) {
    this.callUIStateProvider = callUIStateProvider;
  }

  @Override
  public JoinedEventViewModel get() {
    JoinedEventViewModel instance = newInstance();
    // The field is set only after construction, so the view model's constructor and initializers
    // run while callUIState is still unset. The provider is asked again for each view model.
    JoinedEventViewModel_MembersInjector.injectCallUIState(instance, callUIStateProvider.get());
    return instance;
  }

  public static JoinedEventViewModel_Factory create(Provider<CallUIState> callUIStateProvider) {
    return new JoinedEventViewModel_Factory(callUIStateProvider);
  }

  public static JoinedEventViewModel newInstance() {
    return new JoinedEventViewModel();
  }
}
