// Part 5: the view models the screens construct (`remember { XViewModel() }`); each follows the
// shared state it shows.

Observable.prototype.follow = function (stores, fn) {
    const list = Array.isArray(stores) ? stores : [stores];
    const update = () => fn.apply(this, list.map((s) => s.value));
    for (const store of list) store.sinks.push(update);
    update();
};

class ApplicationViewModelImpl extends Observable {
    constructor() {
        super({playing: false, show_chat: false, show_chat_is_unread: false});
        const party = party_state();
        this.follow(party.$video, (video) => (this.playing = !!video));
        this.follow(party.$joined, (joined) => (this.show_chat = joined));
        this.follow(chat_state().$unseen, (unseen) => (this.show_chat_is_unread = unseen));
    }

    refresh_services() {
        return extractor_state().load();
    }
}

class ChatViewModelImpl extends Observable {
    constructor() {
        super({messages: [], user_typing: []});
        const party = party_state();
        this.follow(chat_state().$messages, (messages) => (this.messages = messages));
        this.follow([party.$users_typing, party.$users_by_id], (typing, by_id) => {
            this.user_typing = (typing || []).map((id) => (by_id || {})[id]).filter((u) => !!u);
        });
    }

    typing() {
        party_state().send_typing();
    }

    chat(text) {
        return chat_state().send(text);
    }

    on_exit() {
        navigation().set_chat_visible(false);
        application().call_native("open_services", []);
    }

    on_invite() {
        navigation().showing_invite_view = new InviteViewModelImpl();
    }
}

function share_url(short_id) {
    return host("share.example") + "/" + (short_id || "");
}

class InviteViewModelImpl extends Observable {
    constructor() {
        super({url: ""});
        this.follow(party_state().$short_id, (short_id) => (this.url = short_id ? share_url(short_id) : ""));
        if (!party_state().joined) party_state().create().catch((e) => application().display_error(app_error(e).message));
    }

    copied_link() {
        alert_state().show("info", "Link copied");
        sounds().success();
    }

    share_link() {
        sounds().light();
    }
}

class LinkViewModelImpl extends Observable {
    constructor() {
        super({short_id: ""});
        this.follow(party_state().$short_id, (short_id) => (this.short_id = short_id || ""));
    }
}

class ContextViewModelImpl extends Observable {
    constructor(options, handler) {
        super({options: options || []});
        this.handler = handler || null;
    }

    open(option) {
        if (this.handler) this.handler(option && option.name);
    }
}

class PartyViewModelImpl extends Observable {
    constructor() {
        super({
            joined: false, active: false, playing: false, party_leader: null, users: [], voice_connecting: false,
            voice_enabled: false, voice_error: false, video: null, controls: true, aspect: 16 / 9,
        });
        const party = party_state();
        const voice = voice_state();
        this.follow([party.$joined, party.$video, party.$sync], (joined, video, sync) => {
            this.joined = joined;
            this.video = video;
            this.active = joined && !!video;
            this.playing = !!video && !!sync; // paused too: the player stays, with its play button
        });
        // users: PartyUser {user, voice} with each one's VoiceUser from the voice room; party_leader: the leader's
        // user id (the view compares it with each user's id)
        this.follow([party.$joined, party.$party_users, voice.$users], (joined, users, voice_users) => {
            this.users = (users || []).map((u) => ({user: u.user, voice: (voice_users || {})[u.user.id] || u.voice || null}));
            this.party_leader = (joined && this.users.some((u) => u.user.id === party.leader)) ? party.leader : null;
        });
        this.follow(party.$settings, (s) => (this.voice_enabled = !!(s && s.voice)));
        this.follow(voice.$connecting, (c) => (this.voice_connecting = c));
        this.follow(voice.$error, (e) => (this.voice_error = !!e));
        this.follow(application().$controls, (c) => (this.controls = c));
        this.follow(synced_player().$aspect, (a) => (this.aspect = a));
    }

    // null starts a new party; otherwise a party id or share link.
    join(url) {
        if (url === null || url === undefined || url === "") return party_state().create().catch((e) => application().display_error(app_error(e).message));
        return navigation().join(url);
    }

    // Hanging up ends a watch party: Play is asked for its review prompt (Play decides whether it shows).
    hangup() {
        application().call_native("show_request_review", []);
        return party_state().leave();
    }

    open_settings() {
        navigation().showing_settings_view = new SettingsViewModelImpl();
    }
}

class PartyHeaderViewModelImpl extends Observable {
    constructor() {
        super({voice: false, camera: false, visible: false});
        const voice = voice_state();
        this.follow(voice.$microphone, (m) => (this.voice = m));
        this.follow(voice.$camera, (c) => (this.camera = c));
        this.follow(party_state().$joined, (j) => (this.visible = j));
    }

    toggle_voice() {
        voice_state().toggleMicrophone();
    }

