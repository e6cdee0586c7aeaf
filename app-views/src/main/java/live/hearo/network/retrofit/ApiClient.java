/*
 * Describes the backend's REST API as a Retrofit interface: each method maps to one HTTP request,
 * with @Path arguments filled into the URL, @Query arguments appended as query parameters and
 * @Body objects converted to JSON. ServiceGenerator turns this interface into working
 * implementations, and MakeConnection.execute can enqueue any of the Call objects it returns. The
 * Observable methods make the same requests for RxJava subscribers instead. Several requests are
 * declared twice, with a different return style or an extra optional parameter.
 */
package live.hearo.network.retrofit;

import io.reactivex.rxjava3.core.Observable;

import live.hearo.Model.ApiData;
import live.hearo.Model.FollowerCount;
import live.hearo.Model.HearoResponse;
import live.hearo.Model.Settings;
import live.hearo.Model.chat.ChatMessage;
import live.hearo.Model.chat.ChatModel;
import live.hearo.Model.device.Device;
import live.hearo.Model.device.DeviceData;
import live.hearo.Model.device.DeviceList;
import live.hearo.Model.event.Event;
import live.hearo.Model.event.EventBodyData;
import live.hearo.Model.event.EventData;
import live.hearo.Model.event.Events;
import live.hearo.Model.inbox.Inbox;
import live.hearo.Model.inbox.InboxPostData;
import live.hearo.Model.invite.Invite;
import live.hearo.Model.invite.InviteData;
import live.hearo.Model.invite.Invites;
import live.hearo.Model.murmur.Murmur;
import live.hearo.Model.user.PostUser;
import live.hearo.Model.user.RecentUsers;
import live.hearo.Model.user.User;
import live.hearo.Model.user.UserData;
import live.hearo.Model.user.Users;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiClient {

    /**
     * Paths that start with a slash resolve against the root of the base URL's host and drop any
     * path the base URL has, while the few without one (events/default, invites) resolve relative
     * to the base URL. For example, with a base of a host plus /v1/, /events goes to the host's
     * /events but events/default goes to /v1/events/default.
     */
    @GET("/events")
    Call<Events> getEventsList(@Query("size") int size);

    @GET("/events")
    Call<Events> getEventsList(@Query("size") int size, @Query("tag") String tag);

    @GET("events/default")
    Call<Event> getDefaultEvent();

    @GET("/events")
    Call<Events> getEventsSearchList(@Query("q") String query);

    @GET("/events/{event_id}")
    Call<Event> getEventDetails(@Path("event_id") String event_id);

    /**
     * Sends the same request as getEventDetails but returns a cold Observable, so nothing is sent
     * until it is subscribed; it needs the RxJava3 call adapter that createServiceCognito and
     * getApiService install.
     */
    @GET("/events/{event_id}")
    Observable<Event> getEventById(@Path("event_id") String event_id);

    @GET("/s/e/{share_id}")
    Call<Event> getEventFromShareId(@Path("share_id") String share_id);

    /**
     * The size=50 query is fixed in the path literal, so callers cannot change it;
     * getMyCommunityEvents hits the same path with no size parameter.
     */
    @GET("/events/followed?size=50")
    Call<Events> getFavoriteEventList();

    @GET("/events/mine")
    Call<Events> getMyEventList();

    @GET("/events/followed")
    Call<Events> getMyCommunityEvents();

    @GET("/events")
    Call<Events> getEventsSearchByTag(@Query("tag") String tag);

    @GET("/events?type=public")
    Call<Events> getPublicEvents(@Query("size") int size);

    @GET("/events?type=community")
    Call<Events> getCommunityEvents(@Query("size") int size);

    @POST("/events")
    Call<Event> postEvent(@Body EventData eventBody);

    @POST("events/default")
    Call<Event> createDefaultEvent();

    @PUT("/events/{event_id}")
    Call<ApiData> updateEvent(@Path("event_id") String event_id, @Body EventBodyData eventBody);

    /**
     * Overload that accepts any object as the body, serialized by the Gson converter from its
     * fields, so a map or another shape than EventBodyData can be sent.
     */
    @PUT("/events/{event_id}")
    Call<ApiData> updateEvent(@Path("event_id") String event_id, @Body Object body);

    @POST("/events/{event_id}/join?move=true")
    Call<ApiData> eventMove(@Path("event_id") String event_id);

    @DELETE("/events/{event_id}")
    Call<Object> deleteEvent(@Path("event_id") String event_id);

    @GET("/users/{user_id}")
    Call<User> getUserDetails(@Path("user_id") String user_id);

    @GET("/users/{user_id}")
    Observable<User> getUser(@Path("user_id") String user_id);

    @POST("/events/{event_id}/follow")
    Call<Object> eventFollow(@Path("event_id") String event_id);

    /**
     * Builds exactly the same request as eventFollow; unFollowCommuntityEvent likewise matches
     * eventUnFollow.
     */
    @POST("/events/{event_id}/follow")
    Call<Object> followCommuntityEvent(@Path("event_id") String event_id);

    @DELETE("/events/{event_id}/follow")
    Call<Object> unFollowCommuntityEvent(@Path("event_id") String event_id);

    @POST("/users/{user_id}/follow")
    Call<Object> userFollow(@Path("user_id") String user_id);

    @DELETE("/users/{user_id}/follow")
    Call<Object> userUnFollow(@Path("user_id") String user_id);

    @DELETE("/events/{event_id}/follow")
    Call<Object> eventUnFollow(@Path("event_id") String event_id);

    @GET("/users/followed")
    Call<Users> getFollowedUsersList(@Query("size") int size);

    @GET("/users/followedBy")
    Call<Users> getFollowedByUsersList(@Query("size") int size);

    @GET("/users/recent/users")
    Call<RecentUsers> getRecentUsers(@Query("days") int days);

    @GET("/users")
    Call<Users> getSearchUsersList(@Query("q") String q, @Query("size") int size);

    @GET("/users")
    Call<Users> getRoomUsers(@Query("roomId") String roomId);

    @GET("/users")
    Call<Users> getEventUsers(@Query("eventId") String eventId);

    @GET("/events/{event_id}/followers")
    Call<RecentUsers> getEventMembers(@Path("event_id") String event_id);

    @GET("/events/{event_id}/followers")
    Observable<RecentUsers> getEventMembersFork(@Path("event_id") String event_id);

    /**
     * countOnly=true is fixed in the path, and the reply is parsed as FollowerCount instead of the
     * RecentUsers list that getEventMembers returns.
     */
    @GET("/events/{event_id}/followers?countOnly=true")
    Call<FollowerCount> getEventMembersCount(@Path("event_id") String event_id);

    @GET("/events/{event_id}/role/{role}/{user_id}")
    Call<RecentUsers> setRole(@Path("event_id") String event_id, @Path("user_id") String user_id,
                              @Path("role") String role);

    @DELETE("/events/{event_id}/role/{role}/{user_id}")
    Call<RecentUsers> deleteRole(@Path("event_id") String event_id, @Path("user_id") String user_id,
                                 @Path("role") String role);

    @POST("/u/signup")
    Call<HearoResponse> signUpUser(@Body PostUser postUser);

    @GET("/users/followed")
    Call<Users> getUserLists(@Query("page") int page, @Query("size") int size);

    @POST("invites")
    Call<Invite> sentInvitation(@Body InviteData invite);

    @GET("/invites")
    Call<Invites> getInviteReceiveList();

    @GET("/invites/sent")
    Call<Invites> getInviteSentList();

    @GET("/invites/{invite_id}")
    Call<Invite> getInviteDetails(@Path("invite_id") String invite_id);

    @DELETE("/invites/{invite_id}")
    Call<Object> deleteInvite(@Path("invite_id") String invite_id);

    @POST("/invites/{invite_id}/resend")
    Call<Object> resendInvitation(@Path("invite_id") String invite_id);

    /**
     * Both watch-history deletes use the same path; this one only adds a url query, and a null url
     * drops it, giving the same request as deleteAllWatchHistory.
     */
    @DELETE("/users/watchHistory")
    Call<Object> deleteWatchHistory(@Query("url") String url);

    @DELETE("/users/watchHistory")
    Call<Object> deleteAllWatchHistory();

    @POST("/rooms/{event_id}/booth/enter")
    Call<Murmur> enterBooth(@Path("event_id") String event_id);

    @GET("/settings/audio_1.json")
    Call<Settings> getSettingsDetails();

    @GET("/chat/{eventId}?size=100")
    Call<ChatModel> getChatHistory(@Path("eventId") String event_id);

    @POST("/chat/{eventId}")
    Call<Object> sendChat(@Path("eventId") String event_id, @Body ChatMessage chat);

    @HTTP(method = "DELETE", path = "/chat/{eventId}/{messageId}", hasBody = true)
    Call<Object> deleteChat(@Path("eventId") String event_id, @Path("messageId") String messageId, @Body ChatMessage chat);

    @PUT("/chat/{eventId}/{messageId}")
    Call<Object> editChat(@Path("eventId") String event_id, @Path("messageId") String messageId, @Body ChatMessage chat);

    @GET("/users/me")
    Call<User> getMyUserDetails();

    @POST("/events/{eventId}/join")
    Call<Murmur> getPartyMurmur(@Path("eventId") String event_id);

    /**
     * A null quality leaves the query out, giving the same request as the one-argument overload.
     */
    @POST("/events/{eventId}/join")
    Call<Murmur> getPartyMurmur(@Path("eventId") String event_id, @Query("quality") String quality);

    @DELETE("/devices/mine/{device_id}")
    Call<Object> deleteDevice(@Path("device_id") String device_id);

    @PUT("/users/me")
    Call<User> updateMyUser(@Body UserData userData);

    @PUT("/users/me")
    Call<User> updateMyUserInfo(@Body String userData);

    @DELETE("/users/me")
    Call<ApiData> deleteUser();

    @POST("/invites/request/{event_id}")
    Call<Object> sendInboxForRoom(@Path("event_id") String event_id, @Body InboxPostData inboxPostData);

    @GET("/inbox")
    Call<Inbox> getInbox();

    @POST("/inbox/{message_id}/read")
    Call<Object> readInbox(@Path("message_id") String message_id);

    @POST("/inbox/{message_id}/unread")
    Call<Object> unreadInbox(@Path("message_id") String message_id);

    @DELETE("/inbox/{message_id}")
    Call<Object> deleteInbox(@Path("message_id") String message_id);

    @POST("/moderate/{eventId}/mute/{userId}")
    Call<Object> muteUser(@Path("eventId") String eventId, @Path("userId") String userId);

    /**
     * The boolean self is sent as the text true or false; muteUser above uses the same path with
     * no self query at all.
     */
    @POST("/moderate/{event_id}/mute/{user_id}")
    Call<Object> muteUserFromEvent(@Path("event_id") String eventId, @Path("user_id") String userId
            , @Query("self") boolean self);

    @DELETE("/moderate/{eventId}/mute/{userId}")
    Call<Object> unMuteUser(@Path("eventId") String eventId, @Path("userId") String userId);

    @DELETE("/moderate/{event_id}/mute/{user_id}")
    Call<Object> unMuteUserFromEvent(@Path("event_id") String eventId, @Path("user_id") String userId
            , @Query("self") boolean self);

    @POST("/moderate/{event_id}/ban/{user_id}")
    Call<Object> banUserFromEvent(@Path("event_id") String eventId, @Path("user_id") String userId);

    @DELETE("/moderate/{event_id}/ban/{user_id}")
    Call<Object> unBanUserFromEvent(@Path("event_id") String eventId, @Path("user_id") String userId);

    @POST("/moderate/{event_id}/kick/{user_id}")
    Call<Object> kickUserFromEvent(@Path("event_id") String eventId, @Path("user_id") String userId);

    @POST("/moderate/disconnect")
    Call<ApiData> disconnect();

    @GET("/users/blocked")
    Call<Users> getBlockedUsers();

    @POST("/users/{user_id}/block")
    Call<Object> blockUser(@Path("user_id") String user_id);

    @DELETE("/users/{user_id}/block")
    Call<Object> unBlockUser(@Path("user_id") String user_id);

    /**
     * The argument becomes this request's user-agent header; OkHttp adds its own user-agent only
     * when none is set, so this value is the one sent.
     */
    @GET("/u/version")
    Call<ApiData> versionCheck(@Header("user-agent") String version);

    @POST("/devices")
    Call<Device> getDevices(@Body DeviceData deviceData);

    @GET("/devices/mine")
    Call<DeviceList> getDeviceList();

    @POST("/chat/control/{eventId}")
    Call<Object> videoEnded(@Path("eventId") String event_id, @Body Object body);

    @POST("/users/convert/")
    Call<Object> convertUser(@Body JSONObject data);
}
