/*
 * Turns a command name into a ready-to-run REST command. getRestCommand compares the name,
 * ignoring case, against a fixed chain of literals and builds a new command object. Where several
 * names share one class, it also sets a type string, and every command then gets a fresh
 * AsyncCall. The factory is a lazily created singleton whose private constructor copies
 * Config.REST_BASE_URL into the base URL, and reNewInstance builds a replacement that reads that
 * setting again. newAsyncCall chooses the transport from Config.ASYNC_CALL_TYPE on each call, so a
 * change there affects only commands created afterwards.
 */
package com.hrm.android.market.core;

import com.hrm.android.core.network.AsyncCall;
import com.hrm.android.core.network.HttpClientAsyncCallImpl;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestCommandFactory;
import com.hrm.android.core.network.VolleyAsyncCallImpl;
import com.hrm.android.market.app.rest.AddBookmarkRestCommand;
import com.hrm.android.market.app.rest.AddDownLoadCountRestCommand;
import com.hrm.android.market.app.rest.AddInstallCountRestCommand;
import com.hrm.android.market.app.rest.DeleteBookmarkedAppsRestCommand;
import com.hrm.android.market.app.rest.DeleteLikeCommentRestCommand;
import com.hrm.android.market.app.rest.GetAppDetailsRestCommand;
import com.hrm.android.market.app.rest.GetAppMoreFeaturesRestCommand;
import com.hrm.android.market.app.rest.GetAvaiablePurchaseGatewaysRestCommand;
import com.hrm.android.market.app.rest.GetBookmarkedAppsRestCommand;
import com.hrm.android.market.app.rest.GetCommentsRestCommand;
import com.hrm.android.market.app.rest.GetDeveloperAppsRestCommand;
import com.hrm.android.market.app.rest.GetIsAppPurchasedRestCommand;
import com.hrm.android.market.app.rest.GetListByParamsRestCommand;
import com.hrm.android.market.app.rest.GetPurchasedAppsRestCommand;
import com.hrm.android.market.app.rest.GetRelatedAppsRestCommand;
import com.hrm.android.market.app.rest.GetRetryActivationCodeRestCommand;
import com.hrm.android.market.app.rest.GetUpdateNotificationTimeInterval;
import com.hrm.android.market.app.rest.GetUserCommentsRestCommand;
import com.hrm.android.market.app.rest.PostBookmarkedAppsRestCommand;
import com.hrm.android.market.app.rest.PostChargeDataRestCommand;
import com.hrm.android.market.app.rest.PostCommentRestCommand;
import com.hrm.android.market.app.rest.PostConfirmPurchaseFromSMSRestCommand;
import com.hrm.android.market.app.rest.PostLikeCommentRestCommand;
import com.hrm.android.market.app.rest.PostPurchaseAppRestCommand;
import com.hrm.android.market.app.rest.PostPurchaseFromBankRestCommand;
import com.hrm.android.market.app.rest.PostPurchaseFromSMSRestCommand;
import com.hrm.android.market.audio.rest.AddAudioBookmarkRestCommand;
import com.hrm.android.market.audio.rest.DeleteAudioBookmarkRestCommand;
import com.hrm.android.market.audio.rest.DeleteLikeAudioCommentRestCommand;
import com.hrm.android.market.audio.rest.GetAudioBookmarkedRestCommand;
import com.hrm.android.market.audio.rest.GetAudioCommentsRestCommand;
import com.hrm.android.market.audio.rest.GetAudioDetailRestCommand;
import com.hrm.android.market.audio.rest.GetIsAudioPurchaseRestCommand;
import com.hrm.android.market.audio.rest.GetUserCommentAudioMineRestCommand;
import com.hrm.android.market.audio.rest.PostAudioBookmarkRestCommand;
import com.hrm.android.market.audio.rest.PostAudioCommentRestCommand;
import com.hrm.android.market.audio.rest.PostLikeAudioCommentRestCommand;
import com.hrm.android.market.category.rest.GetAllCategoriesRestCommand;
import com.hrm.android.market.feedback.rest.FeedbackSubmissionRestCommand;
import com.hrm.android.market.home.rest.GetHomeRestCommand;
import com.hrm.android.market.login.rest.GetCurrentUserInfoRestCommand;
import com.hrm.android.market.login.rest.PostLoginConfirmationCodeRestCommand;
import com.hrm.android.market.login.rest.PostLoginRestCommand;
import com.hrm.android.market.login.rest.PostUserAddTel;
import com.hrm.android.market.login.rest.PostUserPhoneForRegistration;
import com.hrm.android.market.login.rest.PostUserPhoneRestCommand;
import com.hrm.android.market.login.rest.PostVerificationCodeRestCommand;
import com.hrm.android.market.preference.rest.CompetitionRestCommand;
import com.hrm.android.market.preference.rest.PreferenceRestCommand;
import com.hrm.android.market.profile.rest.ChangePasswordRestCommand;
import com.hrm.android.market.profile.rest.GetUserFinancialTransactionRestCommand;
import com.hrm.android.market.profile.rest.GetUserInfoCommand;
import com.hrm.android.market.profile.rest.GetUserSmsChargingRestCommand;
import com.hrm.android.market.profile.rest.PostLogoutRestCommand;
import com.hrm.android.market.profile.rest.PostUserDataRestCommand;
import com.hrm.android.market.search.rest.GetAppsBySearchWordRestCommand;

