/*
 * Sends partial updates of an event through the API service's updateEvent call, run asynchronously
 * by MakeConnection. Most methods build a JSON string from maps and route it through
 * makeNetworkCall. That method parses the string back into a generic object before sending it.
 * updatePlayEvent instead sends a typed EventBodyData. The privacy fields are derived the same way
 * in every body: private is true only when the stored private flag is set and visible is false.
 */
package live.hearo.network;

import java.util.HashMap;
import java.util.Map;

import live.hearo.Activity.MainActivity;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.Model.ApiData;
import live.hearo.Model.event.EventBodyData;
import live.hearo.Model.event.EventData;
import live.hearo.Model.event.Sync;
import live.hearo.Model.event.Video;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.JSON;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.network.retrofit.ServiceGenerator;
import live.hearo.viewmodel.JoinedEventViewModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkEventPost {

    public void makeNetworkCall(String eventId, String eventBody) {

        // The caller's JSON text is turned back into a plain object, so bodies of any shape can
        // share the one updateEvent call.
        Object body = JSON.parse(eventBody, Object.class);

        MakeConnection.execute(ServiceGenerator.getApiService().updateEvent(eventId, body), new Callback<ApiData>() {
            @Override
            public void onResponse(Call<ApiData> call, Response<ApiData> response) {
                ApiData data = response.body();
                // The condition reduces to a non-null body with success false and a message
                // present. A null body, or a failure without a message, shows nothing.
                if((data == null || !data.success) && data != null && data.message != null) {
                    HearoUtils.showInNotificationMessage(data.message, MainActivity.mContext.getString(R.string.unable_to_update_party));
                }
            }

            // Transport failures are dropped silently, with no retry and no message.
            @Override
            public void onFailure(Call<ApiData> call, Throwable t) {

            }
        });
    }

    public void videoEnded(EventData eventData) {
        // Only community events with a non-empty id report their end; any other event returns
        // without a request.
        if(eventData.type == null || !eventData.type.equals("community") || eventData.getId() == null || eventData.getId().isEmpty())
            return;

        Map<String, Object> sync = new HashMap<>();
        sync.put("ended", true);

        Map<String, Map<String, Object>> data = new HashMap<>();
        data.put("sync", sync);

        // The body sent is {"sync":{"ended":true}}.
        makeNetworkCall(eventData.getId(), new JSONObject(data).toString());
    }

    public void updatePlayEvent(EventData eventData, boolean play) {

        Sync sync = new Sync();

        // Exactly one sync time is carried. Playing keeps startedAt and leaves paused null, and
        // pausing does the reverse. The argument must therefore have a non-null sync.
        sync.setStartedAt(play ? eventData.getSync().getStartedAt() : null);
        sync.setPaused(!play ? eventData.getSync().getPaused() : null);

        Video video = eventData.getVideo();

        PrefsManager prefsManager = PrefsManager.getInstance();
        boolean visible = prefsManager.getVisibleFlag();
        // For example, private on and visible on gives privateFlag false, because visibility
        // overrides the private setting.
        boolean privateFlag = prefsManager.getPrivateFlag() && !visible;

        EventBodyData eventBodyData = new EventBodyData();
        eventBodyData.video = video;
        eventBodyData.sync = sync;
        eventBodyData.visible = visible;
        eventBodyData.privateFlag = privateFlag;
        eventBodyData.language = HearoUtils.getLanguage();

        // The target id comes from the event held by JoinedEventViewModel, not from the eventData
        // argument. The argument only supplies the video and sync values, and the body is built
        // even when this check then returns.
        EventData data = JoinedEventViewModel.getEventData();
        if(data == null)
            return;

        String eventId = data.getId();
        if(eventId == null)
            return;

        // The outcome is ignored on both paths, so a rejected play or pause update leaves no trace
        // here.
        MakeConnection.execute(ServiceGenerator.getApiService().updateEvent(eventId, eventBodyData), new Callback<ApiData>() {
            @Override
            public void onResponse(Call<ApiData> call, Response<ApiData> response) {

            }

            @Override
            public void onFailure(Call<ApiData> call, Throwable t) {

            }
        });
    }

    public void emptyUpdate(String eventId) {

        PrefsManager prefsManager = PrefsManager.getInstance();
        boolean visible = prefsManager.getVisibleFlag();
        boolean privateFlag = prefsManager.getPrivateFlag() && !visible;

        // Resets the event: the two sync times, video and url are all put with null values, next
        // to the current privacy and language settings.
        Map<String, Object> dummySync = new HashMap<>();
        dummySync.put("startedAt", null);
        dummySync.put("paused", null);

        Map<String, Object> data = new HashMap<>();
        data.put("private", privateFlag);
        data.put("visible", visible);
        data.put("language", HearoUtils.getLanguage());
        data.put("video", null);
        data.put("sync", dummySync);
        data.put("url", null);

        makeNetworkCall(eventId, new JSONObject(data).toString());
    }

    public void updateFlags() {
        // Targets the party event from PartyDataRetriver. If there is no such event, or it has no
        // id, nothing is sent.
        EventData eventData = PartyDataRetriver.getPartyEvent();
        if(eventData == null || eventData.getId() == null)
            return;

        boolean visible = new PrefsManager().getVisibleFlag();
        boolean privateFlag = new PrefsManager().getPrivateFlag() && !visible;

        // Only privacy, visibility and language go in this body. Video and sync are not part of
        // it.
        Map<String, Object> data = new HashMap<>();
        data.put("private", privateFlag);
        data.put("visible", visible);
        data.put("language", HearoUtils.getLanguage());

        makeNetworkCall(eventData.getId(), new JSONObject(data).toString());
    }
}
