/*
 * Declares the app's HTTP calls as a Retrofit service interface, which RetrofitHelper turns into
 * an object bound to one base URL. Every method takes its target through @Url, so the caller
 * supplies the path. A relative path such as "api/v2/home" resolves against the base URL, while an
 * absolute one such as URL_SEARCH plus a query replaces it. Most methods also take a header map
 * that the caller builds for each call. A method only returns an unexecuted Call, and nothing
 * reaches the network until execute() or enqueue() runs it.
 */
package com.hrm.android.market.Network;

import com.hrm.android.market.Model.Category.FirstSubCategory;
import com.hrm.android.market.Model.Category.MainCategory;
import com.hrm.android.market.Model.Category.SecondSubCategory;
import com.hrm.android.market.Model.CheckAppIsPurchased;
import com.hrm.android.market.Model.CreditPay;
import com.hrm.android.market.Model.CreditPayVideo;
import com.hrm.android.market.Model.DorehamiForm;
import com.hrm.android.market.Model.FAQ.GetFAQ;
import com.hrm.android.market.Model.FourButtons.GetWinnerDetails;
import com.hrm.android.market.Model.FourButtons.GetWinners;
import com.hrm.android.market.Model.GetAboutUs;
import com.hrm.android.market.Model.GetComments;
import com.hrm.android.market.Model.GetFirebaseToken;
import com.hrm.android.market.Model.GetIncentivePackages;
import com.hrm.android.market.Model.GetLastRateComment;
import com.hrm.android.market.Model.GetMarketVersion;
import com.hrm.android.market.Model.GetRateStars;
import com.hrm.android.market.Model.GetSimilarApps;
import com.hrm.android.market.Model.GetUserBookmarks;
import com.hrm.android.market.Model.GetUserInfo;
import com.hrm.android.market.Model.GetVersionCode;
import com.hrm.android.market.Model.Home.CheckSDK;
import com.hrm.android.market.Model.Home.GetAppDetails;
import com.hrm.android.market.Model.Home.GetDeveloperOtherPrograms;
import com.hrm.android.market.Model.Home.GetHome;
import com.hrm.android.market.Model.Home.GetVideoCategory;
import com.hrm.android.market.Model.Home.GetVideoDetails;
import com.hrm.android.market.Model.Home.VideoPurchase;
import com.hrm.android.market.Model.IsBookmarked;
import com.hrm.android.market.Model.Login.GetVerificationCode;
import com.hrm.android.market.Model.Login.VerifyActivationCode;
import com.hrm.android.market.Model.News.GetNews;
import com.hrm.android.market.Model.News.GetNewsDetails;
import com.hrm.android.market.Model.PostFeedback;
import com.hrm.android.market.Model.PostRateComment;
import com.hrm.android.market.Model.PostUserInfo;
import com.hrm.android.market.Model.Search.Search;
import com.hrm.android.market.Model.Updates;
import com.hrm.android.market.Model.UserPanel.GetBankTransactions;
import com.hrm.android.market.Model.UserPanel.GetNonBankTransactions;
import com.hrm.android.market.Model.UserPanel.GetTransactionServices;
import com.hrm.android.market.Model.UserPanel.GetUpdatesList;
import com.hrm.android.market.Model.UserPanel.UserLotteryCodes;
import com.hrm.android.market.Model.UserPanel.UserPurchasedApps;
import com.hrm.android.market.Model.UserPanel.UserPurchasedVideos;
import com.hrm.android.market.Model.getUserCredit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import app.data.remote.ProfilePhotoResponse;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * The Gson converter fills the response types, so each model's fields must match the JSON the
 * server sends; fields absent from a reply are left unset.
 */
public interface RetrofitInterface {

