package com.hrm.android.market.Network;

import android.os.Build;

import com.hrm.android.market.Application.AvvalMarket;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.google.gson.JsonElement;
import app.data.remote.ProfilePhotoResponse;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * The helper class for API
 */
public class ApiHelper {

    /**
     * A method to request a verification code for a user
     * @param contactNumber user contact number
     * @return verification code response
     */
    public static Call<GetVerificationCode.Response> loginCall(final String contactNumber) {

        // URL
        String url = ConstHelper.URL_LOGIN;

        // Header
        Map<String, String> map = HeaderInitiator.setHeader();

        // Body
        GetVerificationCode.Request mBody = new GetVerificationCode.Request();
        // The device id from appManager is sent with the number, so the code request is tied to
        // this install as well as to the phone number.
        mBody.setTel(contactNumber);
        mBody.setDevice_id(AvvalMarket.appManager.getDeviceId());

        // Only the Call is built here. Nothing is sent until the caller executes or enqueues it,
        // so headers and body reflect app state at the moment this method runs.
        return RetrofitHelper.generalInterface().login(url, map, mBody);
    }

    /**
     * A method to verify the activation code via contact number.
     * @param confirmationCode sms confirmation code
     */
    public static Call<VerifyActivationCode.Response> verifyActivationCodeCall(final String confirmationCode) {

        // URL
        final String url = ConstHelper.URL_SEND_VERIFICATION_CODE;

        // The number comes from appManager, not from a parameter. Whatever it holds when this runs
        // is paired with the code, so it must already be the number the code was requested for.
        String contactNumber = AvvalMarket.appManager.getUserTel();

        // Header
        Map<String, String> map = HeaderInitiator.setHeader();

        // Body
        VerifyActivationCode.Request mBody = new VerifyActivationCode.Request();
        mBody.setTel(contactNumber);
        mBody.setConfirmationCode(confirmationCode);

        return RetrofitHelper.generalInterface().verifyActivationCode(url, map, mBody);
    }

    /**
     * A method to update a specific user's info on the server
     * @return user info
     */
    public static Call<PostUserInfo.Response> postUserInfoCall(PostUserInfo.Request request) {

        // URL
        final String url = ConstHelper.URL_USER_INFO;

        // Header
        Map<String, String> header = HeaderInitiator.setUserBearerAuthorizationHeader();

        // This uses the bearer header variant. Other user-scoped calls in this class use
        // setUserAuthorizationHeader instead, so copy the header builder that matches the
        // endpoint, not the neighbouring method.
        return RetrofitHelper.generalInterface().postUserInfo(url, header, request);
    }

    /**
     *
     * @return user info
     */
    public static Call<GetUserInfo> getUserInfoCall() {

        // URL
        final String url = ConstHelper.URL_USER_INFO;

        // Header
        Map<String, String> header = HeaderInitiator.setUserBearerAuthorizationHeader();

        // This uses the same URL as postUserInfoCall. Only the interface method and the response
        // type differ.
        return RetrofitHelper.generalInterface().getUserInfo(url, header);
    }

    /**
     *
     * @param request user feedback
     */
    public static Call<PostFeedback.Response> postUserFeedbackCall(PostFeedback.Request request) {

        // URL
        final String url = ConstHelper.URL_POST_USER_FEEDBACK;

        // Header
        Map<String, String> header = HeaderInitiator.setUserBearerAuthorizationHeader();

        return RetrofitHelper.generalInterface().postUserFeedback(url, header, request);
    }

    /**
     * This method returns user credits info
     * @return user credit
     */
    public static Call<getUserCredit> getUserCreditCall() {

        // URL
        final String url = ConstHelper.URL_GET_USER_CREDIT;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        return RetrofitHelper.generalInterface().getUserCredit(url, header);
    }

