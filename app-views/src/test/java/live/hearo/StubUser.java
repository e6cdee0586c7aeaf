/*
 * Creates an extra user on the stub back-end the way the app does and then makes API calls as that
 * user. signUp sends three requests in order: the app's guest sign-up, whose answer holds an id
 * and a password in its token field; a Cognito SignUp with those; and an InitiateAuth whose ID
 * token becomes the user's token. Both signUp and call go through send, which posts JSON over
 * HttpURLConnection and parses the answer.
 */
package live.hearo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.views.ViewsServer;

/**
 * A second user of the stub back-end, made through its API as the app makes one: POST /u/signup,
 * then Cognito SignUp (a guest's) and sign-in with the returned token; its calls carry the ID token.
 */
public class StubUser {
    private final String base;
    public final String id;
    public final String name;
    public final String token;

    private StubUser(String base, String id, String name, String token) {
        this.base = base;
        this.id = id;
        this.name = name;
        this.token = token;
    }

    public static StubUser signUp(ViewsServer server, String name) throws IOException {
        String base = "http://127.0.0.1:" + server.port();
        JsonObject post = new JsonObject();
        post.addProperty("type", "GUEST");
        post.addProperty("username", name);
        JsonObject data = send(base, "POST", "/u/signup", null, post, null).getAsJsonObject().getAsJsonObject("data");
        String id = data.get("id").getAsString();
        // The back-end's token field serves as the Cognito password in the next two requests.
        String password = data.get("token").getAsString();
        JsonObject signUp = new JsonObject();
        signUp.addProperty("ClientId", "YOUR_PROD_CLIENT_ID");
        signUp.addProperty("Username", id);
        signUp.addProperty("Password", password);
        // custom:type marks the Cognito user as a guest, matching the type sent to /u/signup.
        signUp.add("UserAttributes", JsonParser.parseString("[{\"Name\":\"custom:type\",\"Value\":\"GUEST\"}]"));
        send(base, "POST", "/cognito-idp/", null, signUp, "SignUp");
        JsonObject auth = new JsonObject();
        auth.addProperty("ClientId", "YOUR_PROD_CLIENT_ID");
        auth.addProperty("AuthFlow", "USER_PASSWORD_AUTH");
        JsonObject params = new JsonObject();
        params.addProperty("USERNAME", id);
        params.addProperty("PASSWORD", password);
        auth.add("AuthParameters", params);
        // USER_PASSWORD_AUTH sends the password directly; AuthenticationResult.IdToken from the
        // answer becomes the token for later calls.
        JsonObject result = send(base, "POST", "/cognito-idp/", null, auth, "InitiateAuth").getAsJsonObject();
        return new StubUser(base, id, name, result.getAsJsonObject("AuthenticationResult").get("IdToken").getAsString());
    }

    /** An API call as this user; answers the envelope's data. */
    public JsonElement call(String method, String path, JsonObject body) throws IOException {
        JsonObject answer = send(base, method, path, token, body, null).getAsJsonObject();
        // A false success flag throws with the whole answer in the message, so the caller can see
        // why.
        if (!answer.get("success").getAsBoolean()) throw new IOException(method + " " + path + ": " + answer);
        return answer.get("data");
    }

    private static JsonElement send(String base, String method, String path, String token, JsonObject body, String target) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        // The ID token goes in the Authorization header exactly as it is, with no scheme prefix.
        if (token != null) c.setRequestProperty("Authorization", token);
        // A target marks a Cognito request: it sets the operation header here and the amz-json
        // content type below.
        if (target != null) c.setRequestProperty("X-Amz-Target", "AWSCognitoIdentityProviderService." + target);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", target != null ? "application/x-amz-json-1.1" : "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Status 400 and above is read from the error stream, because getInputStream throws for
        // those.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only Cognito errors throw here; an API error body is parsed and returned, and call
            // then checks its success flag.
            if (c.getResponseCode() >= 400 && target != null) throw new IOException(target + ": " + text);
            return JsonParser.parseString(text);
        }
    }
}
