// Part 3: the application's shared state (one instance each; Graph holds them).

function settings() { return singleton("SettingsState", () => new SettingsStateImpl()); }
function application() { return singleton("AppState", () => new AppStateImpl()); }
function party_state() { return singleton("PartyState", () => new PartyStateImpl()); }
function chat_state() { return singleton("ChatState", () => new ChatStateImpl()); }
function voice_state() { return singleton("VoiceState", () => new VoiceStateImpl()); }
function extractor_state() { return singleton("ExtractorState", () => new ExtractorStateImpl()); }
function synced_player() { return singleton("SyncedPlayer", () => new SyncedPlayerImpl()); }
function alert_state() { return singleton("AlertState", () => new AlertStateImpl()); }
function navigation() { return singleton("NavigationViewModel", () => new NavigationViewModelImpl()); }
function web_socket_state() { return singleton("WebSocketState", () => new Observable({party: null, joined: false})); }
function history_state() { return singleton("HistoryState", () => new HistoryStateImpl()); }
function sounds() { return singleton("Sounds", () => new SoundsImpl()); }
function ab_testing() { return singleton("ABTesting", () => new ABTestingImpl()); }
function runtime_platform() { return singleton("RuntimePlatform", () => new NativeObservable("RuntimePlatform", {})); }
function runtime_info() { return singleton("Runtime", () => new NativeObservable("Runtime", {
    platform: "android", platform_os: null, version: "", build: "", device_version: "", device_model: "",
    languages: [], country: "", debug: false,
})); }
function intermission() { return singleton("IntermissionState", () => new NativeObservable("IntermissionState", {displaying_interstitial: false})); }
function extractors_platform() { return singleton("ExtractorsPlatform", () => new ExtractorsPlatformImpl()); }
function graph() { return singleton("Graph", () => new GraphImpl()); }

// Seconds on the shared (Kronos NTP) clock; party sync is expressed on it.
function now_seconds() {
    const app = application();
    const t = app.call_native("kronos_now_seconds", [], null);
    return typeof t === "number" && t > 0 ? t : Date.now() / 1000;
}

class NativeObservable extends Observable {
    constructor(key, fields) {
        super(fields);
        this.register_native(key);
    }
}

// --- settings (persisted in localStorage) ---------------------------------------------------------

var settings_defaults = {
    development: false, development_account: false, development_test_data: false,
    development_disable_ads: false, development_disable_interstitial_ads: false,
    development_disable_av1: false, development_force_av1: false,
    local_extractors: false, local_api: false, autojoin: true, save_data: false, show_avatars: true,
    api: 0, extractors: 0, volume: 1,
};

class SettingsStateImpl extends Observable {
    constructor() {
        super(Object.assign({}, settings_defaults, load_json("settings", {})));
        for (const key of Object.keys(settings_defaults)) {
            this["$" + key].sinks.push(() => this.save());
        }
        // Another back-end or extractor host means signing in and loading again.
        for (const key of ["api", "local_api"]) this["$" + key].sinks.push(() => this.environment_changed("api"));
        for (const key of ["extractors", "local_extractors"]) this["$" + key].sinks.push(() => this.environment_changed("extractors"));
        this["$development_test_data"].sinks.push(() => extractor_state().load());
    }

    save() {
        const values = {};
        for (const key of Object.keys(settings_defaults)) values[key] = this[key];
        save_json("settings", values);
    }

    environment_changed(which) {
        const app = application();
        if (!app.initialized && !app.initialized_error) return;
        if (which === "api") {
            party_state().reset();
            party_socket.close();
            app.initialize();
        } else {
            extractor_state().load();
        }
    }
}

// --- application: sign-in, start, errors ----------------------------------------------------------

class AppStateImpl extends Observable {
    constructor() {
        super({
            picture_in_picture: false, firebase_user: null, refresh_indicator: false, initialized: false,
            post_initialized_party_id: null, initialized_error: null, uid: "", fcm: null, controls: true,
            is_backgrounded: false,
        });
        this.starting = null;
        this.register_native("AppState");
        this.$fcm.sinks.push((token) => {
            if (token && this.initialized) api("PATCH", "/v1/users/me", {fcm: token}).catch((e) => console.warn(describe(e)));
        });
        this.$post_initialized_party_id.sinks.push((id) => {
            if (id && this.initialized) {
                this.post_initialized_party_id = null;
                party_state().join(id);
            }
        });
    }

