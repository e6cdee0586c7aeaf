package stubs.views;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import stubs.views.ViewsServer.Request;
import stubs.views.ViewsServer.Response;

/**
 * Stand-in for Amazon S3, path style (`/<bucket>/<key>` under the server's `/s3` prefix), in
 * memory: a single PUT (or POST) stores an object, with the SDK's `aws-chunked` signed body
 * unwrapped; GET/HEAD serve it back with its content type; DELETE removes it. Signatures are
 * not checked.
 */
class S3Stub {
    private static class S3Object {
        byte[] data;
        String contentType;
        String etag;
    }

    private final Map<String, S3Object> objects = new HashMap<>();

    synchronized Response handle(Request req, String bucketAndKey) {
        int slash = bucketAndKey.indexOf('/');
        // A path with no key, or with nothing before its first slash, gets this 400 here; S3
        // itself takes a path with a bucket alone as a request on the bucket.
        if (slash <= 0 || slash == bucketAndKey.length() - 1) return error(400, "InvalidRequest", "bucket and key required");
        String key = java.net.URLDecoder.decode(bucketAndKey.replace("+", "%2B"), StandardCharsets.UTF_8);
        switch (req.method) {
            case "PUT":
            // POST on a key stores the body just as PUT does, while S3 gives POST on a key other
            // meanings, such as starting a multipart upload; no query parameter is read here.
            case "POST": {
                S3Object o = new S3Object();
                o.data = isChunked(req) ? unchunk(req.body) : req.body;
                String type = req.header("Content-Type");
                o.contentType = type == null ? "application/octet-stream" : type;
                o.etag = "\"" + md5Hex(o.data) + "\"";
                objects.put(key, o);
                System.out.println("[s3] stored " + key + " (" + o.data.length + " bytes)");
                return Response.empty(200).header("ETag", o.etag);
            }
            case "GET":
            case "HEAD": {
                S3Object o = objects.get(key);
                if (o == null) return error(404, "NoSuchKey", "The specified key does not exist.");
                Response r = new Response(200, o.contentType, o.data).header("ETag", o.etag);
                if (req.method.equals("HEAD")) r.header("Content-Length", String.valueOf(o.data.length));
                return r;
            }
            case "DELETE":
                objects.remove(key);
                return Response.empty(204);
            default:
                return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private static boolean isChunked(Request req) {
        String sha = req.header("x-amz-content-sha256");
        String enc = req.header("Content-Encoding");
        return (sha != null && sha.startsWith("STREAMING-")) || (enc != null && enc.contains("aws-chunked"));
    }

    /** aws-chunked: "hex-size;chunk-signature=...\r\n" data "\r\n", ending with a 0-size chunk. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = indexOfCrlf(body, pos);
            if (lineEnd < 0) break;
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semi = header.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
            pos = lineEnd + 2;
            if (size == 0) break;
            out.write(body, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    private static int indexOfCrlf(byte[] b, int from) {
        for (int i = from; i + 1 < b.length; i++) {
            if (b[i] == '\r' && b[i + 1] == '\n') return i;
        }
        return -1;
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response error(int status, String code, String message) {
        // The RequestId is the fixed text "stub" on every error.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>stub</RequestId></Error>";
        return new Response(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }
}