    /**
     * This method returns user purchased apps list
     * @return user purchased apps
     */
    public static Call<UserPurchasedApps> getUserPurchasedAppCall(int page) {

        // URL
        final String url = ConstHelper.URL_GET_USER_PURCHASED_APP + "?page=" + page;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        // The page is appended as a query string, so the constant must not already contain '?'.
        // For example, page 3 gives URL_GET_USER_PURCHASED_APP + "?page=3".
        return RetrofitHelper.generalInterface().getUserPurchasedApp(url, header);
    }
    /**
     * The page is a String here and is concatenated as given. A null page yields "?page=null".
     */
    public static Call<UserPurchasedVideos> getUserPurchasedVideos(String page) {

        // URL
        final String url = ConstHelper.URL_GET_USER_PURCHASED_VIDEOS + "?page=" + page;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        return RetrofitHelper.generalInterface().getUserPurchasedVideos(url, header);
    }

    /**
     * This method returns user bank transactions
     * @return user transaction
     */
    public static Call<GetBankTransactions> getBankTransactionsCall(int page) {

        // URL
        final String url = ConstHelper.URL_GET_BANK_TRANSACTIONS + "?page=" + page;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        // This shares its endpoint with getBankTransactionsSizeCall. The only difference is page
        // versus size in the query.
        return RetrofitHelper.generalInterface().getBankTransactions(url, header);
    }

    /**
     * This method returns user bank transactions size
     * @return user transaction size
     */
    public static Call<GetBankTransactions> getBankTransactionsSizeCall() {

        // URL
        final String url = ConstHelper.URL_GET_BANK_TRANSACTIONS + "?size=10000";

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        // The same endpoint is asked for one page of size 10000 instead of a numbered page.
        // Callers use this result as the whole list, so it covers everything only while the list
        // has no more than 10000 entries.
        return RetrofitHelper.generalInterface().getBankTransactions(url, header);
    }

    /**
     * This method returns user lottery codes
     * @return user lottery codes
     */
    public static Call<UserLotteryCodes> getUserLotteryCodesCall(int page) {

        // URL
        final String url = ConstHelper.URL_GET_USER_LOTTERY_CODES + "?page=" + page;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        return RetrofitHelper.generalInterface().getUserLotteryCodes(url, header);
    }

    /**
     * This method returns user lottery codes size
     * @return user lottery codes size
     */
    public static Call<UserLotteryCodes> getUserLotteryCodesSizeCall() {

        // URL
        final String url = ConstHelper.URL_GET_USER_LOTTERY_CODES + "?size=10000";

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        // This uses the same size-10000 single-page request as getBankTransactionsSizeCall.
        return RetrofitHelper.generalInterface().getUserLotteryCodes(url, header);
    }

    /**
     * This method returns user non bank transaction list
     * @return user transaction
     */
    public static Call<GetNonBankTransactions> getNonBankTransactionsCall(final String downloaderService, int page) {

        // URL
        final String url = ConstHelper.URL_GET_NON_BANK_TRANSACTIONS + "?downloaderService=" + downloaderService + "&page=" + page;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        // Both values are concatenated unencoded. downloaderService must already be URL-safe,
        // because a '&' or '=' in it would change the query. Example: "x" and page 2 give
        // "?downloaderService=x&page=2".
        return RetrofitHelper.generalInterface().getNonBankTransactions(url, header);
    }

    /**
     * This method returns user non bank transactions size
     * @return user non transaction size
     */
    public static Call<GetNonBankTransactions> getNonBankTransactionsSizeCall() {

        // URL
        final String url = ConstHelper.URL_GET_NON_BANK_TRANSACTIONS + "?size=10000";

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        // This size query carries no downloaderService, unlike the paged call above.
        return RetrofitHelper.generalInterface().getNonBankTransactions(url, header);
    }

    /**
     * This method returns user payment services
     * @return user payment services
     */
    public static Call<GetTransactionServices> getTransactionsServicesCall() {

        // URL
        final String url = ConstHelper.URL_GET_USER_SERVICES;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        return RetrofitHelper.generalInterface().getTransactionsServices(url, header);
    }

    /**
     * This method uploads user profile photo
     * @param filePath profile file path
     */
    public static Call<ProfilePhotoResponse> uploadProfilePhotoCall(String filePath) {

        // URL
        final String url = ConstHelper.URL_UPLOAD_IMAGE;

        // Header
        Map<String, String> header = HeaderInitiator.setUserBearerAuthorizationHeaderForUpload();

        //Body
        // create RequestBody instance from file
        File file = new File(filePath);
        // new File does not check that the path exists. The file is only read when the request
        // body is written.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", "file", requestFile);

        // Both the form field name and the filename reported to the server are the literal "file".
        // The name of the file on disk is not sent.
        return RetrofitHelper.generalInterface().uploadProfilePhoto(url, header, body);
    }

