/*
 * Loads featured events as soon as a subclass is created, calling the API with 100 and
 * "hearo_featured", and passes only the events marked visible to the abstract onSuccuss. A body
 * without data shows its message in a network alert on the main activity. An unsuccessful status
 * or a network failure produces no callback.
 */
package live.hearo.DataRetriver;

import java.util.ArrayList;
import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.Model.event.EventData;
import live.hearo.Model.event.Events;
import live.hearo.network.retrofit.MakeConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class FeaturedDataRetriver {

    protected FeaturedDataRetriver() {
        getEvents();
    }

    private void getEvents() {

        Call<Events> call = HearoApp.getApiClient().getEventsList(100, "hearo_featured");

        MakeConnection.execute(call, new Callback<Events>() {
            @Override
            public void onResponse(Call<Events> call, Response<Events> response) {
                if (response.isSuccessful()) {
                    Events events = response.body();
                    if (events != null && events.getData() != null) {
                        List<EventData> eventDataList =  new ArrayList<>();
                        // Visible events keep the server's order; when none are visible, the
                        // subclass still receives an empty list.
                        for (EventData eventData: events.getData().getResults()) {
                            if (eventData.isVisible()) {
                                eventDataList.add(eventData);
                            }
                        }
                        onSuccuss(eventDataList);
                    } else {
                        if (events != null && events.getMessage() != null) {
                            MainActivity.mContext.showNetworkAlertDialog(events.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Events> call, Throwable t) {

            }
        });
    }

    public abstract void onSuccuss(List<EventData> eventData);
}
