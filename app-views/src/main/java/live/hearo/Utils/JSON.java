package live.hearo.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Gson in one place: parse gives null for null or malformed JSON instead of throwing; stringify
 * leaves null fields out.
 */
public class JSON {

    private static final Gson gson = new Gson();

    public static <T> T parse(String json, Class<T> type) {
        if (json == null) return null;
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            AppLog.v("JSON.parse failed for " + type.getSimpleName(), e.getMessage());
            return null;
        }
    }

    public static <T> T parse(String json, TypeToken<T> type) {
        if (json == null) return null;
        try {
            return gson.fromJson(json, type.getType());
        } catch (JsonParseException e) {
            AppLog.v("JSON.parse failed for " + type, e.getMessage());
            return null;
        }
    }

    /**
     * Objects that Gson cannot serialise (such as cyclic player objects) give null.
     */
    public static String stringify(Object object) {
        try {
            return gson.toJson(object);
        } catch (RuntimeException | StackOverflowError e) {
            return null;
        }
    }
}
