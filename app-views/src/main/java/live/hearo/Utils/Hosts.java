package live.hearo.Utils;

/**
 * Points a host that the code names elsewhere: the system property host.&lt;host name&gt; (a base
 * URL such as http://127.0.0.1:8601, which may carry a path) replaces the scheme, host and port of
 * the code's URL. Without the property the code's own URL is kept.
 */
public final class Hosts {

    private Hosts() {
    }

    /**
     * The base URL set for host, or null when none is set.
     */
    public static String get(String host) {
        String base = System.getProperty("host." + host);
        if (base == null || base.trim().isEmpty()) return null;
        base = base.trim();
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /**
     * url with its scheme://host[:port] replaced by the base set for its host; the path and query
     * are kept after the base.
     */
    public static String url(String url) {
        int start = url.indexOf("://");
        if (start < 0) return url;
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) end++;
        String authority = url.substring(start + 3, end);
        int colon = authority.lastIndexOf(':');
        String base = get(colon < 0 ? authority : authority.substring(0, colon));
        return base == null ? url : base + url.substring(end);
    }
}
