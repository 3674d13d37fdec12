package com.hrm.android.market.Network;

public class ConstHelper {

    //Real Address Of Our WebSite
    public static String URL_BASE = "https://appstore.example";

    //Address Of Slider Images
    public static String URL_BASE_SLIDER_IMAGES=URL_BASE+"/contents/sliders/";

    //Real Address Of Our WebSite For News
    public static String URL_GET_NES_IMAGES=URL_BASE+"/contents/posts/";

    //Host Of Storage
    public static String URL_FILE_HOST = "https://storage2.appstore.example/";

    //Host Of Apps Image
    public static String URL_IMAGE_HOST = "https://storage2.appstore.example/apps/";

    //Host Of OneSignal Server
    public static String URL_BASE_ONESIGNAL_ADD = "https://onesignal.pushserver.example";

    //Logo URL Rest
    public static String URL_Logo_REST = "/icon/128x128.png";

    //OneSignal Players Path
    public static String URL_ONESIGNAL_PLAYER = "players";

    //OneSignal App Id
    public static String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    //Url Of Send To Dorehami
    public static String URL_REGISTER_TO_DOREHAMI = "api/v2/dorehami";

    //Url Of WebService Of Check SDK
    public static String URL_CHECK_SDK = "api/apps/checksdk";

    //Url Of WebService For TrackingDownloadComplete
    public static String URL_DOWNLOAD_COMPLETE = "api/apps";

    //Url To Install App
    public static String URL_REQUEST_INSTALL ="market-install";

    //Url Of WebService For Video Details
    public static String URL_VIDEO_DETAILS = "api/v2/movies/";

    //Url Of WebService For Video Is Purchased
    public static String URL_CHECK_VIDEO_IS_PURCHASED = "api/billing/movie_purchased/";

    //Url Of WebService For Video Category
    public static String URL_VIDEO_CATEGORY= "api/v2/category/movies";

    //DeepLink Url For Movie Details
    public static String DEEP_LINK_URL_MOVIE = "appstore.example/movies/";

    //Target Link APP Slider
    public static String TARGET_LINK_APP_SLIDER = "appstore.example/apps/";

    //Target Link Video Slider
    public static String TARGET_LINK_VIDEO_SLIDER = "appstore.example/movies/";

    //Url Of Adding New Profile Photo
    public static String URL_UPLOAD_IMAGE = "api/users/v1/avatar";

    //Url Of Adding New User Info
    public static String URL_USER_INFO = "api/users/UserData";

    //Url Of WebService For Getting Home Page
    public static String URL_GET_HOME_PAGE = "api/v2/home";

    //Url Of WebService For Send and Verify Activation Code
    public static String URL_LOGIN = "api/v2/auth/login";

    //Url Of WebService To Verify Activation Code
    public static String URL_SEND_VERIFICATION_CODE = "api/v2/auth/confirm";

    //Url Of WebService For AppDetails
    public static String URL_GET_APP_DETAILS = "api/apps/";

    //Url Of User Lottery Codes
    public static String URL_GET_USER_LOTTERY_CODES = "api/v2/user/tickets";

    //Url Of User Purchased Programs
    public static String URL_GET_USER_PURCHASED_APP = "api/v2/user/apps";

    //Url Of User Purchased Videos
    public static String URL_GET_USER_PURCHASED_VIDEOS = "api/v2/user/movies";

    //Url Of Get News
    public static String URL_GET_NES = "api/v2/news/list";

    //Url Of Get News Details
    public static String URL_GET_NES_DETAILS = "api/v2/news/single/";

    //Url Of Get FAQs
    public static String URL_GET_FAQS = "api/v2/faq/list";

    //Url Of WebService For Posting UserFeedBack
    public static String URL_POST_USER_FEEDBACK = "api/v2/contact/feedback";

    //Url Of WebService For Getting Bank Transaction
    public static String URL_GET_BANK_TRANSACTIONS = "api/v2/user/transactions/bank";

    //Url Of WebService For Getting Service Transaction
    public static String URL_GET_USER_SERVICES = "api/v2/user/transactions/services";

    //Url Of WebService For Getting Non Bank Transaction
    public static String URL_GET_NON_BANK_TRANSACTIONS = "api/v2/user/transactions/other";

    //Url Of WebService For Search
    public static String URL_SEARCH = URL_BASE + "/api/v2/search?query=";

    //Url Of WebService For Get Category
    public static String URL_GET_CATEGORIES = "api/v2/category/";

    //Url Of WebService For Get updates List
    public static String URL_GET_UPDATES_LIST = "api/v2/user/update";

    //Url Of WebService For Get Winners list
    public static String URL_GET_WINNERS_LIST = "api/v2/home/winners";

    //Url Of WebService For Getting Comments
    public static String URL_GET_COMMENTS = "api/v2/comment/";

    //Url Of WebService For Getting Incentive
    public static String URL_GET_INCENTIVE_PACKAGES = "api/v2/home/package";

    //Url Of WebService For Getting Incentive Guide
    public static String URL_GET_INCENTIVE_PACKAGES_GUID = "api/v2/home/package/guide";

    //Url Of WebService For Buying Incentive Packages
    public static String URL_BUY_INCENTIVE_PACKAGES = URL_BASE + "/api/v2/home/package/buy/";

    //Url Of WebService For Getting Similar Apps
    public static String URL_GET_SIMILAR_APPS = "api/v2/similar/";

    //Url Of WebService For Add Or Delete Or Get Bookmarked Apps
    public static String URL_BOOKMARK = "api/v2/bookmark/";

    //Url Of WebService For Check Is App Purchased
    public static String URL_CHECK_APP_IS_PURCHASED = "api/v2/user/app/check/purchase/";

    //Url Of WebService For Get User Credit
    public static String URL_GET_USER_CREDIT = "api/v2/user/getCredit";

    //Shamad Verification Page
    public static String URL_SHAMAD = "http://logo.saramad.ir/verify.aspx?CodeShamad=";

    //Url Of WebService For Credit Payment Of App
    public static String URL_CREDIT_PAYMENT_APP = "api/v2/purchase/credit/";

    //Url Of WebService For Credit Payment Of Video
    public static String URL_CREDIT_PAYMENT_VIDEO = "api/billing/movie_purchase/credit/";

    //Url Of WebService For Bank Payment Of App
    public static String URL_BANK_PAYMENT_APP = URL_BASE + "/api/v2/purchase/bank/";

    //Url Of WebService For Bank Payment Of Video
    public static String URL_BANK_PAYMENT_VIDEO = URL_BASE + "/api/v2/purchase/movie/bank/";

    //Url Of WebService For AboutUs
    public static String URL_ABOUT_US = "api/v2/home/about";

    //Url Of WebService For Getting Market VersionName
    public static String URL_GET_MARKET_VERSION = "api/v2/updateChecker";
}