    /**
     * This method returns app categories
     * @return app categories
     */
    public static Call<MainCategory> getCategoriesCall() {

        // URL
        final String url = ConstHelper.URL_GET_CATEGORIES;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        return RetrofitHelper.generalInterface().getCategories(url, header);
    }

    /**
     * This method returns app sub categories
     * @param categoryId selected category id
     * @return sub categories
     */
    public static Call<FirstSubCategory> getSubCategoriesCall(String categoryId) {

        // URL
        final String url = ConstHelper.URL_GET_CATEGORIES + categoryId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        // URL_GET_CATEGORIES is joined to the id with no separator, so it has to end with the path
        // separator itself. For example, id "5" gives URL_GET_CATEGORIES + "5".
        return RetrofitHelper.generalInterface().getSubCategories(url, header);
    }

    /**
     * This method returns app sub sub categories
     * @param categoryId selected category id
     * @return sub categories
     */
    public static Call<SecondSubCategory> getMoreAppsCall(String categoryId, String subCategoryId) {

        // URL
        final String url = ConstHelper.URL_GET_CATEGORIES + categoryId + "/" + subCategoryId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        // Ids "5" and "12" give URL_GET_CATEGORIES + "5/12", one level below getSubCategoriesCall.
        return RetrofitHelper.generalInterface().getMoreApps(url, header);
    }

    /**
     * This method returns the home page
     * @return the home page
     */
    public static Call<GetHome> getHomePageCall() {

        // URL
        final String url = ConstHelper.URL_GET_HOME_PAGE;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        return RetrofitHelper.generalInterface().getHomePage(url, header);
    }

    /**
     * This method returns similar apps to a specific app
     * @return similar apps
     */
    public static Call<GetSimilarApps> getSimilarAppsCall(String appId) {

        // URL
        final String url = ConstHelper.URL_GET_SIMILAR_APPS + appId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        return RetrofitHelper.generalInterface().getSimilarApps(url, header);
    }

    /**
     * This method returns developer other programs
     * @return developer other programs
     */
    public static Call<GetDeveloperOtherPrograms> getDeveloperOtherProgramsListCall(int developerId) {

        // URL
        final String url = "api/apps?developer_id=" + developerId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        // This path is a literal rather than a ConstHelper constant, so changes to ConstHelper do
        // not reach it. Developer 42 gives "api/apps?developer_id=42".
        return RetrofitHelper.generalInterface().getDeveloperOtherProgramsList(url, header);
    }

    /**
     * This method returns app details
     * @return app details
     */
    public static Call<GetAppDetails.Response> getAppDetailsCall(String appId) {

        // URL
        final String url = ConstHelper.URL_GET_APP_DETAILS + appId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        return RetrofitHelper.generalInterface().getAppDetails(url, header);
    }

    public static Call<GetVersionCode> getVersionCodeCall(String appId) {

        // URL
        final String url = ConstHelper.URL_GET_APP_DETAILS + appId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        // This uses the same URL and header as getAppDetailsCall; the same endpoint is read into
        // GetVersionCode instead of GetAppDetails.Response.
        return RetrofitHelper.generalInterface().getVersionCode(url, header);
    }

    /**
     * This method returns an app's comments
     * @return comments
     */
    public static Call<GetComments> getCommentsListCall(String appId) {

        // URL
        final String url = ConstHelper.URL_GET_COMMENTS + appId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        return RetrofitHelper.generalInterface().getCommentsList(url, header);
    }

    /**
     * This method returns if a user has rated an app or not
     * @return rate
     */
    public static Call<GetRateStars> getRateStarsCall(String appId) {

        // URL
        final String url = ConstHelper.URL_GET_COMMENTS + "rate" + "/" +appId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        // URL_GET_COMMENTS serves four routes: the plain list (appId), "rate/appId", "mine/appId",
        // and posting (appId). Only the segment after the constant differs.
        return RetrofitHelper.generalInterface().getRateStars(url, header);
    }