public class RestCommandFactoryImpl extends RestCommandFactory {

    @Override
    public RestCommand getRestCommand(String commandName) {
        // The two chains below use disjoint names, so at most one branch ever assigns this.
        RestCommand command = null;
        // Matching ignores case, so "home" and "HOME" select the same branch. Category lists for
        // apps and audio share one class and differ only by the type string: "type-app" here and
        // "type-audio" in the next branch.
        if ("GetAllCategoriesRestCommand".equalsIgnoreCase(commandName)) {
            command = new GetAllCategoriesRestCommand();
            ((GetAllCategoriesRestCommand) command).setType("type-app");
        } else if ("GetAudioCategoriesRestCommand".equalsIgnoreCase(commandName)) {
            command = new GetAllCategoriesRestCommand();
            ((GetAllCategoriesRestCommand) command).setType("type-audio");
        } else if ("getApps".equalsIgnoreCase(commandName)) {
            // Unlike getAudios, this branch sets no type, so the list command keeps whatever type
            // GetListByParamsRestCommand starts with.
            command = new GetListByParamsRestCommand();
        } else if ("getAudios".equalsIgnoreCase(commandName)) {
            // Setting "type-audio" lets the same list command serve audio items.
            command = new GetListByParamsRestCommand();
            ((GetListByParamsRestCommand) command).setType("type-audio");
        } else if ("GetAppDetails".equalsIgnoreCase(commandName)) {
            command = new GetAppDetailsRestCommand();
        } else if ("getUpdateApps".equalsIgnoreCase(commandName)) {
            command = new GetUpdateAppRestCommand();
        } else if ("checkMarketUpdate".equalsIgnoreCase(commandName)) {
            command = new GetMarketUpdateRestCommand();
        } else if ("home".equalsIgnoreCase(commandName)) {
            command = new GetHomeRestCommand();
        } else if ("GetAppComments".equalsIgnoreCase(commandName)) {
            command = new GetCommentsRestCommand();
        } else if ("getDeveloperApps".equalsIgnoreCase(commandName)) {
            command = new GetDeveloperAppsRestCommand();
        } else if ("authenticateUser".equalsIgnoreCase(commandName)) {
            command = new PostLoginRestCommand();
        } else if ("auth/logout".equalsIgnoreCase(commandName)) {
            command = new PostLogoutRestCommand();
        } else if ("getRelatedAppsList".equalsIgnoreCase(commandName)) {
            command = new GetRelatedAppsRestCommand();
        } else if ("getBookmarkedAppsList".equalsIgnoreCase(commandName)) {
            command = new GetBookmarkedAppsRestCommand();
        } else if ("bookmarkedApps".equalsIgnoreCase(commandName)) {
            command = new PostBookmarkedAppsRestCommand();
        } else if ("GET_ABOUT_US".equalsIgnoreCase(commandName)) {
            command = new PreferenceRestCommand();
        } else if ("contactus".equalsIgnoreCase(commandName)) {
            command = new FeedbackSubmissionRestCommand();
        } else if ("deleteBookmarkedApps".equalsIgnoreCase(commandName)) {
            command = new DeleteBookmarkedAppsRestCommand();
        } else if ("addBookmarkOnServer".equalsIgnoreCase(commandName)) {
            command = new AddBookmarkRestCommand();
        } else if ("addComment".equalsIgnoreCase(commandName)) {
            command = new PostCommentRestCommand();
        } else if ("PurchaseApp".equalsIgnoreCase(commandName)) {
            // Three purchase names map to one class, and only the type string set afterwards tells
            // them apart. For example, "PurchaseAudio" yields a PostPurchaseAppRestCommand with
            // type "purchase-type-audio". The same three type strings recur for the is-purchased,
            // SMS, bank and confirm-SMS groups below.
            command = new PostPurchaseAppRestCommand();
            ((PostPurchaseAppRestCommand) command).setType("purchase-type-app");
        } else if ("PurchaseAudio".equalsIgnoreCase(commandName)) {
            command = new PostPurchaseAppRestCommand();
            ((PostPurchaseAppRestCommand) command).setType("purchase-type-audio");
        } else if ("PurchaseInApp".equalsIgnoreCase(commandName)) {
            command = new PostPurchaseAppRestCommand();
            ((PostPurchaseAppRestCommand) command).setType("purchase-type-in-app");
        } else if ("UserPhone".equalsIgnoreCase(commandName)) {
            command = new PostUserPhoneRestCommand();
        } else if ("UserVerificationCode".equalsIgnoreCase(commandName)) {
            command = new PostVerificationCodeRestCommand();
        } else if ("IsAppPurchased".equalsIgnoreCase(commandName)) {
            // IsBookPurchased uses the audio purchase type on the app-purchase check.
            // IsAudioPurchased, further down, builds a different class,
            // GetIsAudioPurchaseRestCommand, so the two names do not give the same command.
            command = new GetIsAppPurchasedRestCommand();
            ((GetIsAppPurchasedRestCommand) command).setType("purchase-type-app");
        } else if ("IsBookPurchased".equalsIgnoreCase(commandName)) {
            command = new GetIsAppPurchasedRestCommand();
            ((GetIsAppPurchasedRestCommand) command).setType("purchase-type-audio");
        } else if ("IsSKUPurchased".equalsIgnoreCase(commandName)) {
            command = new GetIsAppPurchasedRestCommand();
            ((GetIsAppPurchasedRestCommand) command).setType("purchase-type-in-app");
        } else if ("getPurchasedApps".equalsIgnoreCase(commandName)) {
            command = new GetPurchasedAppsRestCommand();
        } else if ("getAppsBySearch".equalsIgnoreCase(commandName)) {
            command = new GetAppsBySearchWordRestCommand();
        } else if ("likeComment".equalsIgnoreCase(commandName)) {
            command = new PostLikeCommentRestCommand();
        } else if ("deleteLikeComment".equalsIgnoreCase(commandName)) {
            command = new DeleteLikeCommentRestCommand();
        } else if ("appsDownLoadCount".equalsIgnoreCase(commandName)) {
            command = new AddDownLoadCountRestCommand();
        } else if ("appsInstallCount".equalsIgnoreCase(commandName)) {
            command = new AddInstallCountRestCommand();
        } else if ("GetUserAppComment".equalsIgnoreCase(commandName)) {
            command = new GetUserCommentsRestCommand();
        } else if ("GetAppMoreFeatures".equalsIgnoreCase(commandName)) {
            command = new GetAppMoreFeaturesRestCommand();
        } else if ("changePassword".equalsIgnoreCase(commandName)) {
            command = new ChangePasswordRestCommand();
        } else if ("userinfo".equalsIgnoreCase(commandName)) {
            command = new GetUserInfoCommand();
        } else if ("GetCurrentUserInfo".equalsIgnoreCase(commandName)) {
            command = new GetCurrentUserInfoRestCommand();
        } else if ("GetRetryActivationCode".equalsIgnoreCase(commandName)) {
            command = new GetRetryActivationCodeRestCommand();
        } else if ("sendPurchaseAppInfo".equalsIgnoreCase(commandName)) {
            // SMS purchase group: the App, Audio and SKU names map to the app, audio and in-app
            // type strings.
            command = new PostPurchaseFromSMSRestCommand();
            ((PostPurchaseFromSMSRestCommand) command).setType("purchase-type-app");
        } else if ("sendPurchaseAudioInfo".equalsIgnoreCase(commandName)) {
            command = new PostPurchaseFromSMSRestCommand();
            ((PostPurchaseFromSMSRestCommand) command).setType("purchase-type-audio");
        } else if ("sendPurchaseSKUInfo".equalsIgnoreCase(commandName)) {
            command = new PostPurchaseFromSMSRestCommand();
            ((PostPurchaseFromSMSRestCommand) command).setType("purchase-type-in-app");
        } else if ("sendPurchaseAppInfoForBank".equalsIgnoreCase(commandName)) {
            // Bank group: the third name here says "InApp" where the SMS and confirm groups say
            // "SKU", so callers must use the exact literal of each group.
            command = new PostPurchaseFromBankRestCommand();
            ((PostPurchaseFromBankRestCommand) command).setType("purchase-type-app");
        } else if ("sendPurchaseAudioInfoForBank".equalsIgnoreCase(commandName)) {
            command = new PostPurchaseFromBankRestCommand();
            ((PostPurchaseFromBankRestCommand) command).setType("purchase-type-audio");
        } else if ("sendPurchaseInAppInfoForBank".equalsIgnoreCase(commandName)) {
            command = new PostPurchaseFromBankRestCommand();
            ((PostPurchaseFromBankRestCommand) command).setType("purchase-type-in-app");
        } else if ("sendChargeInfo".equalsIgnoreCase(commandName)) {
            command = new PostChargeDataRestCommand();
        } else if ("UserPhoneForRegistration".equalsIgnoreCase(commandName)) {
            command = new PostUserPhoneForRegistration();
        } else if ("RegisteredUserPhoneForRegistration".equalsIgnoreCase(commandName)) {
            command = new PostUserAddTel();
        } else if ("UserPhoneConfirmationRegistration".equalsIgnoreCase(commandName)) {
            command = new PostLoginConfirmationCodeRestCommand();
        } else if ("editProfile".equalsIgnoreCase(commandName)) {
            command = new PostUserDataRestCommand();
        } else if ("getFinancialTransaction".equalsIgnoreCase(commandName)) {
            command = new GetUserFinancialTransactionRestCommand();
        } else if ("smsChrging".equalsIgnoreCase(commandName)) {
            command = new GetUserSmsChargingRestCommand();
        } else if ("GET_COMPETITION".equalsIgnoreCase(commandName)) {
            command = new CompetitionRestCommand();
        } else if ("IsAudioPurchased".equalsIgnoreCase(commandName)) {
            command = new GetIsAudioPurchaseRestCommand();
        } else if ("GetAudioDetails".equalsIgnoreCase(commandName)) {
            command = new GetAudioDetailRestCommand();
        } else if ("GetUserAudioComment".equalsIgnoreCase(commandName)) {
            command = new GetUserCommentAudioMineRestCommand();
        } else if ("addAudioComment".equalsIgnoreCase(commandName)) {
            command = new PostAudioCommentRestCommand();
        } else if ("GetAudioComments".equalsIgnoreCase(commandName)) {
            command = new GetAudioCommentsRestCommand();
        } else if ("likeAudioComment".equalsIgnoreCase(commandName)) {
            command = new PostLikeAudioCommentRestCommand();
        } else if ("deleteLikeAudioComment".equalsIgnoreCase(commandName)) {
            command = new DeleteLikeAudioCommentRestCommand();
        } else if ("addAudioBookmarkOnServer".equalsIgnoreCase(commandName)) {
            command = new AddAudioBookmarkRestCommand();
        } else if ("deleteAudioBookmarkedApps".equalsIgnoreCase(commandName)) {
            command = new DeleteAudioBookmarkRestCommand();
        } else if ("getAudioBookmarkedList".equalsIgnoreCase(commandName)) {
            command = new GetAudioBookmarkedRestCommand();
        } else if ("bookmarkedAudio".equalsIgnoreCase(commandName)) {
            command = new PostAudioBookmarkRestCommand();
        } else if ("GetAvailableGateways".equalsIgnoreCase(commandName)) {
            command = new GetAvaiablePurchaseGatewaysRestCommand();
        } else if (SendBuildPropRestCommand.REST_COMMAND_NAME.equalsIgnoreCase(commandName)) {
            command = new SendBuildPropRestCommand();
        } else if ("GetUpdateNotificationTimeInterval".equalsIgnoreCase(commandName)) {
            command = new GetUpdateNotificationTimeInterval();
        }
        // This is a second, independent if chain, not a continuation of the one above, so it runs
        // for every name. None of its three literals appears above, so it only fills in a command
        // that is still null. A name added here that also exists above would replace the command
        // built earlier.
        if ("sendConfirmPurchaseAppInfo".equalsIgnoreCase(commandName)) {
            // The confirm variants follow the same App/Audio/SKU-to-type pattern as the SMS
            // purchase group.
            command = new PostConfirmPurchaseFromSMSRestCommand();
            ((PostConfirmPurchaseFromSMSRestCommand) command).setType("purchase-type-app");
        } else if ("sendConfirmPurchaseAudioInfo".equalsIgnoreCase(commandName)) {
            command = new PostConfirmPurchaseFromSMSRestCommand();
            ((PostConfirmPurchaseFromSMSRestCommand) command).setType("purchase-type-audio");
        } else if ("sendConfirmPurchaseSKUInfo".equalsIgnoreCase(commandName)) {
            command = new PostConfirmPurchaseFromSMSRestCommand();
            ((PostConfirmPurchaseFromSMSRestCommand) command).setType("purchase-type-in-app");
        }
        // Each command gets its own AsyncCall created at this moment, so it uses the transport
        // that Config.ASYNC_CALL_TYPE names now.
        command.setAsyncCall(newAsyncCall());
        return command;
    }

