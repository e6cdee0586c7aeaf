/*
 * Turns a share id into event details, then loads that event's murmur list and hands both to
 * onSuccess. The event callback stores mEventData before it starts the murmur request with the
 * event's id. The calls are therefore chained, and event data is set before any murmur callback
 * runs. Errors from either step go to the subclass's failure() and, when the server sent a
 * message, to an alert. An invite-required murmur status opens an invite dialog instead.
 */
package live.hearo.DataRetriver;

import live.hearo.App.HearoApp;
import live.hearo.Dialog.InviteDialog;
import live.hearo.Model.event.Event;
import live.hearo.Model.event.EventData;
import live.hearo.Model.murmur.Murmur;
import live.hearo.Model.murmur.MurmurData;
import live.hearo.R;
import live.hearo.Utils.HearoErrors;
import live.hearo.Utils.HearoUtils;
import live.hearo.network.retrofit.MakeConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Resolves a share id to an event, then fetches that event's murmur data; onSuccess fires only
 * once both are present.
 */
public abstract class EventShareRetriver {

    /**
     * Set by the share-id response; its id is what the murmur request is built from.
     */
    private EventData mEventData = null;
    /**
     * Set only by a successful murmur response that carries data.
     */
    private MurmurData mMurmerData = null;

    public EventShareRetriver(String preShareId) {
        getEventData(preShareId);
    }

    private void getEventData(String preShareId) {

        Call<Event> call = HearoApp.getApiClient().getEventFromShareId(preShareId);

        MakeConnection.execute(call, new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                // A non-successful HTTP response, or a body that is null or has neither data nor
                // message, ends here with neither onSuccess nor failure() called.
                if (response.isSuccessful()) {
                    Event event = response.body();
                    if (event != null  && event.getData() != null) {
                        mEventData = event.getData();

                        // The murmur request needs the event id, so the two requests run one after
                        // the other.
                        getMurmurData(mEventData.getId());

                        // Returns early unless murmur data is already set.
                        updateAdapter();
                    } else {
                        if (event != null  && event.getMessage() != null) {
                            // failure() runs before the alert is shown.
                            failure();
                            HearoUtils.showAlertBox(HearoApp.getAppContext().getString(R.string.unable_to_join_party), event.getMessage());
                        }
                    }
                }
            }

            // Network failures are reported through failure().
            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                failure();
            }
        });
    }

    private void getMurmurData(String eventId) {

        Call<Murmur> call = HearoApp.getApiClient().getPartyMurmur(eventId);

        MakeConnection.execute(call, new Callback<Murmur>() {
            @Override
            public void onResponse(Call<Murmur> call, Response<Murmur> response) {
                if (response.isSuccessful()) {
                    Murmur murmurs = response.body();
                    if (murmurs != null  && murmurs.getData() != null) {
                        // Event data was stored before this request started, so this store
                        // completes the pair and updateAdapter passes straight through to
                        // onSuccess.
                        mMurmerData = murmurs.getData();

                        updateAdapter();
                    } else {
                        if (murmurs != null) {
                            // Status 140 opens the invite dialog without calling failure(); an
                            // empty response with no message also skips failure().
                            if (murmurs.getStatus() == HearoErrors.ERROR_INVITE_REQUIRED) {
                                // mEventData is non-null here because the murmur request starts
                                // only after it is stored, so the dialog opens right away.
                                openInviteDialog();
                            } else if (murmurs.getMessage() != null) {
                                failure();
                                HearoUtils.showAlertBox(HearoApp.getAppContext().getString(R.string.unable_to_join_party), murmurs.getMessage());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Murmur> call, Throwable t) {
                failure();
            }
        });
    }

    private void updateAdapter() {

        // Example: the event callback calls this while mMurmerData is null and returns; the murmur
        // callback then finds both set and calls onSuccess.
        if (mEventData == null || mMurmerData == null)
            return;

        onSuccess(mEventData, mMurmerData);
    }

    /**
     * Needs the event's id and owner; with no event data it does nothing and records no pending
     * request.
     */
    private void openInviteDialog() {
        if (mEventData != null) {
            new InviteDialog(mEventData.getId(), mEventData.getOwner());
        }
    }

    /**
     * Called on a network failure of either request, or when the server returns a message instead
     * of data; in the message cases it runs before the alert is shown.
     */
    public abstract void failure();

    /**
     * Receives the two stored fields from updateAdapter; the parameter names simply repeat the
     * field names.
     */
    public abstract void onSuccess(EventData mEventData, MurmurData mMurmerData);
}