    /**
     * This method returns the last rate and comment of a user for an app
     * @return last rate and comment
     */
    public static Call<GetLastRateComment> getLastRateCommentCall(String appId) {

        // URL
        final String url = ConstHelper.URL_GET_COMMENTS + "mine" + "/"  + appId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        return RetrofitHelper.generalInterface().getLastRateComment(url, header);
    }

    /**
     * This method posts a comment for an app
     * @return result of sending comment
     */
    public static Call<PostRateComment.Response> postRateCommentCall(String appId, boolean isUpdate, PostRateComment.Request request) {

        // URL
        String url = ConstHelper.URL_GET_COMMENTS + appId;

        if (isUpdate) {
            // The flag is added only when an existing rating is being updated. A new comment posts
            // to the bare appId path, which has no prior query, so '?' is correct here.
            url = url + "?pending=true";
        }

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        return RetrofitHelper.generalInterface().postRateComment(url, header, request);
    }

    /**
     * This method returns app incentive packages
     * @return app incentive packages
     */
    public static Call<GetIncentivePackages> getIncentivePackagesCall() {

        // URL
        final String url = ConstHelper.URL_GET_INCENTIVE_PACKAGES;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        return RetrofitHelper.generalInterface().getIncentivePackages(url, header);
    }

    /**
     * This method returns app incentive packages
     * @return app incentive packages
     */
    public static Call<GetIncentivePackages> getIncentivePackagesGuidCall() {

        // URL
        final String url = ConstHelper.URL_GET_INCENTIVE_PACKAGES_GUID;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        // This uses the same response type as getIncentivePackagesCall but a separate endpoint
        // constant and interface method.
        return RetrofitHelper.generalInterface().getIncentivePackagesGuid(url, header);
    }

    /**
     * This method pays for an app
     * @param appId application id
     * @return result of paying for an app
     */
    public static Call<CreditPay> creditPayApp(final String appId) {

        // URL
        final String url = ConstHelper.URL_CREDIT_PAYMENT_APP + appId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        // Paying for an app uses setUserAuthorizationHeader, while creditPayVideo uses the bearer
        // variant. The two payment calls are not interchangeable in their headers.
        return RetrofitHelper.generalInterface().creditPayApp(url, header);
    }

    /**
     * This method pays for a video
     * @param videoId video id
     * @return result of paying for a video
     */
    public static Call<CreditPayVideo> creditPayVideo(final String videoId) {

        // URL
        final String url = ConstHelper.URL_CREDIT_PAYMENT_VIDEO + videoId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserBearerAuthorizationHeader();

        return RetrofitHelper.generalInterface().creditPayVideo(url, header);
    }

    public static Call<GetVideoCategory> getVideoCategoryCall() {

        // URL
        final String url = ConstHelper.URL_VIDEO_CATEGORY;

        // The video category and video detail calls pass no header map at all, unlike every other
        // call built through generalInterface in this class.
        return RetrofitHelper.generalInterface().getVideoCategory(url);
    }

    public static Call<GetVideoDetails> getVideoDetails(final String vcode) {

        // URL
        final String url = ConstHelper.URL_VIDEO_DETAILS + vcode;

        return RetrofitHelper.generalInterface().getVideoDetails(url);
    }
    public static Call<VideoPurchase> isVideoPurchased(final String videoId){
        // URL
        final String url = ConstHelper.URL_CHECK_VIDEO_IS_PURCHASED + videoId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserBearerAuthorizationHeader();

        // Checking a video purchase uses the bearer header, while checkAppIsPurchasedCall uses
        // setUserAuthorizationHeader.
        return RetrofitHelper.generalInterface().isVideoPurchased(url, header);

    }
    public static Call<CheckAppIsPurchased> checkAppIsPurchasedCall(final String appId) {

        // URL
        final String url = ConstHelper.URL_CHECK_APP_IS_PURCHASED + appId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        return RetrofitHelper.generalInterface().checkAppIsPurchased(url, header);
    }

    /**
     * This method returns updates list
     * @param list installed apps package names with their version code
     * @return apps that need update
     */
    public static Call<Updates> getUpdatesListCall(ArrayList<GetUpdatesList.Datum> list) {

        // URL
        final String url = ConstHelper.URL_GET_UPDATES_LIST;

        // Header
        Map<String, String> header = HeaderInitiator.setUpdatesHeader();

        // The installed-app list is sent as the request body with its own header set,
        // setUpdatesHeader. An empty list is passed through as is.
        return RetrofitHelper.generalInterface().getUpdatesList(url, header, list);
    }