    initialize() {
        if (this.starting) return this.starting;
        this.starting = this.start().finally(() => (this.starting = null));
        return this.starting;
    }

    async start() {
        this.initialized_error = null;
        this.refresh_indicator = true;
        try {
            let uid = await this.call_native("firebase_sign_in", [], null);
            if (!uid) uid = device_id();
            this.uid = uid;
            this.firebase_user = uid;

            const party = party_state();
            const user = await api("GET", "/v1/users/me");
            party.user = user;
            // a step the back-end holds for this user (RequiredActions) is shown until the user takes it
            if (user.required_action) navigation().showing_required_action = user.required_action;
            if (this.fcm) await api("PATCH", "/v1/users/me", {fcm: this.fcm});
            await party.refresh_entitlements();
            await party_socket.connect();
            party.refresh_recent();
            party.refresh_inbox();
            history_state().refresh();
            extractor_state().load();

            this.initialized = true;
            this.check_update();

            const rejoin = this.post_initialized_party_id || (settings().autojoin && user.party && user.party.id) || null;
            this.post_initialized_party_id = null;
            if (rejoin) await party.join(rejoin);
        } catch (e) {
            console.error("initialize: " + describe(e));
            this.initialized_error = app_error(e);
        } finally {
            this.refresh_indicator = false;
        }
    }

    async check_update() {
        try {
            const suggested = await this.call_native("check_if_update_is_suggested", [], false);
            if (suggested) navigation().showing_is_update_suggested = true;
        } catch (_) {
            // Play's update check is optional
        }
    }

    foregrounded() {
        this.is_backgrounded = false;
        if (!this.initialized) return;
        party_socket.connect();
        party_state().refresh();
    }

    backgrounded() {
        this.is_backgrounded = true;
    }

    display_error(message) {
        alert_state().show("error", String(message));
        sounds().error();
    }

    firebase_on_sign_in_updated(uid) {
        this.firebase_user = uid || null;
        if (uid && this.initialized && uid !== this.uid) {
            this.initialized = false;
            party_state().reset();
            party_socket.close();
            this.initialize();
        }
    }

    on_interstitial_ad_started() {
        intermission().displaying_interstitial = true;
    }

    on_interstitial_ad_ended() {
        intermission().displaying_interstitial = false;
    }
}

// --- alerts ------------------------------------------------------------------------------------------

class AlertStateImpl extends Observable {
    constructor() {
        super({alert: null});
        this.next_id = 1;
    }

    show(type, message) {
        const alert = {id: this.next_id++, type: type, message: message};
        this.alert = alert;
        setTimeout(() => {
            if (this.alert && this.alert.id === alert.id) this.alert = null;
        }, 6000);
    }

    dismiss() {
        this.alert = null;
    }
}

// --- party: join, leave, playback sync, invites, recent users -------------------------------------

