/*
 * Fills the callUIState field of an already constructed JoinedEventViewModel. injectMembers pulls
 * a value from the provider, while the static injectCallUIState takes a value the view model
 * factory already holds.
 */
package live.hearo.viewmodel;

import dagger.MembersInjector;

import javax.inject.Provider;

import live.hearo.ui.state.CallUIState;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class JoinedEventViewModel_MembersInjector implements MembersInjector<JoinedEventViewModel> {
  private final Provider<CallUIState> callUIStateProvider;

  public JoinedEventViewModel_MembersInjector(Provider<CallUIState> callUIStateProvider) {
    this.callUIStateProvider = callUIStateProvider;
  }

  public static MembersInjector<JoinedEventViewModel> create(
      Provider<CallUIState> callUIStateProvider) {
    return new JoinedEventViewModel_MembersInjector(callUIStateProvider);
  }

  @Override
  public void injectMembers(JoinedEventViewModel instance) {
    injectCallUIState(instance, callUIStateProvider.get());
  }

  public static void injectCallUIState(JoinedEventViewModel instance, CallUIState callUIState) {
    // This is a direct field write, so callUIState must be visible from this package and cannot be
    // private.
    instance.callUIState = callUIState;
  }
}