    /**
     * This method returns market updates
     * @return result of updates
     */
    public static Call<GetMarketVersion> getMarketVersionCall() {

        // URL
        final String url = ConstHelper.URL_GET_MARKET_VERSION;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        return RetrofitHelper.generalInterface().getMarketVersion(url, header);
    }

    /**
     * This method returns news
     * @return news
     */
    public static Call<ArrayList<GetNews>> getNewsCall(int page) {

        // URL
        final String url = ConstHelper.URL_GET_NES + "?page=" + page;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        // This returns a bare ArrayList rather than a wrapper model. The page is appended with
        // '?', as in the other paged calls.
        return RetrofitHelper.generalInterface().getNews(url, header);
    }

    /**
     * This method returns a specific news details
     * @return news details
     */
    public static Call<GetNewsDetails> getNewsDetailsCall(String newsId) {

        // URL
        final String url = ConstHelper.URL_GET_NES_DETAILS  + newsId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        return RetrofitHelper.generalInterface().getNewsDetails(url, header);
    }

    /**
     * This method returns lottery courses
     * @return lottery courses
     */
    public static Call<ArrayList<GetWinners>> getLotteryCoursesCall() {

        // URL
        final String url = ConstHelper.URL_GET_WINNERS_LIST;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        // The same constant lists the courses. getWinnersListCall appends "/" plus a course id to
        // it, for example "/7", so this constant carries no trailing separator, unlike
        // URL_GET_COMMENTS.
        return RetrofitHelper.generalInterface().getLotteryCourses(url, header);
    }

    /**
     * This method returns lottery winners
     * @return lottery winners
     */
    public static Call<GetWinnerDetails> getWinnersListCall(String courseId) {

        // URL
        final String url = ConstHelper.URL_GET_WINNERS_LIST + "/" + courseId;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        return RetrofitHelper.generalInterface().getWinnersList(url, header);
    }

    /**
     * This method returns about us page
     * @return about us page
     */
    public static Call<GetAboutUs> getAboutUsCall() {

        // URL
        final String url = ConstHelper.URL_ABOUT_US;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        // About-us is requested with setUserAuthorizationHeader, while the other read-only pages
        // such as FAQs use setUserHeader.
        return RetrofitHelper.generalInterface().getAboutUs(url, header);
    }

    /**
     * This method returns FAQs
     * @return FAQs
     */
    public static Call<List<GetFAQ>> getFAQsCall() {

        // URL
        final String url = ConstHelper.URL_GET_FAQS;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        return RetrofitHelper.generalInterface().getFAQs(url, header);
    }

    /**
     * This method adds new app to bookmarks
     * @return result of adding to bookmarks
     */
    public static Call<JsonElement> addBookmarkCall(String idBookmark) {

        // URL
        final String url = ConstHelper.URL_BOOKMARK + idBookmark;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        return RetrofitHelper.generalInterface().addBookmark(url, header);
    }

    /**
     * This method removes an app from bookmarks
     * @return result of removing from bookmarks
     */
    public static Call<JsonElement> deleteBookmarkCall(String idBookmark) {

        // URL
        final String url = ConstHelper.URL_BOOKMARK + idBookmark;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        // Adding and deleting use the identical URL and header. Which action happens is decided
        // only by the interface method called.
        return RetrofitHelper.generalInterface().deleteBookmark(url, header);
    }

    /**
     * This method checks if the app is bookmarked or not
     * @return result of is bookmarked or not
     */
    public static Call<IsBookmarked> isAppBookmarkedCall(String idBookmark) {

        // URL
        final String url = ConstHelper.URL_BOOKMARK + "isbookmarked" + "/" + idBookmark;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        // This gives URL_BOOKMARK + "isbookmarked/" + id. The bare URL_BOOKMARK path lists all
        // bookmarks.
        return RetrofitHelper.generalInterface().isAppBookmarked(url, header);
    }