function party_link_id(text) {
    const s = String(text || "").trim();
    if (!s) return null;
    const m = s.match(/([A-Za-z0-9_-]+)\/*(?:\?.*)?$/);
    return m ? m[1] : null;
}

class PartyStateImpl extends Observable {
    constructor() {
        super({
            joined: false, user: null, id: null, short_id: null, video: null, sync: null, settings: null,
            entitlements: {premium_user: false, premium_party: false}, users: null, users_by_id: {},
            users_typing: [], recent: null, inbox: [], invited: [], invited_me: [],
            // script-side only: PartyUser[] (with voice) and RecentUser[] for the view models
            party_users: [], recent_users: [],
        });
        this.leader = null;
        this.typing_timers = {};
        this.last_typing_sent = 0;
        this.$sync.sinks.push((sync) => synced_player().set_sync(sync));
        this.$video.sinks.push((video) => synced_player().set_video(video));
    }

    is_leader() {
        return !!this.user && this.leader === this.user.id;
    }

    can_control() {
        return this.is_leader() || !this.settings || this.settings.shared_controls !== false;
    }

    // Applies a Party {id, short_id, settings, video, sync, users: PartyUser[], leader} from the back-end.
    apply(party) {
        const before = this.users_by_id || {};
        const was_joined = this.joined;
        const users = (party.users || []).map((u) => u.user);
        const by_id = {};
        for (const u of users) by_id[u.id] = u;
        this.leader = party.leader || (users[0] && users[0].id) || null;
        this.id = party.id;
        this.short_id = party.short_id || null;
        this.settings = party.settings || null;
        this.users = users;
        this.users_by_id = by_id;
        this.party_users = party.users || [];
        if (!same_json(this.video, party.video || null)) this.video = party.video || null;
        if (!same_json(this.sync, party.sync || null)) this.sync = party.sync || null;
        this.joined = true;
        web_socket_state().party = party.id;
        if (was_joined) {
            const joined = users.filter((u) => !before[u.id]).length;
            const left = Object.keys(before).filter((id) => !by_id[id]).length;
            if (joined) sounds().enter();
            else if (left) sounds().exit();
        }
        this.refresh_entitlements();
    }

    reset() {
        const was = this.joined;
        this.joined = false;
        this.id = null;
        this.short_id = null;
        this.video = null;
        this.sync = null;
        this.settings = null;
        this.users = null;
        this.users_by_id = {};
        this.users_typing = [];
        this.leader = null;
        this.party_users = [];
        web_socket_state().party = null;
        chat_state().clear();
        voice_state().disconnect();
        if (was) sounds().exit();
    }

    async create() {
        return this.enter(await api("POST", "/v1/parties", {}));
    }

    // Joins by id, short id or a share link (https://share.example/<short_id>, hearo://party/<id>).
    async join(id_or_link) {
        const id = party_link_id(id_or_link);
        if (!id) return this.create();
        if (this.joined && (this.id === id || this.short_id === id)) return;
        try {
            if (this.joined) await this.leave();
            return this.enter(await api("POST", "/v1/parties/" + encodeURIComponent(id) + "/join", {}));
        } catch (e) {
            application().display_error(e.status === 404 ? "This party does not exist anymore." : app_error(e).message);
        }
    }

    async enter(party) {
        this.apply(party);
        sounds().enter();
        chat_state().load(party.id);
        this.refresh_recent();
        await this.connect_voice();
        return party;
    }

    async leave() {
        const id = this.id;
        this.reset();
        if (id) await api("POST", "/v1/parties/" + encodeURIComponent(id) + "/leave", {}).catch((e) => console.warn(describe(e)));
        this.refresh_recent();
    }

    async refresh() {
        if (!this.id) return;
        try {
            this.apply(await api("GET", "/v1/parties/" + encodeURIComponent(this.id)));
        } catch (e) {
            if (e.status === 404 || e.status === 403) this.reset();
        }
    }

    async connect_voice() {
        if (!this.id || !this.settings || !this.settings.voice) return voice_state().disconnect();
        const voice = voice_state();
        voice.connecting = true;
        try {
            const credentials = await api("GET", "/v1/parties/" + encodeURIComponent(this.id) + "/voice");
            // voice chat may have been turned off while the credentials came
            if (this.settings && this.settings.voice) voice.connect(credentials);
        } catch (e) {
            voice.error = app_error(e);
        } finally {
            voice.connecting = false;
        }
    }

    async refresh_entitlements() {
        try {
            const path = "/v1/users/me/entitlements" + (this.id ? "?" + encode_query({party: this.id}) : "");
            const e = await api("GET", path);
            this.entitlements = {premium_user: !!e.premium_user, premium_party: !!e.premium_party};
        } catch (e) {
            console.warn("entitlements: " + describe(e));
        }
    }

    async refresh_recent() {
        try {
            const recent = await api("GET", "/v1/users/me/recent");
            this.recent_users = recent;
            this.recent = recent.map((r) => r.user);
        } catch (e) {
            console.warn("recent: " + describe(e));
        }
    }

    async refresh_inbox() {
        try {
            const inbox = await api("GET", "/v1/users/me/inbox");
            this.inbox = inbox.inbox || [];
            this.invited = inbox.invited || [];
            this.invited_me = inbox.invited_me || [];
            this.refresh_recent();
        } catch (e) {
            console.warn("inbox: " + describe(e));
        }
    }

    // --- playback: Sync {started, paused} in seconds on the shared clock ---

    current_position() {
        const sync = this.sync;
        if (!sync) return 0;
        if (sync.paused !== null && sync.paused !== undefined) return sync.paused;
        if (sync.started !== null && sync.started !== undefined) return Math.max(0, now_seconds() - sync.started);
        return 0;
    }

    async send_sync(sync, video) {
        if (!this.id) return;
        if (!this.can_control()) {
            application().display_error("Only the host can control the video in this party.");
            return;
        }
        const body = {sync: sync};
        if (video !== undefined) body.video = video;
        const previous = this.sync;
        this.sync = sync;
        if (video !== undefined) this.video = video;
        try {
            const party = await api("POST", "/v1/parties/" + encodeURIComponent(this.id) + "/sync", body);
            // an answer that comes after a newer sync (this app's next step, or another's) is stale
            if (this.sync === sync) this.apply(party);
        } catch (e) {
            this.sync = previous;
            application().display_error(app_error(e).message);
        }
    }

    async play(video) {
        if (!this.joined) await this.create();
        const offset = Math.max(0, Number(video && video.offset) || 0);
        await this.send_sync({started: now_seconds() - offset, paused: null}, video_of(video));
        const e = this.entitlements || {};
        const s = settings();
        if (!e.premium_user && !s.development_disable_ads && !s.development_disable_interstitial_ads) {
            intermission().call_native("display_interstitial", []);
        }
    }

    stop() {
        if (!this.video) return;
        return this.send_sync(null, null);
    }

    pause() {
        if (!this.sync || this.sync.paused !== null && this.sync.paused !== undefined) return;
        return this.send_sync({started: null, paused: this.current_position()});
    }

    resume() {
        if (!this.sync || this.sync.paused === null || this.sync.paused === undefined) return;
        return this.send_sync({started: now_seconds() - this.sync.paused, paused: null});
    }

    position(seconds) {
        const p = Math.max(0, Number(seconds) || 0);
        const paused = this.sync && this.sync.paused !== null && this.sync.paused !== undefined;
        return this.send_sync(paused ? {started: null, paused: p} : {started: now_seconds() - p, paused: null});
    }

    seek(delta) {
        return this.position(this.current_position() + (Number(delta) || 0));
    }

    scrub(delta) {
        return this.seek(delta);
    }

    // --- invites, recent users, profile ---

    async invite(user_id) {
        try {
            if (!this.joined) await this.create();
            await api("POST", "/v1/parties/" + encodeURIComponent(this.id) + "/invites", {user: user_id});
            sounds().success();
            this.refresh_inbox();
        } catch (e) {
            application().display_error(app_error(e).message);
        }
    }

    async revoke_invite(user_id) {
        if (!this.id) return;
        try {
            await api("DELETE", "/v1/parties/" + encodeURIComponent(this.id) + "/invites/" + encodeURIComponent(user_id));
            this.refresh_inbox();
        } catch (e) {
            application().display_error(app_error(e).message);
        }
    }

    async remove_recent(user_id) {
        try {
            await api("DELETE", "/v1/users/me/recent/" + encodeURIComponent(user_id));
            this.refresh_recent();
        } catch (e) {
            application().display_error(app_error(e).message);
        }
    }

    async update_profile(changes) {
        try {
            this.user = await api("PATCH", "/v1/users/me", changes);
            if (this.id) this.refresh();
        } catch (e) {
            application().display_error(app_error(e).message);
        }
    }

    update_user_name(name) {
        const n = String(name || "").trim();
        if (!n) return application().display_error("Your name can't be empty.");
        return this.update_profile({name: n.slice(0, 40)});
    }

    // avatar: a base64 JPEG (256x256) from the settings screen
    update_user_avatar(b64jpeg) {
        return this.update_profile({avatar: "data:image/jpeg;base64," + String(b64jpeg || "")});
    }

    async update_settings(changes) {
        if (!this.id) return;
        try {
            this.apply(await api("PATCH", "/v1/parties/" + encodeURIComponent(this.id) + "/settings", changes));
            await this.connect_voice();
        } catch (e) {
            application().display_error(app_error(e).message);
        }
    }

    // --- typing ---

    send_typing() {
        const t = Date.now();
        if (!this.id || t - this.last_typing_sent < 2000) return;
        this.last_typing_sent = t;
        api("POST", "/v1/parties/" + encodeURIComponent(this.id) + "/typing", {}).catch(() => {});
    }

    typing_from(user) {
        const id = user && user.id;
        if (!id || (this.user && id === this.user.id)) return;
        if (this.users_typing.indexOf(id) < 0) this.users_typing = this.users_typing.concat([id]);
        clearTimeout(this.typing_timers[id]);
        this.typing_timers[id] = setTimeout(() => {
            this.users_typing = this.users_typing.filter((x) => x !== id);
        }, 3000);
    }
}

// A Video with every field present (the Kotlin Video class wants each key).
var video_keys = ["type", "provider", "url", "name", "channel", "description", "thumbnail", "duration", "offset",
    "playlist", "next", "skips", "edits"];
function video_of(v) {
    const out = {};
    for (const key of video_keys) out[key] = v && v[key] !== undefined ? v[key] : null;
    return out;
}

function same_json(a, b) {
    return JSON.stringify(a) === JSON.stringify(b);
}

// --- chat --------------------------------------------------------------------------------------------

class ChatStateImpl extends Observable {
    constructor() {
        super({messages: [], unseen: false});
    }

    async load(party_id) {
        try {
            const messages = await api("GET", "/v1/parties/" + encodeURIComponent(party_id) + "/chat");
            // a message pushed while the history loaded stays after it
            if (party_state().id === party_id) this.messages = messages.concat(this.messages.filter((m) => !messages.some((x) => x.id === m.id)));
        } catch (e) {
            console.warn("chat: " + describe(e));
        }
    }

    receive(message) {
        if (this.messages.some((m) => m.id === message.id)) return;
        this.messages = this.messages.concat([message]);
        const party = party_state();
        if (party.user && message.user && message.user.id === party.user.id) return;
        party.users_typing = party.users_typing.filter((id) => id !== message.user.id);
        if (!navigation().is_chat_visible) {
            this.unseen = true;
            if (application().is_backgrounded) application().call_native("show_notification", [message.user.name, message.text]);
        }
        sounds().light();
    }

    clear() {
        this.messages = [];
        this.unseen = false;
    }

    async send(text) {
        const t = String(text || "").trim();
        const party = party_state();
        if (!t) return;
        if (!party.id) return application().display_error("Join a party to chat.");
        try {
            const message = await api("POST", "/v1/parties/" + encodeURIComponent(party.id) + "/chat", {text: t.slice(0, 1000)});
            this.receive(message);
        } catch (e) {
            application().display_error(app_error(e).message);
        }
    }
}

// --- voice (LiveKit through VoiceStateNative; the natives write users, microphone, camera, error) ---

class VoiceStateImpl extends Observable {
    constructor() {
        super({users: {}, connecting: false, error: null, voice: null, microphone: false, camera: false});
        this.register_native("VoiceState");
    }

    connect(voice) {
        this.voice = voice || null;
        this.error = null;
        if (voice) this.call_native("connect", [voice]);
    }

    disconnect() {
        if (this.voice) {
            this.call_native("mute", []);
            this.call_native("muteCamera", []);
        }
        this.voice = null;
        this.users = {};
        this.microphone = false;
        this.camera = false;
    }

    toggleMicrophone() {
        if (!this.has_native) {
            if (!this.voice) return application().display_error("This party has Voice Chat disabled.");
            this.microphone = !this.microphone;
            return;
        }
        this.call_native("toggleMicrophone", []);
        this.microphone ? sounds().unmute() : sounds().mute();
    }

    toggleCamera() { this.call_native("toggleCamera", []); }
    unmute() { this.call_native("unmute", []); }
    mute() { this.call_native("mute", []); sounds().mute(); }
    muteCamera() { this.call_native("muteCamera", []); }
    unmuteCamera() { this.call_native("unmuteCamera", []); }

    microphone_permission_granted(explicit) {
        if (explicit) sounds().unmute();
    }

    microphone_permission_denied() {
        navigation().showing_microphone_denied_dialog = true;
    }

    camera_permission_granted() {
        navigation().showing_camera_denied_dialog = false;
    }

    camera_permission_denied() {
        navigation().showing_camera_denied_dialog = true;
    }

    // The camera is a premium party feature: without it the subscription dialog opens.
    unmute_camera_not_premium() {
        navigation().showing_subscription_dialog = true;
    }
}

// --- the synced player (ExoPlayer through SyncedPlayerNative) ---------------------------------------

class SyncedPlayerImpl extends Observable {
    constructor() {
        super({aspect: 16 / 9, aspect_fill: false, ended: false, percentage: 0, duration: 0});
        this.register_native("SyncedPlayer");
        this.player = null;
        this.player_url = null;
        this.$ended.sinks.push((ended) => {
            if (ended && party_state().is_leader()) party_state().stop();
        });
    }

    set_sync(sync) {
        try {
            this.call_native("updated_sync", [sync || {started: null, paused: null}]);
        } catch (e) {
            console.error("updated_sync: " + describe(e));
        }
    }

    set_player(player) {
        this.player = player;
        try {
            this.call_native("updated_player", [player]);
        } catch (e) {
            console.error("updated_player: " + describe(e));
        }
    }

    // A party video is resolved to a playable Player on every client by the extractors.
    async set_video(video) {
        const url = video && video.url;
        if (url === this.player_url) return;
        this.player_url = url || null;
        this.ended = false;
        if (!url) return this.set_player(null);
        const extractors = extractor_state();
        try {
            extractors.player_error = null;
            const result = await extractors.run(url);
            if (this.player_url !== url) return;
            if (!result || !result.player) throw new Error("This video can't be played.");
            this.set_player(result.player);
        } catch (e) {
            if (this.player_url === url) extractors.player_error = app_error(e).message;
        }
    }
}

// --- sounds, A/B flags, extractor platform ----------------------------------------------------------

// Sounds and haptics are feedback only: one that fails to play never stops what it accompanies.
class SoundsImpl extends NativeObservable {
    constructor() { super("Sounds", {}); }

    play(name) {
        try {
            this.call_native(name, []);
        } catch (e) {
            console.warn("sound " + name + ": " + describe(e));
        }
    }

    light() { this.play("light"); }
    success() { this.play("success"); }
    error() { this.play("error"); }
    mute() { this.play("mute"); }
    unmute() { this.play("unmute"); }
    enter() { this.play("enter"); }
    exit() { this.play("exit"); }
}

class ABTestingImpl extends NativeObservable {
    constructor() { super("ABTesting", {subscription_view_refresh: false}); }

    updated_remote(key, on) {
        if (key === "subscription_view_refresh") this.subscription_view_refresh = !!on;
    }
}

class ExtractorsPlatformImpl extends NativeObservable {
    constructor() { super("ExtractorsPlatform", {}); }
    rsa_key_public_der() { return this.call_native("rsa_key_public_der", [], null); }
    rsa_key_private_decrypt_pkcs1_oaep_padding(b64) { return this.call_native("rsa_key_private_decrypt_pkcs1_oaep_padding", [b64], null); }
    create_drm_crypto_session(uuid, cipher, mac) { return this.call_native("create_drm_crypto_session", [uuid, cipher, mac], null); }
    system_property(key) { return this.call_native("system_property", [key], ""); }
    useragent() { return this.call_native("useragent", [], "Mozilla/5.0 (Linux; Android) Dorromex/26.2"); }
}

// --- navigation ----------------------------------------------------------------------------------------

class NavigationViewModelImpl extends Observable {
    constructor() {
        super({
            showing_invite_view: null, showing_link_view: null, showing_settings_view: null,
            showing_report_issue_view: null, showing_player_settings_view: false, showing_history: null,
            showing_browse: null, showing_list: null, showing_login: null, showing_required_action: null,
            is_chat_visible: false, showing_is_update_required: false, showing_is_update_suggested: false,
            showing_subscription_dialog: false, showing_customer_center: false,
            showing_camera_denied_dialog: false, showing_microphone_denied_dialog: false,
        });
    }

    // A link opened from outside (ACTION_VIEW) or typed in the join dialog: a party link joins the
    // party, any other web link goes to the extractors.
    join(url) {
        const text = String(url || "").trim();
        const app = application();
        if (/^https?:\/\//i.test(text) && !/\/(share|party)[.\/]|share\.example|party\.example/i.test(text)) return this.extract(text);
        if (!app.initialized) {
            app.post_initialized_party_id = party_link_id(text);
            return;
        }
        return party_state().join(text);
    }

    join_party_id(id) {
        return party_state().join(id);
    }

    set_chat_visible(visible) {
        this.is_chat_visible = !!visible;
        if (visible) chat_state().unseen = false;
    }

    extract(url) {
        this.showing_required_action = null;
        return extractor_state().extract(url);
    }
}

// --- the root ------------------------------------------------------------------------------------------

class GraphImpl extends Observable {
    constructor() {
        super({
            platform: runtime_platform(), settings: settings(), application: application(), party: party_state(),
            extractors: extractor_state(), voice: voice_state(), player: synced_player(), alert: alert_state(),
            navigation: navigation(), sounds: sounds(), ab: ab_testing(),
        });
        runtime_info();
        extractors_platform();
        intermission();
        setTimeout(() => application().initialize(), 0);
    }
}
