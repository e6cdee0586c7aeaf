// Part 4: services and extraction. The extractor script (extractors.js) is downloaded from the
// extractors host and evaluated through the Runtime native; it defines the global `extractors`:
//   extract(url, ctx) -> Promise of Extractable {player?, video?, browse?, list?, login?}
//   login(provider, ctx) -> Promise of CookiesLogin;  logout(provider, ctx) -> Promise
//   test_items(ctx) -> Promise of ListItem[]   (development test data)
// ctx = {fetch, platform (ExtractorsPlatform), base (the extractors host), services (Service[])}.

function extractor_context() {
    return {fetch: fetch, platform: extractors_platform(), base: extractors_base(), console: console, services: extractor_state().services};
}

function evaluate_script(name, text) {
    const runtime = runtime_info();
    if (runtime.native && typeof runtime.native.evaluate === "function") {
        const bytes = new Uint8Array(unescape(encodeURIComponent(text)).split("").map((c) => c.charCodeAt(0)));
        runtime.native.evaluate(name, bytes, false);
    } else {
        (0, eval)(text);
    }
}

function load_logins() {
    return load_json("service_logins", {});
}

class ExtractorStateImpl extends Observable {
    constructor() {
        super({
            services: [], alerts: [], test_items: [], continue_watching: [], extracting: null, extractable: null,
            extracting_video: false, player: null, player_error: null,
        });
        this.loaded = null;
        this.cache = {};
        this.last_playback = 0;
        history_state().$videos.sinks.push((videos) => {
            this.continue_watching = (videos || [])
                .filter((v) => v.offset && v.duration && v.offset < v.duration * 0.95)
                .map(video_of);
        });
    }

    load() {
        this.loaded = this.load_services().then(() => this.fetch_script());
        this.loaded.catch((e) => console.error("extractors: " + describe(e)));
        return this.loaded;
    }

    async fetch_script() {
        const response = await fetch(extractors_base() + "/extractors.js", {cache: "no-cache", credentials: "omit"});
        if (!response.ok) throw new Error("Unable to load extractors (" + response.status + ")");
        evaluate_script("extractors.js", await response.text());
        this.cache = {};
        if (typeof global.extractors !== "object" || !global.extractors) throw new Error("extractors.js defines no extractors");
        if (settings().development_test_data && global.extractors.test_items) {
            this.test_items = await global.extractors.test_items(extractor_context());
        } else {
            this.test_items = [];
        }
        return global.extractors;
    }

    async script() {
        if (!this.loaded) this.load();
        return await this.loaded;
    }

    async load_services() {
        try {
            const data = await api("GET", "/v1/services");
            const logins = load_logins();
            this.services = (data.services || []).map((s) => s.login
                ? Object.assign({}, s, {login: Object.assign({}, s.login, {signedIn: !!logins[s.provider]})}) : s);
            this.alerts = data.alerts || [];
        } catch (e) {
            console.warn("services: " + describe(e));
        }
    }

    // Extraction without navigation, cached by url (the player resolves party videos with it).
    async run(url) {
        if (this.cache[url]) return this.cache[url];
        const script = await this.script();
        const result = await script.extract(url, extractor_context());
        if (result && result.player) this.cache[url] = result;
        return result;
    }

    async extract(url) {
        const nav = navigation();
        this.extracting_video = true;
        try {
            const result = await this.run(url);
            this.extractable = null;
            if (!result) throw new Error("Nothing to watch was found on this page.");
            if (result.login) {
                nav.showing_login = new LoginViewModelImpl(result.login, result.provider || null);
            } else if (result.list) {
                nav.showing_list = new ListViewModelImpl(result.list);
            } else if (result.browse) {
                nav.showing_browse = new BrowseViewModelImpl(result.browse);
            } else if (result.video) {
                nav.showing_list = null;
                nav.showing_browse = null;
                nav.showing_history = null;
                await party_state().play(Object.assign({url: url}, result.video));
            } else {
                throw new Error("Nothing to watch was found on this page.");
            }
            return result;
        } catch (e) {
            application().display_error(app_error(e).message);
        } finally {
            this.extracting_video = false;
        }
    }

    // Every 5 s while playing (SyncedPlayerNative): progress goes to the watch history.
    playback(position, duration) {
        const video = party_state().video;
        if (!video || !video.url) return;
        skip_view_state().at(position);
        const t = Date.now();
        if (t - this.last_playback < 30000) return;
        this.last_playback = t;
        api("POST", "/v1/users/me/history", {
            item: {type: video.type || "video", url: video.url, name: video.name || null, channel: video.channel || null,
                provider: video.provider || null, description: video.description || null, thumbnail: video.thumbnail || null},
            offset: position, duration: duration,
        }).then((videos) => (history_state().videos = videos)).catch((e) => console.warn("history: " + describe(e)));
    }

    playback_error(message, code) {
        this.player_error = String(message) + (code !== null && code !== undefined ? " (" + code + ")" : "");
        console.error("playback: " + this.player_error);
    }