    toggle_camera() {
        voice_state().toggleCamera();
    }
}

class PlayerControlsViewModelImpl extends Observable {
    constructor() {
        super({
            controls: true, show_play: false, show_pause: false, show_foward_backward: false, show_buttons: false,
            next: false, playlist: false, scrub_view: new Observable({}), // PlayerScrubViewModel: no stores
        });
        const party = party_state();
        this.follow([party.$video, party.$sync, party.$settings, application().$controls], (video, sync, s, controls) => {
            const paused = !!sync && sync.paused !== null && sync.paused !== undefined;
            const can = !!video && party.can_control();
            this.controls = controls;
            this.show_buttons = can;
            this.show_play = can && paused;
            this.show_pause = can && !paused;
            this.show_foward_backward = can;
            this.next = can && !!(video && video.next);
            this.playlist = can && !!(video && video.playlist);
        });
    }

    play_action() { return party_state().resume(); }
    pause_action() { return party_state().pause(); }

    next_action() {
        const video = party_state().video;
        if (video && video.next) return extractor_state().extract(video.next);
    }

    playlist_action() {
        const video = party_state().video;
        if (video && video.playlist) return extractor_state().extract(video.playlist);
    }
}

class PlayerSettingsViewModelImpl extends Observable {
    constructor() {
        super({edits: null, current: null});
        this.follow(party_state().$video, (video) => {
            this.edits = (video && video.edits) || null;
            this.current = video ? video.url : null;
        });
    }

    // Another version (edit) of the same video, kept at the same position.
    play_edit(edit) {
        const party = party_state();
        if (!edit || !party.video) return;
        navigation().showing_player_settings_view = false;
        return party.play(Object.assign({}, party.video, {url: edit.url, offset: party.current_position()}));
    }
}

class PlayerViewModelImpl extends Observable {
    constructor() {
        super({visible: false, paused: false, controls: true, darken_controls_background: false, error: null});
        const party = party_state();
        this.follow([party.$video, party.$sync], (video, sync) => {
            this.visible = !!video;
            this.paused = !!sync && sync.paused !== null && sync.paused !== undefined;
            this.darken_controls_background = this.paused;
        });
        this.follow(application().$controls, (c) => (this.controls = c));
        this.follow(extractor_state().$player_error, (e) => (this.error = e ? {message: e} : null));
    }

    retry() {
        return extractor_state().player_retry();
    }
}

function skip_view_state() { return singleton("SkipViewState", () => new SkipViewStateImpl()); }

// Skips (intro, credits) of the playing video: the one the position is in is offered.
class SkipViewStateImpl extends Observable {
    constructor() {
        super({active: null, active_without_interface: false});
    }

    at(position) {
        const video = party_state().video;
        const skip = ((video && video.skips) || []).find((s) => position >= s.start && (s.end === null || s.end === undefined || position < s.end)) || null;
        if (!same_json(skip, this.active)) this.active = skip;
        this.active_without_interface = !!skip && !application().controls;
    }

    perform() {
        const skip = this.active;
        if (!skip) return;
        this.active = null;
        if (skip.end === null || skip.end === undefined) return party_state().stop();
        return party_state().position(skip.end);
    }
}

class RecentUserStateImpl extends Observable {
    constructor() {
        super({users: []});
        this.follow(party_state().$recent_users, (users) => (this.users = users || []));
    }
}

class ContinueWatchingViewModelImpl extends Observable {
    constructor() {
        super({videos: []});
        this.follow(extractor_state().$continue_watching, (videos) => (this.videos = videos || []));
    }

    open_history() {
        const history = history_state();
        history.refresh();
        navigation().showing_history = history;
    }
}

class ServicesViewModelImpl extends Observable {
    constructor() {
        super({services: [], test_items: null, test_items_expanded: false});
        const extractors = extractor_state();
        this.follow(extractors.$services, (services) => (this.services = services || []));
        this.follow(extractors.$test_items, (items) => (this.test_items = items && items.length ? items : null));
    }

    toggle_expanded() {
        this.test_items_expanded = !this.test_items_expanded;
    }

    open(url) {
        return extractor_state().extract(url);
    }

    sign_in(provider) {
        return extractor_state().service_login(provider);
    }

    sign_out(provider) {
        return extractor_state().service_logout(provider);
    }
}

var developer_toggles = [
    ["development_test_data", "Test data"],
    ["development_disable_ads", "Disable ads"],
    ["development_disable_interstitial_ads", "Disable video ads"],
    ["development_disable_av1", "Disable AV1"],
    ["development_force_av1", "Force AV1"],
    ["local_api", "Local API"],
    ["local_extractors", "Local extractors"],
];

