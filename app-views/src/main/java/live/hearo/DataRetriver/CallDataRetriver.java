/*
 * Fetches an event's details and its murmur list through the app's API client and hands both to
 * the subclass's onSuccess once each is stored. The two callbacks share mEventData and
 * mMurmerData. Each stored result calls updateAdapter, which passes only when both fields are
 * non-null, so whichever response is stored second triggers onSuccess. An invite-required murmur
 * status goes to openInviteDialog, which needs the event's id and owner. If event data has not
 * arrived yet, mInvitePending records the request and the event callback replays it.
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
 * Requests event and murmur data in parallel; onSuccess fires only once both have arrived, in
 * whichever order.
 */
public abstract class CallDataRetriver {

    /**
     * Stays null until a successful event response or the EventData constructor sets it;
     * updateAdapter and openInviteDialog both read it.
     */
    private EventData mEventData = null;
    private MurmurData mMurmerData = null;
    /**
     * Set when an invite dialog was requested before event data existed, and cleared once the
     * event callback opens that dialog.
     */
    private boolean mInvitePending = false;

    protected CallDataRetriver(String eventId) {
        // Neither request depends on the other's result, because each callback checks both fields
        // before completing.
        getEventData(eventId);
        getMurmurData(eventId);
    }

    /**
     * When event data is supplied, only the murmur request is made.
     */
    protected CallDataRetriver(EventData eventData) {
        // Assigned before the murmur request starts, so a successful murmur callback finds the
        // pair already half filled and completes in one step.
        this.mEventData = eventData;
        getMurmurData(eventData.getId());
    }

    private void getEventData(String eventId) {

        Call<Event> call = HearoApp.getApiClient().getEventDetails(eventId);

        MakeConnection.execute(call, new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                // A non-successful HTTP response falls through here, and neither onSuccess nor
                // onFailureMsg runs.
                if (response.isSuccessful()) {
                    Event event = response.body();
                    if (event != null  && event.getData() != null) {
                        mEventData = event.getData();

                        // Replays an invite that the murmur callback requested while event data
                        // was still null; the flag is cleared first so the dialog opens only from
                        // this call.
                        if (mInvitePending) {
                            mInvitePending = false;
                            openInviteDialog();
                        }

                        // Completes only if the murmur response has already arrived.
                        updateAdapter();
                    } else {
                        // A body with no data and no message shows nothing and skips onFailureMsg.
                        if (event != null  && event.getMessage() != null) {
                            HearoUtils.showAlertBox(HearoApp.getAppContext().getString(R.string.unable_to_join_party), event.getMessage());
                            onFailureMsg();
                        }
                    }
                }
            }

            // Network failures are reported through onFailureMsg.
            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                onFailureMsg();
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
                        mMurmerData = murmurs.getData();

                        updateAdapter();
                    } else {
                        if (murmurs != null) {
                            // Status 140 opens the invite dialog instead of an alert, deferred until
                            // event data is loaded; onFailureMsg runs either way.
                            if (murmurs.getStatus() == HearoErrors.ERROR_INVITE_REQUIRED) {
                                openInviteDialog();
                            } else if (murmurs.getMessage() != null) {
                                HearoUtils.showAlertBox(HearoApp.getAppContext().getString(R.string.unable_to_join_party), murmurs.getMessage());
                            }
                            onFailureMsg();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Murmur> call, Throwable t) {
                onFailureMsg();
            }
        });
    }

    /**
     * Example: the murmur response with the invite-required status arrives first, so this only
     * sets mInvitePending; the later event response stores mEventData and then calls back in here
     * to open the dialog.
     */
    private void openInviteDialog() {
        if (mEventData != null) {
            new InviteDialog(mEventData.getId(), mEventData.getOwner());
        } else {
            mInvitePending = true;
        }
    }

    /**
     * Does nothing until both fields are set.
     */
    private void updateAdapter() {

        // Example: the event arrives first, murmur is still null and this returns; when the murmur
        // arrives, both fields are set and onSuccess runs.
        if (mEventData == null || mMurmerData == null) {
            return;
        }

        onSuccess(mEventData, mMurmerData);
    }

    /**
     * Optional hook; the default does nothing.
     */
    public void onFailureMsg() {

    }

    /**
     * Receives the stored event and murmur objects from updateAdapter.
     */
    public abstract void onSuccess(EventData eventData, MurmurData murmurData);
}
