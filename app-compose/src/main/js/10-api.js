// Part 2: the back-end client. Hosts follow the settings: api / extractors 0 production, 1 staging,
// 2 development; local_api / local_extractors pick the developer's machine instead.

var environments = {
    api: ["api.dorromex.example", "api.staging.dorromex.example", "api.development.dorromex.example"],
    extractors: ["extractors.dorromex.example", "extractors.staging.dorromex.example", "extractors.development.dorromex.example"],
    local_api: "api.local.dorromex.example",
    local_extractors: "extractors.local.dorromex.example",
};

function pick(list, index) {
    const i = Math.round(Number(index) || 0);
    return list[i >= 0 && i < list.length ? i : 0];
}

function api_base() {
    const s = settings();
    return host(s.local_api ? environments.local_api : pick(environments.api, s.api));
}

function extractors_base() {
    const s = settings();
    return host(s.local_extractors ? environments.local_extractors : pick(environments.extractors, s.extractors));
}

function socket_url(path) {
    return api_base().replace(/^http/, "ws") + path;
}

class ApiError extends Error {
    constructor(message, status) {
        super(message);
        this.status = status;
    }
}

// The Firebase ID token identifies the user to the back-end; without the AppState natives (a bare
// runtime) the device's own id stands in for it.
async function auth_token() {
    const app = application();
    const token = await app.call_native("firebase_id_token", [], null);
    if (token) return token;
    return app.uid || device_id();
}

function device_id() {
    let id = localStorage.getItem("device_id");
    if (!id) {
        id = "device-" + Math.random().toString(36).slice(2, 12);
        localStorage.setItem("device_id", id);
    }
    return id;
}

async function api(method, path, body) {
    // the back-end refuses (426) an app version below its minimum
    const headers = {authorization: "Bearer " + (await auth_token()), accept: "application/json", "x-app-version": runtime_info().version};
    const config = {method: method, headers: headers, cache: "no-cache", credentials: "omit"};
    if (body !== undefined) {
        headers["content-type"] = "application/json";
        config.body = JSON.stringify(body);
    }
    const response = await fetch(api_base() + path, config);
    const text = await response.text();
    let data = null;
    try {
        data = text ? JSON.parse(text) : null;
    } catch (_) {
        data = null;
    }
    if (response.status === 426) navigation().showing_is_update_required = true;
    if (!response.ok) throw new ApiError((data && data.message) || "Networking error " + response.status, response.status);
    return data;
}

// The user's channel: the back-end pushes party state, chat, typing and invites over it.
class PartySocket {
    constructor() {
        this.socket = null;
        this.open = false;
        this.closed_by_us = false;
        this.retry = null;
    }

    async connect() {
        this.closed_by_us = false;
        if (this.socket) return;
        const token = await auth_token();
        let socket;
        try {
            socket = new WebSocket(socket_url("/v1/ws?" + encode_query({token: token})));
        } catch (e) {
            console.warn("party socket: " + describe(e));
            return;
        }
        this.socket = socket;
        socket.onopen = () => {
            this.open = true;
            web_socket_state().joined = true;
        };
        socket.onmessage = (event) => {
            try {
                on_socket_message(JSON.parse(event.data));
            } catch (e) {
                console.error("party socket message: " + describe(e));
            }
        };
        socket.onclose = () => {
            const was = this.socket === socket;
            if (was) this.socket = null;
            this.open = false;
            web_socket_state().joined = false;
            if (was && !this.closed_by_us) {
                clearTimeout(this.retry);
                this.retry = setTimeout(() => this.connect(), 5000);
            }
        };
    }

    close() {
        this.closed_by_us = true;
        clearTimeout(this.retry);
        if (this.socket) {
            const socket = this.socket;
            this.socket = null;
            socket.close(1000, "bye");
        }
    }
}

var party_socket = new PartySocket();

function on_socket_message(message) {
    const party = party_state();
    switch (message.type) {
        case "party":
            if (party.id && message.party && message.party.id === party.id) party.apply(message.party);
            break;
        case "left":
            if (party.id && message.party === party.id) party.reset();
            break;
        case "chat":
            if (message.party === party.id) chat_state().receive(message.message);
            break;
        case "typing":
            if (message.party === party.id) party.typing_from(message.user);
            break;
        case "invite":
        case "invites":
            party.refresh_inbox();
            if (message.type === "invite" && message.item && message.item.sender) {
                // the item names its sender by id (InboxItem.sender); the name comes from the recent users
                const sender = (party.recent || []).find((u) => u.id === message.item.sender);
                application().call_native("show_notification", ["Invite", (sender ? sender.name : "Someone") + " invited you to watch together"]);
            }
            break;
        case "recent":
            party.refresh_recent();
            break;
        default:
            console.debug("party socket: unknown message " + message.type);
    }
}
