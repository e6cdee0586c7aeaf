// Stand-in for the extractor script that the views app downloads (outside content): it reads the
// stub video site (stubs.views.MediaSite, at __SITE__, filled in by the server that serves this file)
// and answers in the shapes the app's models read. It runs in stadium.voice.Extractors, which
// gives it `configuration` and `host` (request, clearLocalStorage, readCookies, writeCookies,
// track, log).
var SITE = '__SITE__';
var PROVIDER = 'stubtv';
var NAME = 'Stub TV';
// the same site signed in through its web page (the app's WebView), not by password
var WEB = 'stubweb';
var WEB_NAME = 'Stub TV on the web';

function fail(message, status) {
  return { success: false, status: status || 0, message: message };
}

function onSite(url) {
  return typeof url === 'string' && url.indexOf(SITE) === 0;
}

function path(url) {
  return url.substring(SITE.length).split(/[?#]/)[0];
}

function absolute(href) {
  return href.indexOf('://') > 0 ? href : SITE.replace(/\/media\/$/, '') + href;
}

function attribute(html, pattern) {
  var m = html.match(pattern);
  return m ? m[1] : null;
}

function login(signedIn) {
  return { provider: PROVIDER, name: NAME, type: 'password', signedIn: signedIn,
    description: signedIn ? 'Signed in to ' + NAME : 'Sign in to watch members-only videos',
    thumbnail: SITE + 'thumb/' + PROVIDER + '.png' };
}

function webLogin(signedIn) {
  return { provider: WEB, name: WEB_NAME, type: 'cookies', signedIn: signedIn,
    description: signedIn ? 'Signed in to ' + NAME : 'Sign in on ' + NAME + "'s page",
    thumbnail: SITE + 'thumb/' + WEB + '.png', signInUrl: SITE + 'login', signInRedirectUrl: SITE + 'account' };
}

// the site's TV network (watch pages under tv/): signed in through a TV provider
function tvLogin(signedIn) {
  return { provider: PROVIDER + 'net', name: NAME + ' through your TV provider', type: 'primetime', signedIn: signedIn,
    signInUrl: SITE + 'tv/signin?mso={MSO}&requestor={REQUESTOR}', signInRedirectUrl: SITE + 'tv/done',
    mvpds: [ { name: 'Stub Cable', mso: 'stubcable', requestor: PROVIDER, top: true },
      { name: 'Other Cable', mso: 'othercable', requestor: PROVIDER, top: false } ] };
}

function page(url) {
  return host.request('GET', url, {}, null);
}

function form(fields) {
  var parts = [];
  for (var k in fields) parts.push(encodeURIComponent(k) + '=' + encodeURIComponent(fields[k]));
  return { 'content-type': 'application/x-www-form-urlencoded', body: parts.join('&') };
}

function base64(text) {
  var chars = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/', out = '';
  var bytes = unescape(encodeURIComponent(text));
  for (var i = 0; i < bytes.length; i += 3) {
    var n = (bytes.charCodeAt(i) << 16) | ((bytes.charCodeAt(i + 1) || 0) << 8) | (bytes.charCodeAt(i + 2) || 0);
    out += chars[(n >> 18) & 63] + chars[(n >> 12) & 63] +
      (i + 1 < bytes.length ? chars[(n >> 6) & 63] : '=') + (i + 2 < bytes.length ? chars[n & 63] : '=');
  }
  return out;
}

function post(url, fields) {
  var f = form(fields);
  return host.request('POST', url, { 'content-type': f['content-type'] }, base64(f.body));
}

// The video a watch page shows, or the answer for a page that needs signing in.
function watch(url) {
  return page(url).then(function (r) {
    if (r.status === 401) return { success: false, status: 404, message: 'Sign in to ' + NAME + ' to watch this',
      login: path(url).indexOf('tv/') === 0 ? tvLogin(false) : login(false) };
    if (r.status !== 200) return fail('This video is not available', r.status);
    var html = r.text;
    return {
      success: true,
      data: {
        url: url,
        name: attribute(html, /<title>([^<]*)<\/title>/),
        thumbnail: absolute(attribute(html, /property="og:image" content="([^"]+)"/) || ''),
        duration: attribute(html, /property="video:duration" content="([^"]+)"/),
        channel: NAME,
        provider: PROVIDER,
        media: absolute(attribute(html, /<video src="([^"]+)"/) || '')
      }
    };
  });
}

var extractors = {
  extractVersion: function () { return JSON.stringify({ success: true, data: 'stub-1' }); },

  extractable: function (url) {
    if (!onSite(url)) return JSON.stringify(fail("This link can't be played here"));
    var p = path(url).replace(/^tv\//, '');
    return JSON.stringify({ success: true, data: {
      list: p === '', browse: p === 'browse', video: p.indexOf('watch/') === 0, player: p.indexOf('watch/') === 0 } });
  },

  normalize: function (url) {
    return JSON.stringify({ success: true, data: url.split('#')[0] });
  },

  services: function () {
    return JSON.stringify({ success: true, data: [
      { name: NAME, url: SITE, thumbnail: SITE + 'thumb/' + PROVIDER + '.png', tag: PROVIDER, channel: NAME },
      { name: WEB_NAME, url: SITE, thumbnail: SITE + 'thumb/' + WEB + '.png', tag: WEB, channel: NAME } ] });
  },

  extractList: function (url) {
    return page(url).then(function (r) {
      if (r.status !== 200) return fail('The list could not be read', r.status);
      var items = [], re = /<a class="video" href="([^"]+)" data-thumbnail="([^"]+)" data-duration="([^"]+)">([^<]*)<\/a>/g, m;
      while ((m = re.exec(r.text))) {
        items.push({ url: absolute(m[1]), thumbnail: absolute(m[2]), duration: Number(m[3]), name: m[4], channel: NAME, current: false });
      }
      return { success: true, data: { name: NAME, sections: [ { name: 'Videos', type: 'thumbnails', aspect: 16 / 9, items: items } ] } };
    });
  },

  extractBrowse: function (url) {
    // a browse page that goes to the site's sign-out address signs the provider out (the app calls logout)
    return Promise.resolve({ success: true, data: { url: url, provider: PROVIDER, signOutRedirectUrl: SITE + 'logout' } });
  },

  extractVideo: function (url) {
    return watch(url).then(function (a) {
      if (a.success) delete a.data.media;
      return a;
    });
  },

  extractPlayer: function (url) {
    return watch(url).then(function (a) {
      if (!a.success) return a;
      var v = a.data;
      return { success: true, data: { url: v.media, type: 'mp4', playable: true, provider: PROVIDER, headers: {},
        video: { url: url, name: v.name, thumbnail: v.thumbnail, duration: v.duration, channel: NAME, provider: PROVIDER } } };
    });
  },

  login_request: function (id) {
    if (id !== PROVIDER && id !== WEB) return Promise.resolve(fail('Unknown provider ' + id));
    return page(SITE + 'watch/members').then(function (r) {
      return { success: true, data: id === WEB ? webLogin(r.status === 200) : login(r.status === 200) };
    });
  },

  login_password: function (id, email, password) {
    if (!email || !password) return Promise.resolve(fail('Enter your email and password'));
    return post(SITE + 'login', { email: email, password: password }).then(function (r) {
      if (r.status !== 200) return fail(r.text || 'Sign-in failed', r.status);
      host.track('extractor_login', { provider: id });
      return { success: true, data: { provider: id } };
    });
  },

  // The TV provider's page leaves its pass in the WebView's cookies; the site tells whether it holds for the mso.
  login_primetime: function (mso) {
    return page(SITE + 'tv/auth?mso=' + encodeURIComponent(mso)).then(function (r) {
      if (r.status !== 200) return fail('Your TV provider did not sign you in', r.status);
      host.track('extractor_login', { provider: PROVIDER + 'net', mso: mso });
      return { success: true, data: { provider: PROVIDER + 'net' } };
    });
  },

  // The web page's session cookie is in the WebView's cookies, which go with every request: the
  // members' page tells whether they sign in.
  login_cookies: function (id, cookies) {
    if (!cookies) return Promise.resolve(fail('No cookies were given'));
    return page(SITE + 'watch/members').then(function (r) {
      if (r.status !== 200) return fail('The sign-in on ' + NAME + "'s page did not go through", r.status);
      host.track('extractor_login', { provider: id });
      return { success: true, data: { provider: id } };
    });
  },

  logout: function (id) {
    return post(SITE + 'logout', {}).then(function (r) {
      host.writeCookies(null);
      return r.status === 200 ? { success: true } : fail('Sign-out failed', r.status);
    });
  },

  extractDebugInfo: function () {
    return Promise.resolve({ success: true, data: { version: 'stub-1', site: SITE, configuration: configuration } });
  },

  // The app's local web server hands requests for http://localhost/... here; they are read from the site.
  localServerRequest: function (referer, method, url, bodyB64, headers) {
    return host.request(method, absolute(url), {}, bodyB64).then(function (r) {
      return { success: true, data: { status: r.status, buffer_b64: r.buffer_b64,
        headers: { 'content-type': r.headers['content-type'] || 'application/octet-stream' } } };
    });
  }
};
