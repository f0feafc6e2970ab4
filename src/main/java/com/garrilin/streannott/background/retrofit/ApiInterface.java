/*
 * Declares the app's backend requests as Retrofit methods, so each method's annotations alone set
 * its verb, path, headers and body encoding. Methods that return Call are run by the caller, with
 * execute() on a background thread or with enqueue(). Methods that return Observable come through
 * the RxJava 2 call adapter and send nothing until something subscribes. Calls meant for before
 * sign-in use the ApiKey header, signed-in calls pass the stored access token and device token
 * together, and most inside-game calls take a separate insideGameAccessToken. Because no path
 * starts with a slash, each one is resolved beneath the base URL's own path.
 */
package com.garrilin.streannott.background.retrofit;

import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.inside_game.model.ExtraLive;
import com.garrilin.streannott.inside_game.model.Win;
import com.garrilin.streannott.model.ServerUrl;
import com.garrilin.streannott.model.SettopboxDevicesDTO;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.ProgramDTO;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.EventDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.PackagePlanDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.LoginCode;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.google.gson.JsonObject;
import com.zalvomex.insidechat.model.AWSKey;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The main backend API. Paths are relative to UrlHandler.getBaseUrl() (coreApiUrl).
 * "Authorization" carries the full access token ("Bearer ..."), "X-Auth-Token" the device token,
 * "ApiKey" the application key for calls made before a user is signed in.
 */
public interface ApiInterface {

    /************************** BOOTSTRAP, RESELLER AND LAYOUT **************************/

    @GET("server-url")
    Call<ServerUrl> getServerUrl(@Header("ApiKey") String apiKey, @Query("resellerId") String resellerId);

    /**
     * Needs only the ApiKey, so it works before any user is signed in. Retrofit rejects a null
     * resellerId, because a path value must not be null.
     */
    @GET("resellers/{resellerId}/basic")
    Call<BasicResellerDTO> getResellerBasic(@Header("ApiKey") String apiKey, @Path("resellerId") String resellerId);

