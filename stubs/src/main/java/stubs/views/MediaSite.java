/*
 * Routes each path under the site through one chain of checks in handle. GET-only pages are
 * matched before the POST switch, and any path left unmatched gets 404. Accounts, sessions and TV
 * passes are kept only in this instance's concurrent maps, so they last only as long as the
 * instance. A cookie counts only when its value is a key of the matching map. The video table is
 * static and shared, and it feeds the list, the watch pages and the length of each WAV file.
 */
package stubs.views;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the video sites that the views app's extractor script reads (outside content): a
 * small site under `/media/` with a list page, watch pages (title, thumbnail, media file), a page
 * that needs a signed-in account, sign-up / sign-in / sign-out with a session cookie (also a sign-in
 * page for a browser, whose form goes on to the account page), and the media itself: a short WAV
 * tone made on request, a PNG thumbnail. The members' page also lets in the subscribers of a TV
 * provider (mso), who sign in at the provider's page (`/tv/signin`, a `tvpass` cookie for that mso,
 * then `/tv/done`); `/tv/auth?mso=` tells whether that cookie holds; `/tv/watch/` are the same
 * watch pages on the site's TV network.
 */
class MediaSite {
    /** id -> {name, seconds, members only} */
    private static final Map<String, Object[]> VIDEOS = new LinkedHashMap<>();

    static {
        VIDEOS.put("intro", new Object[]{"Intro to the party", 2, false});
        VIDEOS.put("tone", new Object[]{"A long tone", 30, false});
        VIDEOS.put("members", new Object[]{"Members' premiere", 3, true});
    }

    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** TV-provider pass -> mso */
    private final Map<String, String> tvPasses = new ConcurrentHashMap<>();

    ViewsServer.Response handle(ViewsServer.Request req, String path) {
        if (path.equals("") || path.equals("/")) return html(200, list());
        if (path.startsWith("/watch/")) return watch(req, path.substring("/watch/".length()));
        if (path.startsWith("/tv/watch/")) return watch(req, path.substring("/tv/watch/".length()));
        if (path.equals("/tv/signin") && req.method.equals("GET")) return html(200, "<html><head><title>Your TV provider</title></head><body>"
                + "<form method=\"post\" action=\"/media/tv/signin\"><input name=\"email\"><input name=\"password\" type=\"password\">"
                + "<input type=\"hidden\" name=\"mso\" value=\"" + req.query("mso") + "\"><button>Sign in</button></form></body></html>");
        if (path.equals("/tv/done")) return html(200, "<html><head><title>Signed in</title></head><body>You can go back to the app</body></html>");
        if (path.equals("/tv/auth")) {
            String pass = cookie(req, "tvpass", tvPasses);
            return pass != null && tvPasses.get(pass).equals(req.query("mso")) ? html(200, "authorized") : html(401, "not authorized");
        }
        if (path.startsWith("/files/") && path.endsWith(".wav")) return media(path.substring(7, path.length() - 4));
        if (path.startsWith("/thumb/") && path.endsWith(".png")) return thumbnail(path.substring(7, path.length() - 4));
        if (path.equals("/browse")) return html(200, "<html><head><title>Browse</title></head><body>" + list() + "</body></html>");
        if (path.equals("/login") && req.method.equals("GET")) return html(200, "<html><head><title>Sign in</title></head><body>"
                + "<form method=\"post\" action=\"/media/login\"><input name=\"email\"><input name=\"password\" type=\"password\">"
                + "<input type=\"hidden\" name=\"next\" value=\"/media/account\"><button>Sign in</button></form></body></html>");
        if (path.equals("/account")) {
            String session = session(req);
            if (session == null) return html(401, "sign in to see your account");
            return html(200, "<html><head><title>Account</title></head><body>Signed in as " + sessions.get(session) + "</body></html>");
        }
        if (req.method.equals("POST")) {
            Map<String, String> form = req.form();
            String email = form.getOrDefault("email", ""), password = form.getOrDefault("password", "");
            switch (path) {
                case "/register":
                    if (email.isEmpty() || password.isEmpty()) return html(400, "email and password are required");
                    if (accounts.putIfAbsent(email, password) != null) return html(409, "account exists");
                    return html(201, "registered");
                case "/login":
                    if (!password.isEmpty() && password.equals(accounts.get(email))) {
                        String session = UUID.randomUUID().toString();
                        sessions.put(session, email);
                        // the browser's form goes on to its next page, the script's request is answered here
                        String next = form.get("next");
                        return (next == null ? html(200, "signed in") : html(303, "signed in").header("Location", next))
                                .header("Set-Cookie", "session=" + session + "; Path=/");
                    }
                    return html(401, "Wrong email or password");
                case "/tv/signin":
                    if (password.isEmpty() || !password.equals(accounts.get(email))) return html(401, "Wrong email or password");
                    String pass = UUID.randomUUID().toString();
                    tvPasses.put(pass, form.getOrDefault("mso", ""));
                    return html(303, "signed in").header("Location", "/media/tv/done").header("Set-Cookie", "tvpass=" + pass + "; Path=/");
                case "/logout":
                    String session = session(req);
                    if (session != null) sessions.remove(session);
                    return html(200, "signed out").header("Set-Cookie", "session=; Path=/; Max-Age=0");
                default:
                    break;
            }
        }
        return html(404, "not found");
    }

