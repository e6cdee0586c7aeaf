/*
 * Holds the signed-in user's data and pushes status changes to the server. changeStatus updates
 * and publishes the local UserData, then updateStatus wraps the status in a JSON body, and
 * makeNetworkCall sends that body as a PUT on a new background thread. The local status changes
 * before the request starts and stays changed whatever the server result.
 */
package live.hearo.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;


import live.hearo.Activity.MainActivity;
import live.hearo.Model.user.UserData;
import live.hearo.Prefs.AppHelper;
import live.hearo.Prefs.AuthData;
import live.hearo.Utils.Hosts;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class UserViewModel extends ViewModel {

    private final MutableLiveData<UserData> liveUserData = new MutableLiveData<>();

    public UserViewModel() {
    }

    public LiveData<UserData> getUserData() {
        return liveUserData;
    }


    public void setUserData(UserData userData) {
        liveUserData.setValue(userData);
    }

    public static UserViewModel getInstance() {
        ViewModelProvider mViewModelProvider = new ViewModelProvider(MainActivity.mContext);
        return mViewModelProvider.get(UserViewModel.class);
    }

    public void changeStatus(String status) {
        // When no user is held yet, a fresh UserData carrying only this status is published.
        UserData m = liveUserData.getValue() != null ? liveUserData.getValue() : new UserData();
        m.status = status;
        liveUserData.setValue(m);

        /**Update status to the server*/
        updateStatus(status);
    }


    public void updateStatus(String status) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("status", status);
        // For example, the status "online" becomes the body {"status":"online"}.
        JSONObject jsonObject = new JSONObject(hashMap);
        String jsonData = jsonObject.toString();
        makeNetworkCall(jsonData);
    }

    public void makeNetworkCall(String jsonData) {

        // HttpURLConnection blocks, and Android disallows network calls on the main thread, so the
        // request runs on its own thread.
        new Thread(() -> {
            HttpURLConnection httpCon = null;
            try {
                // The host is chosen by AppHelper.isStaging and passed through Hosts.url before
                // "/users/me" is appended.
                String BASE_URL = Hosts.url(AppHelper.isStaging ? "https://sapi.party-app.example" : "https://api.party-app.example");

                BASE_URL = BASE_URL + "/users/me";

                URL url = new URL(BASE_URL);
                httpCon = (HttpURLConnection) url.openConnection();

                httpCon.setRequestProperty("Accept", "application/json");
                httpCon.setRequestProperty("Authorization", AuthData.getToken());

                httpCon.setRequestMethod("PUT");
                httpCon.setDoOutput(true);
                OutputStream os = httpCon.getOutputStream();
                if (os != null) {
                    DataOutputStream printout = new DataOutputStream(os);
                    printout.write(jsonData.getBytes(StandardCharsets.UTF_8));
                    printout.flush();
                    printout.close();
                }
                InputStream in = httpCon.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // The response is read to the end and discarded; getInputStream throws for error
                // status codes, and those errors end in the catch, where they are only printed.
                while ((line = reader.readLine()) != null) {

                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnecting in finally releases the connection after both success and failure.
                if (httpCon != null) {
                    httpCon.disconnect();
                }
            }
        }).start();
    }
}