    /**
     * The reseller is named by "me" rather than by an id, so the answer depends on whose tokens
     * are sent.
     */
    @GET("resellers/me")
    Call<ResellerDTO> getResellerFull(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /** The layout JSON: read as ApplicationLayoutDTO and as TabLayoutContent. */
    @GET("resellers/{resellerId}/application-layout")
    Call<JsonObject> getApplicationLayout(@Header("ApiKey") String apiKey, @Path("resellerId") String resellerId);

    /**
     * Reads the SettopboxDevicesDTO list with the ApiKey alone; no user token is sent.
     */
    @GET("stb-devices")
    Call<List<SettopboxDevicesDTO>> getSTBs(@Header("ApiKey") String apiKey);

    /**
     * Same path as getSTBs but sent as a POST with a form body holding modelName. It answers a
     * list of the same type, just like the GET.
     */
    @FormUrlEncoded
    @POST("stb-devices")
    Call<List<SettopboxDevicesDTO>> saveSTB(@Header("ApiKey") String apiKey, @Field("modelName") String modelName);

    /************************** USER **************************/

    @FormUrlEncoded
    @POST("users/referrer")
    Call<UserDTO> getUserForReferrer(@Header("ApiKey") String apiKey, @Header("X-Auth-Token") String xAuthToken,
                                     @Field("name") String name, @Field("email") String email,
                                     @Field("password") String password, @Field("resellerId") String resellerId);

    /**
     * The request goes out on subscription, and a non-2xx status arrives as an HttpException
     * error. The flag full is sent in the query as the text true or false.
     */
    @GET("users/me")
    Observable<UserDTO> getUser(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken,
                                @Query("full") boolean full);

    /**
     * Answers the same UserServicesDTO type that setCouponCode and buyFreePlan return after a
     * change.
     */
    @GET("users/me/services")
    Call<UserServicesDTO> getUserServices(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    @GET("users/me/login-code")
    Call<LoginCode> getLoginCode(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /**
     * Declared as Call<Object>, so Gson reads whatever JSON comes back into plain maps and lists;
     * the body has no model class.
     */
    @FormUrlEncoded
    @POST("users/reset-password")
    Call<Object> resetPassword(@Header("ApiKey") String apiKey, @Header("X-Auth-Token") String xAuthToken,
                               @Field("email") String email, @Field("resellerId") String resellerId);

    /** Creates an account (RegisterActivity); answers the new user, 4xx when the e-mail is taken. */
    @FormUrlEncoded
    @POST("users/register")
    Call<UserDTO> registerUser(@Header("ApiKey") String apiKey, @Field("firstname") String firstname,
                               @Field("lastname") String lastname, @Field("email") String email,
                               @Field("password") String password, @Field("resellerId") String resellerId);

    /** Saves the editable profile fields of the signed-in user (ProfileActivity); answers the updated user. */
    @FormUrlEncoded
    @retrofit2.http.PUT("users/me")
    Call<UserDTO> updateUser(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken,
                             @Field("firstname") String firstname, @Field("lastname") String lastname,
                             @Field("country") String country);

    /** Exchanges a Facebook or Google sign-in token for an OAuth token (LoginConnectActivity). */
    @FormUrlEncoded
    @POST("oauth/social")
    Call<com.garrilin.streannott.oauth.Token> socialLogin(@Header("ApiKey") String apiKey, @Field("provider") String provider,
                                                          @Field("token") String token, @Field("resellerId") String resellerId);

    /** Registers this device for the signed-in user; answers the Device with its id and signature. */
    @FormUrlEncoded
    @POST("users/me/devices")
    Call<Device> sendUserDevice(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken,
                                    @Field("name") String name, @Field("kind") String kind, @Field("fcmToken") String fcmToken);

    /**
     * Answers the AWSKey that RetrofitTasks.getAWSKey hands to its ApiCallback.
     */
    @GET("aws-key")
    Call<AWSKey> getAWSKey(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /************************** SHOP **************************/

    @GET("package-plans")
    Call<List<PackagePlanDTO>> getPackagePlans(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /**
     * The form body carries the coupon code and the packagePlanId it applies to. The answer is the
     * user's services as a UserServicesDTO.
     */
    @FormUrlEncoded
    @POST("users/me/coupon")
    Call<UserServicesDTO> setCouponCode(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken,
                                        @Field("code") String code, @Field("packagePlanId") String packagePlanId);

    /**
     * RetrofitTasks.buyFreePlan stores the UserServicesDTO this returns and then rebuilds the
     * calling activity.
     */
    @FormUrlEncoded
    @POST("users/me/free-plan")
    Call<UserServicesDTO> buyFreePlan(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken,
                                      @Field("id") String id, @Field("type") String type);

    /************************** CONTENT **************************/

    @GET("channels")
    Call<List<ChannelDTO>> getChannels(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /**
     * Like the other catalogue lists here, this needs both tokens and answers the whole list in
     * one response; no paging parameters exist.
     */
    @GET("vods")
    Call<List<VideoOnDemandDTO>> getVods(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    @GET("radios")
    Call<List<RadioDTO>> getRadios(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /**
     * Triton stations come back as their own Triton type, not as RadioDTO.
     */
    @GET("triton-stations")
    Call<List<Triton>> getTritonStations(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /**
     * The ProgramDTO list is fetched whole, with no channel or time-range parameters sent.
     */
    @GET("epg")
    Call<List<ProgramDTO>> getEpg(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /**
     * Answers FeaturedContentDTO, the same type as searchContent and getContentByCategories.
     */
    @GET("users/me/recordings")
    Call<List<FeaturedContentDTO>> getRecordings(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /**
     * News items reuse VideoOnDemandDTO, the type getVods answers.
     */
    @GET("news")
    Call<List<VideoOnDemandDTO>> getNews(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /**
     * RetrofitTasks.fetchAndStoreContent stores this list together with the other catalogue lists.
     */
    @GET("shows")
    Call<List<ShowDTO>> getShows(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /**
     * Unlike the lists, this sends only Authorization, with no X-Auth-Token, and returns an
     * Observable of a single item. A null id fails inside Retrofit before any request is made.
     */
    @GET("vods/{id}")
    Observable<VideoOnDemandDTO> getVodById(@Header("Authorization") String fullAccessToken, @Path("id") String id);

    /**
     * Retrofit URL-encodes the query value and leaves a null query out of the URL entirely.
     */
    @GET("search")
    Call<List<FeaturedContentDTO>> searchContent(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken,
                                                 @Query("query") String query);

    /**
     * categoryId fills the path segment, so a null id fails before the request is built.
     */
    @GET("categories/{categoryId}/content")
    Call<List<FeaturedContentDTO>> getContentByCategories(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken,
                                                          @Path("categoryId") String categoryId);

    /**
     * Answers the same EventDTO list type as getMyTickets, but this one is not limited to the
     * signed-in user.
     */
    @GET("events")
    Call<List<EventDTO>> getAllEvents(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /** The events the signed-in user holds a ticket for. */
    @GET("users/me/tickets")
    Call<List<EventDTO>> getMyTickets(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /**
     * Sends no header at all, unlike the other content calls; the resellerId path segment alone
     * selects the categories.
     */
    @GET("insidelive/{resellerId}/categories")
    Call<List<CategoryDTO>> getInsideLiveCategory(@Path("resellerId") String resellerId);

    /************************** CAMPAIGNS **************************/

    @GET("campaigns/active")
    Call<Campaign> getActiveCampaign(@Header("ApiKey") String apiKey, @Query("resellerId") String resellerId,
                                     @Query("screen") String screen, @Query("userId") String userId,
                                     @Query("channelId") String channelId, @Query("categoryId") String categoryId,
                                     @Query("gender") int gender, @Query("dob") long dob);

    /**
     * A POST with no body: Retrofit sends an empty request body, and Call<Void> drops any answer
     * body, so only the status can be checked.
     */
    @POST("inside-ads/{adId}/impression")
    Call<Void> putInsideAdImpression(@Header("ApiKey") String apiKey, @Path("adId") String adId);

    /**
     * The poll id goes in the path and answerId as a form field. Only the ApiKey is sent, so no
     * user token is attached.
     */
    @FormUrlEncoded
    @POST("polls/{pollId}/vote")
    Call<Poll> votePoll(@Header("ApiKey") String apiKey, @Path("pollId") String pollId, @Field("answerId") String answerId);

    /************************** INSIDE GAME (getInsideGameApiInterface) **************************/

    @GET("users/{userId}/won-prizes")
    Observable<List<Win>> getWonPrizes(@Header("Authorization") String insideGameAccessToken, @Path("userId") String userId);

    /** Deletes one won prize; answers the prizes left. */
    @retrofit2.http.DELETE("users/{userId}/won-prizes/{prizeId}")
    Observable<List<Win>> deleteWonPrize(@Header("Authorization") String insideGameAccessToken, @Path("userId") String userId, @Path("prizeId") String prizeId);

    /**
     * An Observable of one ExtraLive. addExtraLives posts to the same path and answers the same
     * type.
     */
    @GET("users/{userId}/extra-lives")
    Observable<ExtraLive> getUserExtraLives(@Header("Authorization") String insideGameAccessToken, @Path("userId") String userId);

    /** The next game with the server clock (serverTime) and its events; 404 when there is none. */
    @GET("games/next")
    Observable<com.garrilin.streannott.inside_game.model.Game> getNextGame();

    /** The chosen answer, marked correct or not, with how many players chose it. */
    @FormUrlEncoded
    @POST("games/{gameId}/events/{eventId}/answer")
    Observable<com.garrilin.streannott.inside_game.model.Answer> sendAnswer(@Header("Authorization") String insideGameAccessToken, @Path("gameId") String gameId,
                                                                            @Path("eventId") String eventId, @Field("answerId") String answerId);

    /**
     * Only the game id in the path selects the stats; no user id is sent, unlike the won-prize and
     * extra-life calls.
     */
    @GET("games/{gameId}/stats")
    Observable<com.garrilin.streannott.inside_game.model.GameStats> getGameStats(@Header("Authorization") String insideGameAccessToken, @Path("gameId") String gameId);

    /** Adds bought lives; answers the new total. */
    @FormUrlEncoded
    @POST("users/{userId}/extra-lives")
    Observable<ExtraLive> addExtraLives(@Header("Authorization") String insideGameAccessToken, @Path("userId") String userId, @Field("count") int count);

    /** Users ranked by winnings; type is "all-time", "this-week" or "game" (with gameId). */
    @GET("leaderboards/{type}")
    Observable<List<UserDTO>> getLeaderboard(@Header("Authorization") String insideGameAccessToken, @Path("type") String type, @Query("gameId") String gameId);

    /** Pays the user's whole inside-game balance out to the given PayPal e-mail; answers the user. */
    @FormUrlEncoded
    @POST("users/{userId}/cash-out")
    Observable<UserDTO> cashOut(@Header("Authorization") String insideGameAccessToken, @Path("userId") String userId, @Field("email") String email);

    /** Starts a user live stream; answers {id, ingestUrl, playbackUrl}. */
    @FormUrlEncoded
    @POST("insidelive/streams")
    Call<JsonObject> startInsideLive(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken, @Field("category") String category);

    /**
     * A POST with no body that ends the stream startInsideLive created, named by the id that call
     * answered.
     */
    @POST("insidelive/streams/{streamId}/stop")
    Call<Void> stopInsideLive(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken, @Path("streamId") String streamId);

    /** Live streams on air of the users the caller follows: [{id, userId, userName, userImage, category, playbackUrl}]. */
    @GET("insidelive/streams")
    Call<com.google.gson.JsonArray> getInsideLiveStreams(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken);

    /** Follows (or no longer follows) the user of a live stream; answers the ids of the users followed. */
    @FormUrlEncoded
    @POST("insidelive/streams/{streamId}/follow")
    Call<com.google.gson.JsonArray> followInsideLive(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken,
                                                     @Path("streamId") String streamId, @Field("following") boolean following);

    /** Uploads a selfie ad (its name, the ad's text, and its image) on getSelfieAdApiInterface(); answers {id, type, name, status}. */
    @retrofit2.http.Multipart
    @POST("selfie-ads")
    Call<JsonObject> uploadSelfieAd(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken,
                                    @retrofit2.http.Part("name") okhttp3.RequestBody name, @retrofit2.http.Part okhttp3.MultipartBody.Part image);

    /** Sets the user's rating of a content item: "like", "dislike" or "none"; answers {likes, dislikes}. */
    @FormUrlEncoded
    @POST("contents/{id}/rating")
    Call<JsonObject> rateContent(@Header("Authorization") String fullAccessToken, @Header("X-Auth-Token") String xAuthToken,
                                 @Path("id") String id, @Field("rating") String rating);
}
