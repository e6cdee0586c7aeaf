package live.hearo.party;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Another user of the back-end in this JVM, on another device: signed up as a guest the way the
 * app does it (the API's sign-up, then the user pool with the name and password it gives) and
 * calling the API with its ID token.
 */
class OtherUser {
    private static final MediaType JSON = MediaType.get("application/json");
    private final OkHttpClient http = new OkHttpClient();
    private final String api = System.getProperty("host.api.streamapp.example");
    private final String token;
    final String id;

    OtherUser(String name) throws IOException {
        JsonObject signUp = new JsonObject();
        signUp.addProperty("type", "GUEST");
        signUp.addProperty("username", name);
        JsonObject data = call(new Request.Builder().url(api + "/u/signup").post(RequestBody.create(signUp.toString(), JSON))).getAsJsonObject("data");
        id = data.get("id").getAsString();
        String password = data.get("token").getAsString();
        cognito("SignUp", "{\"ClientId\":\"YOUR_PROD_CLIENT_ID\",\"Username\":\"" + id + "\",\"Password\":\"" + password + "\"}");
        token = cognito("InitiateAuth", "{\"ClientId\":\"YOUR_PROD_CLIENT_ID\",\"AuthFlow\":\"USER_PASSWORD_AUTH\",\"AuthParameters\":{\"USERNAME\":\""
                + id + "\",\"PASSWORD\":\"" + password + "\"}}").getAsJsonObject("AuthenticationResult").get("IdToken").getAsString();
    }

    private JsonObject cognito(String operation, String body) throws IOException {
        return call(new Request.Builder().url(System.getProperty("host.cognito-idp.us-west-2.amazonaws.com") + "/")
                .header("X-Amz-Target", "AWSCognitoIdentityProviderService." + operation)
                .post(RequestBody.create(body, MediaType.get("application/x-amz-json-1.1"))));
    }

    private JsonObject call(Request.Builder request) throws IOException {
        try (Response response = http.newCall(request.build()).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful()) throw new IOException(response.code() + " " + body);
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** An API call; the answer's data. */
    JsonElement api(String method, String path, String json) throws IOException {
        RequestBody body = json == null ? null : RequestBody.create(json, JSON);
        if (body == null && (method.equals("POST") || method.equals("PUT"))) body = RequestBody.create("", JSON);
        return call(new Request.Builder().url(api + path).header("Authorization", token).method(method, body)).get("data");
    }
}
