// The Compose app's JavaScript core (R.raw.bundle), part 1: the runtime.
// Kotlin (runtime/CoreRuntime) installs only runtime_observables, runtime_native_observables,
// runtime_debug and runtime_remote_log; everything else a script expects (console, timers, fetch,
// localStorage, WebSocket) is built here over the natives that runtime_native_observables hands out.
"use strict";

var global = globalThis;

// --- stores (the protocol every ObservableState binds to: $x.update / $x.sink / $x.get) ---------

class Store {
    constructor(value) {
        this.value = value === undefined ? null : value;
        this.sinks = [];
    }

    get() {
        return this.value;
    }

    // Kotlin writes a local change through update(); script code uses set(). Both notify every sink.
    update(value) {
        this.set(value);
    }

    set(value) {
        if (value === undefined) value = null;
        this.value = value;
        for (const sink of this.sinks.slice()) {
            try {
                sink(value);
            } catch (e) {
                console.error("sink failed: " + describe(e));
            }
        }
    }

    // Calls fn with the current value now and with every later value; returns an unsubscribe function.
    sink(fn) {
        if (typeof fn !== "function") return () => {};
        this.sinks.push(fn);
        fn(this.value);
        return () => {
            const i = this.sinks.indexOf(fn);
            if (i >= 0) this.sinks.splice(i, 1);
        };
    }
}

// Base of every observable: each field x lives in the store "$x"; plain properties x read and write it.
class Observable {
    constructor(fields) {
        for (const key of Object.keys(fields || {})) this.field(key, fields[key]);
    }

    field(key, value) {
        const store = new Store(value);
        Object.defineProperty(this, "$" + key, {value: store, enumerable: false});
        Object.defineProperty(this, key, {
            get: () => store.value,
            set: (v) => store.set(v),
            enumerable: true,
            configurable: true,
        });
        return store;
    }

    // Hands this object to Kotlin's runtime_native_observables[key], which puts the natives on this.native.
    register_native(key) {
        Object.defineProperty(this, "native", {value: {}, enumerable: false, writable: true});
        const register = global.runtime_native_observables && global.runtime_native_observables[key];
        this.has_native = false;
        try {
            if (typeof register === "function") this.has_native = register(this) === true;
        } catch (e) {
            // a native that fails to start leaves this observable working without it
            console.error("native " + key + ": " + describe(e));
        }
        return this.has_native;
    }

    // Calls a native if Kotlin provided it; returns fallback otherwise.
    call_native(name, args, fallback) {
        const fn = this.native && this.native[name];
        if (typeof fn !== "function") return fallback;
        return fn.apply(null, args || []);
    }
}

// One instance per key: the constructors Kotlin calls with `new runtime_observables.X()` return it.
var singletons = {};
function singleton(key, make) {
    if (!singletons[key]) singletons[key] = make();
    return singletons[key];
}

function describe(e) {
    if (e === null || e === undefined) return String(e);
    if (typeof e === "string") return e;
    if (e.message !== undefined) return (e.name ? e.name + ": " : "") + e.message + (e.stack ? "\n" + e.stack : "");
    try {
        return JSON.stringify(e);
    } catch (_) {
        return String(e);
    }
}

function app_error(e) {
    if (e === null || e === undefined) return null;
    return {message: typeof e === "string" ? e : (e.message || describe(e))};
}

// --- Global natives: timers and fetch -----------------------------------------------------------

var Global = {};
Observable.prototype.register_native.call(Global, "Global");

var js_timers = {next: 1, pending: {}};

function schedule(kind, fn, ms, args) {
    const callback = () => {
        try {
            fn.apply(null, args);
        } catch (e) {
            global.onerror({error: e});
        }
    };
    if (Global.native[kind]) return Global.native[kind](callback, ms || 0);
    // Without the natives (a bare V8 runtime) timers fire on the microtask queue, intervals once.
    const id = js_timers.next++;
    js_timers.pending[id] = true;
    Promise.resolve().then(() => {
        if (js_timers.pending[id]) {
            delete js_timers.pending[id];
            callback();
        }
    });
    return id;
}

global.setTimeout = (fn, ms, ...args) => schedule("setTimeout", fn, ms, args);
global.setInterval = (fn, ms, ...args) => schedule("setInterval", fn, ms, args);
global.setImmediate = (fn, ...args) => {
    if (Global.native.setImmediate) return Global.native.setImmediate(() => fn.apply(null, args));
    return schedule("setTimeout", fn, 0, args);
};
global.clearTimeout = (id) => {
    if (id === undefined || id === null) return;
    if (Global.native.clearTimeout) Global.native.clearTimeout(id);
    else delete js_timers.pending[id];
};
global.clearInterval = (id) => {
    if (id === undefined || id === null) return;
    if (Global.native.clearInterval) Global.native.clearInterval(id);
    else delete js_timers.pending[id];
};

function sleep(ms) {
    return new Promise((resolve) => setTimeout(resolve, ms));
}

class Headers {
    constructor(map) {
        this.map = {};
        for (const key of Object.keys(map || {})) this.map[key.toLowerCase()] = String(map[key]);
    }

    get(name) {
        const v = this.map[String(name).toLowerCase()];
        return v === undefined ? null : v;
    }

    has(name) {
        return this.get(name) !== null;
    }
}

// Wraps the native FetchResponse (status, redirected, url, headers, text(), json(), bytes(), arrayBuffer()).
class Response {
    constructor(native) {
        this.native = native;
        this.status = native.status;
        this.ok = this.status >= 200 && this.status < 300;
        this.redirected = native.redirected;
        this.url = native.url;
        this.headers = new Headers(native.headers);
    }

