/*
 * Fetches one event by its share id as soon as a subclass is constructed and reports the result
 * through the abstract onSuccess or onFailure. The sync state is cleared before delivery, so the
 * caller gets event data with no paused flag or start time.
 */
package live.hearo.DataRetriver;

import live.hearo.App.HearoApp;
import live.hearo.Model.event.Event;
import live.hearo.Model.event.EventData;
import live.hearo.Model.event.Sync;
import live.hearo.Utils.HearoUtils;
import live.hearo.network.retrofit.MakeConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ContentShareRetriver {

    public ContentShareRetriver(String eventId) {
        eventId = eventId.replace("?content=1", "");// Strip the content flag if appended
        getEventData(eventId);
    }

    private void getEventData(String eventId) {

        Call<Event> call = HearoApp.getApiClient().getEventFromShareId(eventId);

        MakeConnection.execute(call, new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                if (response.isSuccessful()) {
                    Event event = response.body();
                    if (event != null  && event.getData() != null) {
                        // Paused and start time are nulled on the returned sync, then the sync is
                        // replaced by a new Sync with the same null fields.
                        event.getData().getSync().setPaused(null);
                        event.getData().getSync().setStartedAt(null);
                        Sync sync = new Sync();
                        sync.setPaused(null);
                        sync.setStartedAt(null);
                        event.getData().setSync(sync);
                        onSuccess(event.getData());
                    } else {
                        if (event != null) {
                            HearoUtils.showAlertBox(event.getMessage());
                        }
                    }
                }
            }

            // Network failures are passed on to the abstract onFailure.
            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                ContentShareRetriver.this.onFailure(t.getMessage());

            }
        });
    }

    public abstract void onSuccess(EventData eventData);

    public abstract void onFailure(String msg);
}
