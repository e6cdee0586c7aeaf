package live.hearo.DataRetriver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import live.hearo.Model.LoginsData;
import live.hearo.Utils.JSON;
import live.hearo.extractors.ExtractorInstance;
import stadium.voice.Extractors;

/**
 * Asks the extractor for the TV-provider logins as soon as it is constructed, and hands the list
 * to onData. The extractor answers {"success":true,"data":[LoginsData…]}; a failed or unreadable
 * answer gives null.
 */
public abstract class LoginsDataRetriver {

    protected LoginsDataRetriver() {
        new ExtractorInstance() {
            @Override
            public void onExtractor(Extractors extractors) {
                extractors.logins(json -> onData(parse(json)));
            }

            @Override
            public void onFailure() {
                onData(null);
            }
        };
    }

    static List<LoginsData> parse(String json) {
        try {
            JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
            JsonElement success = answer.get("success");
            if (success == null || !success.getAsBoolean() || !answer.has("data")) return null;
            return JSON.parse(answer.get("data").toString(), new TypeToken<List<LoginsData>>() {});
        } catch (RuntimeException e) {
            return null;
        }
    }

    public abstract void onData(List<LoginsData> data);
}
