/*
 * Keeps the server's record of this install's push token in step with the login state.
 * refreshDeviceId asks Firebase Messaging for the current token and passes it to
 * sendRegistrationToServer. That method posts the token with the stored device id and saves
 * whatever id the server returns. deleteDeviceId asks the server to remove that id and forgets it
 * locally. The device id held in PrefsManager is the state the three share, and nothing is sent
 * unless the user is logged in.
 */
package live.hearo.Services;

import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;

import live.hearo.App.HearoApp;
import live.hearo.Model.device.Device;
import live.hearo.Model.device.DeviceData;
import live.hearo.Prefs.PrefsManager;
import live.hearo.network.retrofit.MakeConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseDevice {

    // Sends the device token to the server and stores the returned device id.
    public static void sendRegistrationToServer(String refreshedToken) {
        PrefsManager prefsManager = new PrefsManager();
        // A null token or a logged-out user makes the call a no-op, leaving the stored id as it
        // was.
        if(refreshedToken != null && prefsManager.isLoggedIn()) {
            DeviceData deviceData = new DeviceData();
            // The previously stored id is sent along with the token; it is null before any
            // successful registration.
            deviceData.setId(prefsManager.getFirebaseDeviceId());
            deviceData.setToken(refreshedToken);
            deviceData.setEnabled(true);
            deviceData.setPlatform("ANDROID");
            deviceData.setDescription(Build.MODEL);

            Call<Device> call = HearoApp.getApiClient().getDevices(deviceData);
            call.enqueue(new Callback<Device>() {
                @Override
                public void onResponse(Call<Device> call, Response<Device> response) {
                    if (response.isSuccessful()) {
                        Device device = response.body();
                        // Only a successful response carrying a body with data overwrites the
                        // stored id; failures and empty bodies leave it unchanged.
                        if(device != null && device.getData() != null)
                            prefsManager.setFirebaseDeviceId(device.getData().getId());
                    }
                }

                @Override
                public void onFailure(Call<Device> call, Throwable t) {
                }
            });
        }
    }

    public static void refreshDeviceId() {
        if(new PrefsManager().isLoggedIn()) {
            try {
                // The token arrives asynchronously, and sendRegistrationToServer checks the login
                // state again when the listener runs.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        sendRegistrationToServer(task.getResult());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteDeviceId() {
        PrefsManager manager = new PrefsManager();
        String deviceId = manager.getFirebaseDeviceId();
        // The local id is cleared right after the delete request is queued, without waiting for
        // its outcome.
        if (deviceId != null) {
            // Delete
            MakeConnection.execute(HearoApp.getApiClient().deleteDevice(deviceId), new Callback<Object>() {
                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                }
            });

            // Delete local storage data
            manager.setFirebaseDeviceId(null);
        }
    }

}