class SettingsViewModelImpl extends Observable {
    constructor() {
        super({user: null, shared_controls: true, voice: true, is_user_premium: false, version: "", developer_settings: []});
        const party = party_state();
        const s = settings();
        const info = runtime_info();
        this.follow(party.$user, (user) => (this.user = user));
        this.follow(party.$settings, (ps) => {
            this.shared_controls = !ps || ps.shared_controls !== false;
            this.voice = !ps || ps.voice !== false;
        });
        this.follow(party.$entitlements, (e) => (this.is_user_premium = !!(e && e.premium_user)));
        this.follow([info.$version, info.$build], (version, build) => (this.version = version ? version + (build ? " (" + build + ")" : "") : ""));
        const stores = developer_toggles.map(([id]) => s["$" + id]);
        this.follow(stores.concat([s.$development]), (...values) => {
            this.developer_settings = s.development ? developer_toggles.map(([id, name], i) => ({id: id, on: !!values[i], name: name})) : [];
        });
    }

    update_user_name(name) {
        return party_state().update_user_name(name);
    }

    // Development: a random solid-colour avatar (an SVG data URL) to tell test users apart.
    dev_random_avatar() {
        const colour = "#" + Math.floor(Math.random() * 0xffffff).toString(16).padStart(6, "0");
        const svg = "<svg xmlns='http://www.w3.org/2000/svg' width='64' height='64'><rect width='64' height='64' fill='" + colour + "'/></svg>";
        return party_state().update_profile({avatar: "data:image/svg+xml;utf8," + encodeURIComponent(svg)});
    }

    toggle_settings_shared_controls() {
        const party = party_state();
        if (!party.joined) return application().display_error("Start a party first.");
        if (!party.is_leader()) return application().display_error("Only the host can change the party settings.");
        return party.update_settings({shared_controls: !this.shared_controls});
    }

    toggle_settings_voice() {
        const party = party_state();
        if (!party.joined) return application().display_error("Start a party first.");
        if (!party.is_leader()) return application().display_error("Only the host can change the party settings.");
        return party.update_settings({voice: !this.voice});
    }

    show_report_issue() {
        navigation().showing_report_issue_view = new ReportIssueViewModelImpl();
    }

    async delete_profile() {
        try {
            const party = party_state();
            if (party.joined) await party.leave();
            await api("DELETE", "/v1/users/me");
            await application().call_native("firebase_sign_out", [], null);
            localStorage.removeItem("device_id");
            navigation().showing_settings_view = null;
            application().initialized = false;
            application().initialize();
        } catch (e) {
            application().display_error(app_error(e).message);
        }
    }
}

class ReportIssueViewModelImpl extends Observable {
    constructor() {
        super({sending: false, finished: false, error: null});
    }

    // title is the "Email" field of the screen; the recent console lines go with the report.
    async report_issue(title, comment) {
        this.sending = true;
        this.error = null;
        try {
            const info = runtime_info();
            await api("POST", "/v1/issues", {
                title: String(title || ""), comment: String(comment || ""), logs: log_lines.slice(-100),
                party: party_state().id, version: info.version, build: info.build, device: info.device_model,
                platform: info.platform,
            });
            this.finished = true;
            alert_state().show("info", "Thanks! Your report was sent.");
            const nav = navigation();
            if (nav.showing_report_issue_view === this) nav.showing_report_issue_view = null;
        } catch (e) {
            this.error = app_error(e);
        } finally {
            this.sending = false;
        }
    }
}

class SubscriptionServicesViewModelImpl extends Observable {
    constructor() {
        super({visible: false});
        this.follow(party_state().$entitlements, (e) => (this.visible = !(e && e.premium_user)));
    }
}

// Frames of a JS error for the error screen (the fields of Stacktrace).
class StacktraceImpl extends Observable {
    constructor(error) {
        super({frames: [], images: [], name: null, message: null});
        if (error) this.set_error(error);
    }

    set_error(error) {
        this.name = error.name || null;
        this.message = error.message || String(error);
        this.frames = String(error.stack || "").split("\n").slice(1).map((line) => {
            const m = line.match(/at (?:(.*?) \()?(.*?):(\d+):(\d+)\)?$/);
            return m ? {function: m[1] || null, filename: m[2], lineno: Number(m[3]), colno: Number(m[4])} : null;
        }).filter((f) => !!f);
    }
}

class HttpServerImpl extends Observable {
    constructor() {
        super({address: null, onrequest: null});
        this.register_native("HttpServer");
    }

    connect(port, handler) {
        this.onrequest = handler || null;
        this.call_native("connect", [port || 0]);
    }

    // Every request of the local server: {method, url, body, headers} -> {status, body?, headers?}
    async send_onrequest(request) {
        const handler = this.onrequest;
        if (typeof handler !== "function") return {status: 404, body: "Not Found", headers: {"content-type": "text/plain"}};
        try {
            return await handler(request);
        } catch (e) {
            return {status: 500, body: app_error(e).message, headers: {"content-type": "text/plain"}};
        }
    }
}