    /**
     * With the general client, a relative path such as "api/v2/home" resolves to URL_BASE +
     * "/api/v2/home".
     */
    @GET
    Call<GetHome> getHomePage(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    /**
     * Gson serializes the nested Request object into the JSON body and parses the reply into the
     * nested Response type.
     */
    @POST
    Call<GetVerificationCode.Response> login(@Url String baseUrl,
                                             @HeaderMap Map<String, String> headers, @Body GetVerificationCode.Request request);


    /**
     * Follows the same pattern as login: a nested Request goes out as JSON and a nested Response
     * comes back.
     */
    @POST
    Call<VerifyActivationCode.Response> verifyActivationCode(@Url String baseUrl,
                                                             @HeaderMap Map<String, String> headers, @Body VerifyActivationCode.Request request);

    @GET
    Call<GetAppDetails.Response> getAppDetails(@Url String baseUrl, @HeaderMap Map<String,
            String> headers);

    @GET
    Call<GetLastRateComment> getLastRateComment(@Url String baseUrl, @HeaderMap Map<String,
            String> headers);

    @GET
    Call<GetRateStars> getRateStars(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @GET
    Call<GetDeveloperOtherPrograms> getDeveloperOtherProgramsList(@Url String baseUrl, @HeaderMap
            Map<String, String> headers);

    @GET
    Call<UserLotteryCodes> getUserLotteryCodes(@Url String baseUrl, @HeaderMap Map<String,
            String> headers);

    @GET
    Call<UserPurchasedApps> getUserPurchasedApp(@Url String baseUrl, @HeaderMap Map<String,
            String> headers);

    @GET
    Call<UserPurchasedVideos> getUserPurchasedVideos(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    /**
     * The return type is a List, so the reply must be a JSON array; a top-level object fails
     * conversion and arrives as a failure, not a response.
     */
    @GET
    Call<List<GetFAQ>> getFAQs(@Url String baseUrl, @HeaderMap Map<String, String>
            headers);

    @POST
    Call<PostUserInfo.Response> postUserInfo(@Url String baseUrl, @HeaderMap Map<String, String> headers,
                                   @Body PostUserInfo.Request request);

    @POST
    Call<PostFeedback.Response> postUserFeedback(
            @Url String baseUrl, @HeaderMap Map<String, String> headers,
            @Body PostFeedback.Request request);

    @GET
    Call<GetBankTransactions> getBankTransactions(@Url String baseUrl,
                                                  @HeaderMap Map<String, String> headers);

    @GET
    Call<GetTransactionServices> getTransactionsServices(@Url String baseUrl,
                                                         @HeaderMap Map<String, String> headers);

    @GET
    Call<GetNonBankTransactions> getNonBankTransactions(@Url String baseUrl,
                                                        @HeaderMap Map<String, String> headers);

    @GET
    Call<GetUserInfo> getUserInfo(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @Multipart
    @POST
    Call<ProfilePhotoResponse> uploadProfilePhoto(@Url String baseUrl, @HeaderMap Map<String, String> headers,
                                        @Part MultipartBody.Part fileData);

    /**
     * The query travels inside the URL string, so characters such as & or # in the search text
     * would change the URL unless the caller encodes them first.
     */
    @GET
    Call<Search> search(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @GET
    Call<MainCategory> getCategories(@Url String baseUrl,
                                     @HeaderMap Map<String, String> headers);

    @GET
    Call<getUserCredit> getUserCredit(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @GET
    Call<CheckAppIsPurchased> checkAppIsPurchased(@Url String baseUrl,
                                                  @HeaderMap Map<String, String> headers);

    /**
     * Shares the GetIncentivePackages model with getIncentivePackages, so both replies are parsed
     * into the same fields.
     */
    @GET
    Call<GetIncentivePackages> getIncentivePackagesGuid(@Url String baseUrl,
                                                        @HeaderMap Map<String, String> headers);

    @GET
    Call<GetIncentivePackages> getIncentivePackages(@Url String baseUrl,
                                                    @HeaderMap Map<String, String> headers);

    /**
     * Expects a top-level JSON array of GetWinners, whereas getWinnersList below expects a single
     * GetWinnerDetails object.
     */
    @GET
    Call<ArrayList<GetWinners>> getLotteryCourses(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @GET
    Call<GetAboutUs> getAboutUs(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @GET
    Call<SecondSubCategory> getMoreApps(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @GET
    Call<FirstSubCategory> getSubCategories(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @GET
    Call<IsBookmarked> isAppBookmarked(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @GET
    Call<GetUserBookmarks> showBookmarkList(@Url String baseUrl, @HeaderMap Map<String,
            String> headers);

    @GET
    Call<GetSimilarApps> getSimilarApps(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @POST
    Call<JsonElement> addBookmark(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @DELETE
    Call<JsonElement> deleteBookmark(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @GET
    Call<GetComments> getCommentsList(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @POST
    Call<PostRateComment.Response> postRateComment(
            @Url String baseUrl, @HeaderMap Map<String, String> headers,
            @Body PostRateComment.Request request);

    @GET
    Call<GetVersionCode> getVersionCode(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    /**
     * The credit-payment calls have no parameter but the URL and headers, so the item being paid
     * for must be identified in one of those, e.g. URL_CREDIT_PAYMENT_APP + id.
     */
    @POST
    Call<CreditPay> creditPayApp(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @POST
    Call<CreditPayVideo> creditPayVideo(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @GET
    Call<VideoPurchase> isVideoPurchased(@Url String baseUrl, @HeaderMap Map<String, String> headers);

    /**
     * Neither this call nor getVideoCategory takes a header map, so these requests carry only the
     * headers the client itself adds.
     */
    @GET
    Call<GetVideoDetails> getVideoDetails(@Url String baseUrl);

    @GET
    Call<GetVideoCategory> getVideoCategory(@Url String baseUrl);

    /**
     * Sent as a POST: Gson writes the list of Datum entries as a JSON array body, and the reply is
     * parsed as Updates.
     */
    @POST
    Call<Updates> getUpdatesList(@Url String baseUrl, @HeaderMap Map<String, String> headers, @Body ArrayList<GetUpdatesList.Datum> updatesList);

    @GET
    Call<GetWinnerDetails> getWinnersList (@Url String baseUrl, @HeaderMap Map<String, String> headers);

    @GET
    Call<GetMarketVersion> getMarketVersion(@Url String baseUrl, @HeaderMap Map<String,String> headers);

    @GET
    Call<ArrayList<GetNews>> getNews (@Url String baseUrl , @HeaderMap Map<String,String> headers);

    @GET
    Call<GetNewsDetails> getNewsDetails (@Url String baseUrl , @HeaderMap Map<String,String> headers);

    /**
     * The map is written as a flat JSON object of string fields. With an interface from
     * oneSignalInterface, a path such as "players" resolves against the push server rather than
     * URL_BASE.
     */
    @POST
    Call<GetFirebaseToken> addOneSignal(@Url String baseUrl,@HeaderMap Map<String, String> headers,@Body Map<String, String> parameters);

    /**
     * Call<Void> discards the response body, so success can only be judged from the HTTP status
     * code.
     */
    @POST
    Call<Void> registerToDorehami(@Url String baseUrl, @HeaderMap Map<String, String> headers,
                                         @Body DorehamiForm request);

    /**
     * Through the Gson converter, a String body is written as a quoted JSON string rather than raw
     * text. The reply must be a bare JSON true or false to become a Boolean.
     */
    @POST
    Call<Boolean> downloadComplete(@Url String baseUrl, @HeaderMap Map<String, String> headers,@Body String id);

    /**
     * The reply must be a JSON object; an array or primitive fails conversion to JsonObject.
     */
    @POST
    Call<JsonObject> requestInstall (@Url String baseUrl, @HeaderMap Map<String, String> headers);

    /**
     * Same shape as login: a nested Request model is sent as the JSON body and a nested Response
     * model is parsed back.
     */
    @POST
    Call<CheckSDK.Response> checkSDKCall(@Url String baseUrl,
                                         @HeaderMap Map<String, String> headers, @Body CheckSDK.Request request);
}
