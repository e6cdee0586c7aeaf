// Part 6: the constructors Kotlin calls by class simple name (`new runtime_observables[key]()`).
// Shared state answers with its one instance; view models are new each time.

function shared(get) {
    return function () {
        return get();
    };
}

function fresh(Impl) {
    return function () {
        return new Impl();
    };
}

Object.assign(global.runtime_observables, {
    Graph: shared(graph),
    AppState: shared(application),
    SettingsState: shared(settings),
    PartyState: shared(party_state),
    ChatState: shared(chat_state),
    VoiceState: shared(voice_state),
    ExtractorState: shared(extractor_state),
    SyncedPlayer: shared(synced_player),
    AlertState: shared(alert_state),
    NavigationViewModel: shared(navigation),
    WebSocketState: shared(web_socket_state),
    HistoryState: shared(history_state),
    HistoryViewModel: shared(history_state),
    Sounds: shared(sounds),
    ABTesting: shared(ab_testing),
    RuntimePlatform: shared(runtime_platform),
    Runtime: shared(runtime_info),
    IntermissionState: shared(intermission),
    ExtractorsPlatform: shared(extractors_platform),
    SkipViewState: shared(skip_view_state),
    ApplicationViewModel: fresh(ApplicationViewModelImpl),
    ChatViewModel: fresh(ChatViewModelImpl),
    InviteViewModel: fresh(InviteViewModelImpl),
    LinkViewModel: fresh(LinkViewModelImpl),
    ContextViewModel: fresh(ContextViewModelImpl),
    PartyViewModel: fresh(PartyViewModelImpl),
    PartyHeaderViewModel: fresh(PartyHeaderViewModelImpl),
    PlayerControlsViewModel: fresh(PlayerControlsViewModelImpl),
    PlayerSettingsViewModel: fresh(PlayerSettingsViewModelImpl),
    PlayerViewModel: fresh(PlayerViewModelImpl),
    RecentUserState: fresh(RecentUserStateImpl),
    ContinueWatchingViewModel: fresh(ContinueWatchingViewModelImpl),
    ServicesViewModel: fresh(ServicesViewModelImpl),
    SettingsViewModel: fresh(SettingsViewModelImpl),
    ReportIssueViewModel: fresh(ReportIssueViewModelImpl),
    SubscriptionServicesViewModel: fresh(SubscriptionServicesViewModelImpl),
    BrowseViewModel: fresh(BrowseViewModelImpl),
    LoginViewModel: fresh(LoginViewModelImpl),
    ListViewModel: fresh(ListViewModelImpl),
    Stacktrace: fresh(StacktraceImpl),
    HttpServer: fresh(HttpServerImpl),
    LocalStorage: shared(() => LocalStorage),
    Global: shared(() => Global),
    WebSocket: function () {
        return new Observable({});
    },
});
