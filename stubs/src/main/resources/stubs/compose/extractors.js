// Stand-in for the Compose app's extractor script (extractors.js, downloaded from the extractor host
// and evaluated by the JS core): it extracts from the pages that the stub's ExtractorSite serves.
// Video pages (Open Graph tags) give a Video and an mp4-type Player, pages of a.video links give a
// List, a 401 asks to sign in (CookiesLogin).
(function () {
    function origin(url) {
        var m = String(url).match(/^[a-z]+:\/\/[^\/]+/i);
        return m ? m[0] : "";
    }

    function resolve(base, href) {
        if (!href) return null;
        if (/^[a-z]+:\/\//i.test(href)) return href;
        if (href.charAt(0) === "/") return origin(base) + href;
        return base.replace(/[^\/]*([?#].*)?$/, "") + href;
    }

    function unescape_html(s) {
        return String(s).replace(/&quot;/g, "\"").replace(/&lt;/g, "<").replace(/&gt;/g, ">").replace(/&#39;/g, "'").replace(/&amp;/g, "&");
    }

    function meta(html) {
        var out = {};
        var re = /<meta\s+property="([^"]+)"\s+content="([^"]*)"/g, m;
        while ((m = re.exec(html))) out[m[1]] = unescape_html(m[2]);
        re = /<link\s+rel="([^"]+)"\s+href="([^"]*)"/g;
        while ((m = re.exec(html))) out["link:" + m[1]] = unescape_html(m[2]);
        var title = html.match(/<title>([^<]*)<\/title>/);
        out.title = title ? unescape_html(title[1]) : null;
        return out;
    }

    function provider_of(url, ctx) {
        var services = ctx.services || [];
        var best = null;
        for (var i = 0; i < services.length; i++) {
            var s = services[i];
            if (url.indexOf(s.url) === 0 && (!best || s.url.length > best.url.length)) best = s;
        }
        return best ? best.provider : origin(url).replace(/^[a-z]+:\/\//i, "");
    }

    function video_of(url, m, provider) {
        var duration = Number(m["video:duration"]);
        var skip = (m["video:skip"] || "").split(" "); // "type start end"
        return {
            type: "video", provider: provider, url: url, name: m["og:title"] || m.title, channel: null,
            description: m["og:description"] || null, thumbnail: resolve(url, m["og:image"]),
            duration: isFinite(duration) && duration > 0 ? duration : null, offset: null,
            playlist: resolve(url, m["link:playlist"]), next: resolve(url, m["link:next"]), skips: skip[0] ? [{type: skip[0], start: Number(skip[1]), end: skip[2] ? Number(skip[2]) : null}] : null, edits: null,
        };
    }

    function player_of(url, m, provider) {
        return {
            provider: provider, type: "mp4", url: null, local: null,
            mp4s: [{url: resolve(url, m["og:video"]), width: Number(m["og:video:width"]) || 640, height: Number(m["og:video:height"]) || 360}],
            subtitles: null, headers: null, widevine_license_url: null, widevine_server_certificate: null,
            widevine_server_certificate_url: null, fairplay_license_url: null, fairplay_skd_to_content_id_url: null,
            fairplay_certificate: null, atDocumentEndScript: null, userAgent: null,
        };
    }

    function list_of(url, html, m, provider) {
        var items = [];
        var re = /<a class="video" href="([^"]+)" data-duration="([^"]*)" data-thumbnail="([^"]*)">([^<]*)<\/a>/g, a;
        while ((a = re.exec(html))) {
            items.push({
                type: "video", url: resolve(url, a[1]), name: unescape_html(a[4]), channel: null, provider: provider,
                description: null, tag: null, thumbnail: resolve(url, a[3]), imdb: null, offset: null,
                duration: Number(a[2]) || null,
            });
        }
        if (!items.length) return null;
        return {type: "list", name: m.title || provider, provider: provider,
            sections: [{name: m.title || provider, type: "videos", aspect: 16 / 9, wrap: true, items: items}]};
    }

    function login_for(provider, ctx) {
        var services = ctx.services || [];
        for (var i = 0; i < services.length; i++) {
            if (services[i].provider === provider && services[i].login) {
                var site = origin(services[i].url);
                return {type: "cookies", signInUrl: site + "/pages/login", signInRedirectUrl: site + "/pages/signed-in",
                    signInRedirectScript: null, atDocumentEndScript: null, userAgent: null};
            }
        }
        return null;
    }

    globalThis.extractors = {
        version: "stub-1",

        extract: async function (url, ctx) {
            var provider = provider_of(url, ctx);
            var response = await ctx.fetch(url, {headers: {"user-agent": ctx.platform.useragent()}});
            if (response.status === 401) {
                var login = login_for(provider, ctx);
                if (!login) throw new Error("This page needs a sign in.");
                return {provider: provider, login: login};
            }
            if (!response.ok) throw new Error("The page answered " + response.status + ".");
            var html = await response.text();
            var m = meta(html);
            if (m["og:video"]) return {video: video_of(url, m, provider), player: player_of(url, m, provider)};
            var list = list_of(url, html, m, provider);
            if (list) return {list: list};
            return {browse: {url: url, userAgent: ctx.platform.useragent(), atDocumentEndScript: null}};
        },

        login: async function (provider, ctx) {
            return login_for(provider, ctx);
        },

        logout: async function (provider, ctx) {
            return null;
        },

        test_items: async function (ctx) {
            var services = ctx.services || [];
            var items = [];
            for (var i = 0; i < services.length; i++) {
                if (services[i].login) continue;
                var result = await this.extract(services[i].url, ctx);
                if (result.list) items = items.concat(result.list.sections[0].items);
            }
            return items;
        },
    };
})();
