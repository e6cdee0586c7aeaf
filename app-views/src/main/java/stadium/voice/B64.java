package stadium.voice;

import java.util.Base64;

/** Base64 for the bodies that LocalWebServer hands between HTTP and the extractor script. */
public class B64 {
    public static String encodeBytes(byte[] source) {
        return Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String s) {
        return Base64.getDecoder().decode(s);
    }
}