    private String session(ViewsServer.Request req) {
        return cookie(req, "session", sessions);
    }

    private static String cookie(ViewsServer.Request req, String name, Map<String, String> valid) {
        String cookie = req.header("cookie");
        if (cookie == null) return null;
        for (String c : cookie.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name) && valid.containsKey(kv[1])) return kv[1];
        }
        return null;
    }

    private static String list() {
        StringBuilder b = new StringBuilder("<ul>");
        for (Map.Entry<String, Object[]> v : VIDEOS.entrySet()) {
            b.append("<li><a class=\"video\" href=\"/media/watch/").append(v.getKey())
                    .append("\" data-thumbnail=\"/media/thumb/").append(v.getKey())
                    .append(".png\" data-duration=\"").append(v.getValue()[1]).append("\">")
                    .append(v.getValue()[0]).append("</a></li>");
        }
        return b.append("</ul>").toString();
    }

    private ViewsServer.Response watch(ViewsServer.Request req, String id) {
        Object[] v = VIDEOS.get(id);
        if (v == null) return html(404, "no such video");
        if ((Boolean) v[2] && session(req) == null && cookie(req, "tvpass", tvPasses) == null) return html(401, "sign in to watch");
        return html(200, "<html><head><title>" + v[0] + "</title>"
                + "<meta property=\"og:title\" content=\"" + v[0] + "\">"
                + "<meta property=\"og:image\" content=\"/media/thumb/" + id + ".png\">"
                + "<meta property=\"video:duration\" content=\"" + v[1] + "\">"
                + "</head><body><h1>" + v[0] + "</h1><video src=\"/media/files/" + id + ".wav\"></video></body></html>");
    }

    /** A mono 8 kHz 16-bit tone as long as the video says. */
    private static ViewsServer.Response media(String id) {
        Object[] v = VIDEOS.get(id);
        if (v == null) return html(404, "no such file");
        int rate = 8000, samples = rate * (Integer) v[1];
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return new ViewsServer.Response(200, "audio/wav", b.array());
    }

    /** A plain placeholder: one solid colour per video. */
    private static ViewsServer.Response thumbnail(String id) {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
            g.fillRect(0, 0, 160, 90);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return new ViewsServer.Response(200, "image/png", out.toByteArray());
        } catch (java.io.IOException e) {
            return html(500, String.valueOf(e));
        }
    }

    private static ViewsServer.Response html(int status, String body) {
        return new ViewsServer.Response(status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
