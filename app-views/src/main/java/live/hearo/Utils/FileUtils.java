/*
 * Copies a picked content URI into a local cache file, and pulls a readable error body out of an
 * ExoPlayer HTTP failure. getPathFromUri guesses an extension with getImageExtension, streams the
 * content into a temp file via copy, and returns the file's path, or null if any step fails.
 * getExceptionReason walks an exception's cause chain to an InvalidResponseCodeException and
 * returns its body as UTF-8 text. It gunzips the body first when isGzipEncoded finds a gzip
 * Content-Encoding header.
 */
package live.hearo.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class FileUtils {

    public String getPathFromUri(Context context, Uri uri) {
        FileOutputStream fos = null;
        InputStream is = null;
        boolean successful = false;
        File filesDir = null;

        try {
            String fileExtension = getImageExtension(context, uri);
            is = context.getContentResolver().openInputStream(uri);
            // The file goes in the cache dir with a generated middle part, named like
            // image_picker<generated>.png.
            filesDir = File.createTempFile("image_picker", fileExtension, context.getCacheDir());
            filesDir.deleteOnExit();
            fos = new FileOutputStream(filesDir);
            // A null stream from the resolver leaves successful false, so the empty temp file's
            // path is not returned.
            if (is != null) {
                copy(is, fos);
                successful = true;
            }

        } catch (IOException ignored) {
            // ignored
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                // ignored
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                // the copy can't be trusted if it wasn't closed cleanly
                successful = false;
            }
        }
        // filesDir is non-null whenever successful is true, since successful is set only after the
        // file was created.
        return successful? filesDir.getPath() : null;
    }

    private static String getImageExtension(Context context, Uri uri) {
        String extension = null;
        try {
            String imagePath = uri.getPath();
            // Content URIs take the extension from the resolver's MIME type, e.g. image/png gives
            // png, while other schemes read it off the path. A null scheme throws and falls
            // through to the default.
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                final MimeTypeMap mime = MimeTypeMap.getSingleton();
                extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } else {
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imagePath)).toString());
            }

        } catch (Exception e) {
            // ignored
        }
        // Any failure or unknown type falls back to .jpg; the leading dot is added here because
        // createTempFile uses the suffix exactly as given.
        return "." + ((extension == null || extension.isEmpty()) ? "jpg" : extension);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4 * 1024];
        int read;
        // read returns -1 only at end of stream; a shorter count is a partial read and is written
        // as is.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    public static String decodeGzip(byte[] compressedStr) {
        ByteArrayInputStream bis = new ByteArrayInputStream(compressedStr);
        GZIPInputStream gis;
        try {
            gis = new GZIPInputStream(bis);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // len starts at 0 only to enter the loop and becomes -1 at end of stream; zero-byte
            // reads write nothing.
            while(len >= 0) {
                len = gis.read(buffer, 0, 1024);
                if (len > 0) {
                    bos.write(buffer, 0, len);
                }
            }
            byte[] decoderByte = bos.toByteArray();
            // The whole decompressed body is held in memory and read as UTF-8; a bad gzip header
            // or other IO error yields null.
            return new String(decoderByte, StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            return null;
        }
    }

    public static boolean isGzipEncoded(InvalidResponseCodeException invalidResponseCodeException) {
        boolean isGzip = false;
        for (Map.Entry<String, List<String>> param: invalidResponseCodeException.headerFields.entrySet()) {
            // The key match is exact and case-sensitive, and only the first value of the first
            // matching header is compared, e.g. gzip gives true and deflate gives false.
            if (param.getKey() != null && param.getKey().equals("Content-Encoding")) {
                isGzip = param.getValue().get(0).equals("gzip");
                break;
            }
        }
        return isGzip;
    }

    public static String getExceptionReason(Throwable e) {
        Throwable rootCause = e;
        Throwable parentCause = rootCause.getCause();
        // The chain is followed until a cause is null or is its own cause; the exception passed in
        // is never checked itself, only its causes.
        while (parentCause != null && !(rootCause == parentCause)) {
            if (parentCause instanceof InvalidResponseCodeException){
                InvalidResponseCodeException invalidResponseCodeException = (InvalidResponseCodeException) parentCause;
                if(isGzipEncoded(invalidResponseCodeException)) {
                    // If gunzipping fails, the search moves on to deeper causes instead of
                    // returning the raw bytes.
                    String decoded = decodeGzip(invalidResponseCodeException.responseBody);
                    if (decoded != null)
                        return decoded;
                }
                else
                    return new String(invalidResponseCodeException.responseBody, StandardCharsets.UTF_8);
            }
            rootCause = parentCause;
            parentCause = rootCause.getCause();
        }
        // Reached when no InvalidResponseCodeException in the chain yields a usable body.
        return null;
    }
}