    player_retry() {
        this.player_error = null;
        const player = synced_player();
        player.player_url = null;
        delete this.cache[party_state().video && party_state().video.url];
        return player.set_video(party_state().video);
    }

    service_thumbnail(provider) {
        const service = this.services.find((s) => s.provider === provider);
        return service ? service.thumbnail : null;
    }

    fairplay_skd_to_content_id(skd) {
        return skd ? String(skd).replace(/^skd:\/\//, "") : null;
    }

    reload_continue_watching(forced) {
        if (forced || !history_state().videos.length) return history_state().refresh();
    }

    async service_login(provider) {
        const script = await this.script();
        const login = script.login ? await script.login(provider, extractor_context()) : null;
        if (!login) throw new Error("This service needs no sign in.");
        navigation().showing_login = new LoginViewModelImpl(login, provider);
        return true;
    }

    async service_logout(provider) {
        const script = await this.script();
        if (script.logout) await script.logout(provider, extractor_context());
        const service = this.services.find((s) => s.provider === provider);
        if (service) {
            const domain = service.url.replace(/^https?:\/\//, "").replace(/[:\/].*$/, "");
            await new Promise((resolve, reject) => {
                if (!extractors_platform().call_native("clear_cookies", [domain, resolve, reject], false)) resolve(null);
            }).catch(() => null);
        }
        const logins = load_logins();
        delete logins[provider];
        save_json("service_logins", logins);
        this.cache = {};
        await this.load_services();
        return true;
    }

    signed_in(provider) {
        const logins = load_logins();
        logins[provider] = true;
        save_json("service_logins", logins);
        this.cache = {};
        return this.load_services();
    }
}

// --- watch history ---------------------------------------------------------------------------------

class HistoryStateImpl extends Observable {
    constructor() {
        super({videos: [], error: null});
    }

    open(url) {
        return extractor_state().extract(url);
    }

    async refresh() {
        try {
            this.error = null;
            this.videos = await api("GET", "/v1/users/me/history");
        } catch (e) {
            this.error = app_error(e);
        }
    }
}

// --- login, browse and list screens ----------------------------------------------------------------

class LoginViewModelImpl extends Observable {
    constructor(login, provider) {
        super({login: login || null, error: null, finished: false});
        this.provider = provider || (login && login.provider) || null;
        this.source = login || null;
    }

    // async: the Kotlin model takes the call's result as a value (a Promise), never undefined
    async retry() {
        this.error = null;
        this.finished = false;
        this.login = this.source;
    }

    // Called for every page the sign-in WebView opens; true once the service redirected back (signed in).
    navigated(url) {
        const login = this.login;
        if (!login || !url) return false;
        if (login.signInRedirectUrl && String(url).indexOf(login.signInRedirectUrl) === 0) {
            this.finish();
            return true;
        }
        return false;
    }

    // Console output of the injected script: {"signedIn": true} or {"error": "..."} as JSON.
    output(data) {
        let message = null;
        try {
            message = JSON.parse(data);
        } catch (_) {
            return;
        }
        if (message && message.error) this.error = {message: String(message.error)};
        else if (message && message.signedIn) this.finish();
    }

    finish() {
        if (this.finished) return;
        this.finished = true;
        if (this.provider) extractor_state().signed_in(this.provider);
        const nav = navigation();
        if (nav.showing_login === this) nav.showing_login = null;
    }
}

class BrowseViewModelImpl extends Observable {
    constructor(browse) {
        super({extraction: browse || null, finished: false, error: null, required_login: null});
    }

    reload() {
        this.error = null;
        this.finished = false;
        const e = this.extraction;
        this.extraction = e ? Object.assign({}, e) : null;
    }

    // A page the browser opened: a playable one starts the video, a login page asks to sign in.
    navigated(url) {
        if (!url || (this.extraction && url === this.extraction.url)) return false;
        extractor_state().run(url).then((result) => {
            if (!result) return;
            if (result.login) this.required_login = new LoginViewModelImpl(result.login, result.provider || null);
            else if (result.video) {
                this.finished = true;
                const nav = navigation();
                if (nav.showing_browse === this) nav.showing_browse = null;
                party_state().play(Object.assign({url: url}, result.video));
            }
        }).catch(() => null);
        return false;
    }

    output(data) {
        try {
            const message = JSON.parse(data);
            if (message && message.url) this.navigated(message.url);
            if (message && message.error) this.error = {message: String(message.error)};
        } catch (_) {
            // plain console output of the page
        }
    }
}

class ListViewModelImpl extends Observable {
    constructor(list) {
        super({extraction: list || null, finished: !!list, error: null});
    }

    // A "playlist" row opens the next list in place.
    async navigated(url) {
        this.finished = false;
        this.error = null;
        try {
            const result = await extractor_state().run(url);
            if (result && result.list) this.extraction = result.list;
            else if (result && result.video) await extractor_state().extract(url);
            else throw new Error("Nothing to watch was found on this page.");
        } catch (e) {
            this.error = app_error(e);
        } finally {
            this.finished = true;
        }
    }
}