    /**
     * Returns the HttpClient-based implementation only when Config.ASYNC_CALL_TYPE is HTTP_CLIENT;
     * any other value gives the Volley-based one.
     */
    private AsyncCall newAsyncCall() {
        if (Config.ASYNC_CALL_TYPE == Config.AsyncCallType.HTTP_CLIENT) {
            return new HttpClientAsyncCallImpl();
        } else {
            return new VolleyAsyncCallImpl();
        }
    }

    /**
     * Private, so instances come only from getInstance or reNewInstance. The base URL is read from
     * Config.REST_BASE_URL once, at construction.
     */
    private RestCommandFactoryImpl() {
        setBaseUrl(Config.REST_BASE_URL);
    }

    /**
     * Shared factory, null until the first getInstance or reNewInstance call.
     */
    private static RestCommandFactoryImpl instance;

    /**
     * Always replaces the shared instance with a new one that rereads Config.REST_BASE_URL. Later
     * getInstance calls return this object, while references already held to the old one keep its
     * base URL.
     */
    public static RestCommandFactoryImpl reNewInstance() {

        instance = new RestCommandFactoryImpl();
        return instance;
    }

    /**
     * Creates the instance on first use and returns that same object afterwards until
     * reNewInstance replaces it.
     */
    public static RestCommandFactoryImpl getInstance() {
        if (instance == null) {
            instance = new RestCommandFactoryImpl();
        }
        return instance;
    }

}