    /**
     * This method returns user bookmark list
     * @return bookmarks list
     */
    public static Call<GetUserBookmarks> showBookmarkListCall() {

        // URL
        final String url = ConstHelper.URL_BOOKMARK;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        return RetrofitHelper.generalInterface().showBookmarkList(url, header);
    }

    /**
     * This method returns search results from pattern
     * @return search results
     */
    public static Call<Search> searchCall(String pattern, int page) {

        // URL
        final String url = ConstHelper.URL_SEARCH + pattern + "&page=" + page;

        // Header
        Map<String, String> header = HeaderInitiator.setUserHeader();

        // URL_SEARCH is joined to the pattern and then to "&page=", so it must end with an open
        // query parameter. The pattern is not encoded, so spaces or '&' in it change the query.
        return RetrofitHelper.generalInterface().search(url, header);
    }

    /**
     * This method registers the device at OneSignal
     * @param token the device identifier
     */
    public static Call<GetFirebaseToken> addToOneSignalCall(String token) {

        // URL
        final String url = ConstHelper.URL_ONESIGNAL_PLAYER;

        // Header
        Map<String, String> header = HeaderInitiator.setHeader();

        // Body
        Map<String, String> body = new HashMap<>();

        // Every body value is a String, so numbers are converted by concatenation. For example,
        // device_type becomes "1" and SDK_INT 29 becomes "29".
        body.put("app_id" , ConstHelper.ONESIGNAL_APP_ID);
        body.put("device_type" , 1 + "");
        body.put("identifier" , token);
        // The language is fixed to "en" whatever the device locale is.
        body.put("language" , "en");
        // This sends TimeZone.toString(), not getID() or an offset in seconds.
        body.put("timezone" , TimeZone.getDefault() + "");
        body.put("device_model" , Build.MODEL);
        body.put("device_os" , Build.VERSION.SDK_INT + "");
        // game_version carries the Android release string, for example "10", next to device_os,
        // which carries the SDK number.
        body.put("game_version" , Build.VERSION.RELEASE);

        // This goes through oneSignalInterface rather than generalInterface, so the general
        // client's settings do not apply to it.
        return RetrofitHelper.oneSignalInterface().addOneSignal(url, header, body);
    }

    public static Call<Boolean> downloadComplete(String appId, String appCode) {

        // URL
        final String url = ConstHelper.URL_DOWNLOAD_COMPLETE + "/" + appId + "/download_complete";

        // Header
        Map<String, String> header = new HashMap<>();
        // This header map is built directly, not through HeaderInitiator. Only these two entries
        // are added here.
        header.put("call-type", "rest");
        header.put("mobile-agent", Build.MODEL);

        // appCode is sent as the request body. For appId "17" the path is URL_DOWNLOAD_COMPLETE +
        // "/17/download_complete".
        return RetrofitHelper.generalInterface().downloadComplete(url, header, appCode);
    }

    public static Call<JsonObject> requestInstall() {

        // URL
        final String url = ConstHelper.URL_REQUEST_INSTALL;

        // Header
        Map<String, String> header = new HashMap<>();
        // Only call-type is set here; it is the same hand-built header style as downloadComplete,
        // without mobile-agent.
        header.put("call-type", "rest");

        return RetrofitHelper.generalInterface().requestInstall(url, header);
    }

    /**
     * This method registers user to dorehami program
     */
    public static Call<Void> registerToDorehami(DorehamiForm form) {

        // URL
        final String url = ConstHelper.URL_REGISTER_TO_DOREHAMI;

        // Header
        Map<String, String> header = HeaderInitiator.setUserAuthorizationHeader();

        // Call<Void> discards any response body, so the HTTP status is the only outcome a caller
        // can check.
        return RetrofitHelper.generalInterface().registerToDorehami(url, header, form);
    }

    /**
     * This method checks SDK parameters
     *
     * @param request request
     * @return the response whether it is ok or not
     */
    public static Call<CheckSDK.Response> checkSDKCall(CheckSDK.Request request) {

        // URL
        final String url = ConstHelper.URL_CHECK_SDK;

        // Header
        Map<String, String> header = HeaderInitiator.setHeader();

        // SDK checks use the plain setHeader, the same builder as the login request.
        return RetrofitHelper.generalInterface().checkSDKCall(url, header, request);
    }
}
