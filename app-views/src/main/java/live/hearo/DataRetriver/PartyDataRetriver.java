/*
 * Caches the default party event and its murmur in static fields shared by every instance. An
 * instance fetches both when either is missing and reports through onSuccess once both are
 * present. getPartyEventData stores the event, saves its privacy flags and then requests the
 * murmur for that event's id. Each step calls updateAdapter, which reports only when both are
 * cached and the instance is not prefetch-only. Static helpers edit or copy the cached event and
 * refresh both entries without an instance, and clearData empties the cache so the next instance
 * fetches again.
 */
package live.hearo.DataRetriver;

import live.hearo.App.HearoApp;
import live.hearo.Model.event.Event;
import live.hearo.Model.event.EventData;
import live.hearo.Model.event.Sync;
import live.hearo.Model.event.Video;
import live.hearo.Model.murmur.Murmur;
import live.hearo.Model.murmur.MurmurData;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Utils.HearoUtils;
import live.hearo.handler.EventListener;
import live.hearo.network.NetworkEventPost;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.viewmodel.JoinedEventViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class PartyDataRetriver {
    /**
     * Static, so a value stored by one instance or helper is what every later instance sees.
     */
    private static EventData mEventData;
    private static MurmurData mMurmerData;


    private boolean isPrefetchOnly;


    public PartyDataRetriver() {
        if (mEventData == null || mMurmerData == null) {
            getPartyEventData();
        } else {
            // With both cached, onSuccess runs inside this superclass constructor, before the
            // subclass's own field initializers and constructor body have run.
            updateAdapter();
        }
    }


    public PartyDataRetriver(boolean isPrefetchOnly) {
        // With true, this instance only fills the static cache and never calls onSuccess.
        this.isPrefetchOnly = isPrefetchOnly;

        // Unlike the no-argument constructor, nothing else happens when both are already cached.
        if (mEventData == null || mMurmerData == null) {
            getPartyEventData();
        }
    }


    private void getPartyEventData() {
        HearoUtils.initSystemTime();

        MakeConnection.execute(HearoApp.getApiClient().createDefaultEvent(), new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                if (response.isSuccessful()) {
                    Event event = response.body();
                    if (event != null && event.getData() != null) {
                        // Stored before the murmur request, because that request and updateAdapter
                        // both read it.
                        mEventData = event.getData();

                        // store privacy settings for the UI
                        updateFlagForUi();

                        getMurmurData(mEventData.getId());
                        // If a murmur is still cached from before, this reports at once with it,
                        // and the murmur response then reports a second time.
                        updateAdapter();

                    }
                    else
                    if (event!=null && event.getMessage() != null) {
                        // A body carrying only a message shows an alert; onFailure is not called
                        // in that case.
                        HearoUtils.showAlertBox(event.getMessage());
                    }
                } else {
                    PartyDataRetriver.this.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                PartyDataRetriver.this.onFailure(t.getMessage());
            }
        });
    }

    private void getMurmurData(String eventId) {

        // Enqueued directly on the Retrofit call rather than through MakeConnection.execute.
        HearoApp.getApiClient().getPartyMurmur(eventId).enqueue(new Callback<Murmur>() {
            @Override
            public void onResponse(Call<Murmur> call, Response<Murmur> response) {
                if (response.isSuccessful()) {
                    Murmur murmur = response.body();
                    if (murmur != null && murmur.getData() != null) {
                        mMurmerData = murmur.getData();
                        HearoUtils.printLog("MURMUR FETCH TIME");
                        updateAdapter();

                    } else if (murmur != null) {
                        // An unsuccessful murmur response produces neither an alert nor a
                        // callback.
                        HearoUtils.showAlertBox(murmur.getMessage());
                    }


                }
            }

            @Override
            public void onFailure(Call<Murmur> call, Throwable t) {
                PartyDataRetriver.this.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Clears the cached event's video URL and replaces its sync with one whose paused and
     * startedAt are null, then posts an empty update for that event id; it does nothing with no
     * cached event.
     */
    public static void updateEmptyData() {
        if (mEventData != null) {
            mEventData.getVideo().setUrl(null);
            mEventData.getSync().setPaused(null);
            mEventData.getSync().setStartedAt(null);

            Sync sync = new Sync();
            sync.setPaused(null);
            sync.setStartedAt(null);

            mEventData.setSync(sync);
            NetworkEventPost networkEventPost = new NetworkEventPost();
            networkEventPost.emptyUpdate(mEventData.getId());
        }
    }

    private void updateAdapter() {
        // Prefetch-only instances fill the cache but never report.
        if (mEventData != null && mMurmerData != null && !isPrefetchOnly) {
            onSuccess(mEventData, mMurmerData);
        }

    }

    /**
     * The next constructed instance will fetch both again.
     */
    public static void clearData() {
        mEventData = null;
        mMurmerData = null;
    }

    /**
     * Applies only when eventId matches the cached event. A blank URL, such as "  " whose trimmed
     * length is 0, is set to null, and the given Video object itself is then stored on the cached
     * event.
     */
    public static void updateVideo(Video video, String eventId) {
        if (mEventData != null) {

            if (mEventData.getId().equals(eventId)) {
                if (video.getUrl() != null && video.getUrl().trim().length() > 0) {
                    mEventData.setVideo(video);
                } else {
                    video.setUrl(null);
                    mEventData.setVideo(video);
                }
            }
        }
    }

    public abstract void onSuccess(EventData eventData, MurmurData murmurData);

    public abstract void onFailure(String message);

    public static EventData getPartyEvent() {
        return mEventData;
    }


    /**
     * Writes the event's visible and private flags to preferences, then asks JoinedEventViewModel
     * to refresh its privacy flag.
     */
    private void updateFlagForUi() {
        PrefsManager prefsManager = new PrefsManager();
        prefsManager.setVisibleFlag(mEventData.isVisible());
        prefsManager.setPrivateFlag(mEventData.getPrivate());
        JoinedEventViewModel.getInstance().refreshPrivacyFlag();

    }



    /**
     * Builds a new event from the cached one's id, owner, name and sharing id, plus editEvent's
     * tags, call to action and video. Sync paused and startedAt are set to null, and the result is
     * null when either event is missing.
     */
    public static EventData getVideoEventData(EventData editEvent ) {
        if(mEventData!=null && editEvent != null) {
            EventData eventData = new EventData();
            eventData.setId(mEventData.getId());
            eventData.setOwner(mEventData.getOwner());
            eventData.setName(mEventData.getName());
            eventData.setSharingId(mEventData.getSharingId());
            eventData.setTags(editEvent.getTags());
            eventData.setCta(editEvent.getCta());

            eventData.getSync().setPaused(null);
            eventData.getSync().setStartedAt(null);

            eventData.setVideo(editEvent.getVideo());

            return eventData;
        }
        return null;
    }

    /**
     * eventListener is notified only from refreshMurmur, so an unsuccessful, empty or failed event
     * response never reaches it.
     */
    public static void refreshDefaultEvent(final EventListener eventListener) {
        MakeConnection.execute(HearoApp.getApiClient().createDefaultEvent(), new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                if (response.isSuccessful()) {
                    Event event = response.body();

                    if (event != null && event.getData() != null) {
                        mEventData = event.getData();
                        // Must follow the assignment above, since refreshMurmur reads the id from
                        // mEventData.
                        refreshMurmur(eventListener);
                    }

                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {

            }
        });
    }

    /**
     * Requires a non-null mEventData. The listener gets the raw response for any completed
     * response, successful or not, but is not notified on a network failure, and no instance's
     * onSuccess is called.
     */
    public static void refreshMurmur(final EventListener eventListener) {
        MakeConnection.execute(HearoApp.getApiClient().getPartyMurmur(mEventData.getId()), new Callback<Murmur>() {
            @Override
            public void onResponse(Call<Murmur> call, Response<Murmur> response) {
                if (response.isSuccessful()) {
                    Murmur murmur = response.body();

                    if (murmur != null && murmur.getData() != null) {
                        mMurmerData = murmur.getData();
                    }

                }

                eventListener.onEvent(response);

            }


            @Override
            public void onFailure(Call<Murmur> call, Throwable t) {

            }
        });
    }



    /**
     * Like the other overload, but the video is built from the given URL, name and thumbnail, and
     * the sync is new with null paused and startedAt; returns null without a cached event.
     */
    public static EventData getVideoEventData(String uriPath, String name, String thumbnailpath) {
        if(mEventData!=null) {
            EventData eventData = new EventData();
            eventData.setId(mEventData.getId());
            eventData.setOwner(mEventData.getOwner());
            eventData.setName(mEventData.getName());
            eventData.setSharingId(mEventData.getSharingId());
            Video video = new Video();
            video.setThumbnail(thumbnailpath);
            video.setUrl(uriPath);
            video.setName(name);

            Sync sync = new Sync();
            sync.setPaused(null);
            sync.setStartedAt(null);

            eventData.setSync(sync);
            eventData.setVideo(video);
            return eventData;
        }
        return null;
    }


}