    async text() {
        return await this.native.text();
    }

    async json() {
        return JSON.parse(await this.native.text());
    }

    async bytes() {
        return await this.native.bytes();
    }

    async arrayBuffer() {
        return await this.native.arrayBuffer();
    }
}

global.fetch = async (url, config) => {
    if (!Global.native.fetch) throw new Error("fetch is not available");
    const c = Object.assign({}, config || {});
    if (c.headers instanceof Headers) c.headers = c.headers.map;
    const native = await Global.native.fetch(String(url), c);
    return new Response(native);
};

// --- console over runtime_remote_log --------------------------------------------------------------

var log_lines = [];

function log_line(level, args) {
    const message = args.map((a) => (typeof a === "string" ? a : describe(a))).join(" ");
    log_lines.push(level + ": " + message);
    if (log_lines.length > 200) log_lines.shift();
    // The remote console (the dev server's /echo) only gets lines in development or debug mode.
    const development = singletons.SettingsState && singletons.SettingsState.development;
    if ((global.runtime_debug || development) && typeof global.runtime_remote_log === "function") {
        try {
            global.runtime_remote_log(JSON.stringify({level: level, message: message}));
        } catch (_) {
            // the remote console is best effort
        }
    }
}

global.console = {
    log: (...a) => log_line("log", a),
    info: (...a) => log_line("info", a),
    debug: (...a) => log_line("debug", a),
    warn: (...a) => log_line("warn", a),
    error: (...a) => log_line("error", a),
};

// Kotlin calls these unconditionally (timer callbacks, rejected promises with no handler).
global.onerror = (event) => {
    const error = event && event.error !== undefined ? event.error : event;
    console.error("uncaught: " + describe(error));
    if (singletons.AppState && singletons.AppState.initialized) singletons.AppState.display_error(app_error(error).message);
};

global.onunhandledrejection = (event) => {
    console.error("unhandled rejection: " + describe(event && event.reason));
};

// --- localStorage ---------------------------------------------------------------------------------

var LocalStorage = new Observable({});
LocalStorage.register_native("LocalStorage");
LocalStorage.memory = {};

global.localStorage = {
    getItem: (k) => {
        if (LocalStorage.native.getItem) {
            const v = LocalStorage.native.getItem(String(k));
            return v === undefined ? null : v;
        }
        return Object.prototype.hasOwnProperty.call(LocalStorage.memory, k) ? LocalStorage.memory[k] : null;
    },
    setItem: (k, v) => {
        if (LocalStorage.native.setItem) LocalStorage.native.setItem(String(k), String(v));
        else LocalStorage.memory[k] = String(v);
    },
    removeItem: (k) => {
        if (LocalStorage.native.removeItem) LocalStorage.native.removeItem(String(k));
        else delete LocalStorage.memory[k];
    },
    clear: () => {
        if (LocalStorage.native.clear) LocalStorage.native.clear();
        else LocalStorage.memory = {};
    },
};

function load_json(key, fallback) {
    try {
        const text = localStorage.getItem(key);
        return text ? JSON.parse(text) : fallback;
    } catch (_) {
        return fallback;
    }
}

function save_json(key, value) {
    localStorage.setItem(key, JSON.stringify(value));
}

// --- WebSocket over the native (connect / send / close; Kotlin calls _onopen, _onmessage, _onclose, _onerror) ---

class WebSocket extends Observable {
    constructor(url) {
        super({});
        this.url = url;
        this.readyState = WebSocket.CONNECTING;
        this.onopen = this.onmessage = this.onclose = this.onerror = null;
        if (!this.register_native("WebSocket")) throw new Error("WebSocket is not available");
        this.native.connect(String(url));
    }

    send(text) {
        this.native.send(String(text));
    }

    close(code, reason) {
        this.readyState = WebSocket.CLOSING;
        this.native.close(code === undefined ? 1000 : code, reason === undefined ? "" : reason);
    }

    _onopen() {
        this.readyState = WebSocket.OPEN;
        if (this.onopen) this.onopen({});
    }

    _onmessage(event) {
        if (this.onmessage) this.onmessage({data: event && event.data});
    }

    _onclose(event) {
        this.readyState = WebSocket.CLOSED;
        if (this.onclose) this.onclose({code: event && event.code, reason: event && event.reason});
    }

    _onerror(message) {
        this.readyState = WebSocket.CLOSED;
        if (this.onerror) this.onerror({message: message});
        if (this.onclose) this.onclose({code: 1006, reason: String(message)});
    }
}
WebSocket.CONNECTING = 0;
WebSocket.OPEN = 1;
WebSocket.CLOSING = 2;
WebSocket.CLOSED = 3;
global.WebSocket = WebSocket;

// --- hosts ------------------------------------------------------------------------------------------
// Kotlin may set runtime_hosts to lines "host.<name>=<base url>" (from the system properties host.*);
// a host without a line keeps its own https address.

function host(name) {
    const lines = typeof global.runtime_hosts === "string" ? global.runtime_hosts.split("\n") : [];
    for (const line of lines) {
        const i = line.indexOf("=");
        if (i > 0 && line.slice(0, i).trim() === "host." + name) return line.slice(i + 1).trim().replace(/\/+$/, "");
    }
    return "https://" + name;
}

function encode_query(params) {
    return Object.keys(params)
        .filter((k) => params[k] !== undefined && params[k] !== null)
        .map((k) => encodeURIComponent(k) + "=" + encodeURIComponent(params[k]))
        .join("&");
}
