/*
 * Collects shared analytics names and values: screen names, flow names, event and category names,
 * lifecycle callback names, payment and refund status codes, and the session length. Every member
 * is a compile-time constant except the session length, which TimeUnit computes when the class
 * loads. Payment and refund outcomes share the numeric codes 0 for failure and 1 for success, and
 * only payment defines an unknown code of 2.
 */
package in.zeta.apollo.analytics;

import java.util.concurrent.TimeUnit;

public class AnalyticsConstants {

    /**
     * The values are the literal strings recorded as flow and screen names, so changing one
     * changes what appears in the collected data.
     */
    public final static String SIGNUP_FLOW = "SignUp";
    public final static String NUMBER_ENTER_SCREEN = "OnboardingNumberInput";
    public final static String SMS_VERIFICATION_SCREEN = "OnboardingOTPVerificationCode";
    public final static String ENTER_PIN_SCREEN = "EnterPinVerification";
    public final static String SET_PIN_SCREEN = "SetPinInput";
    public final static String SET_PIN_CONFIRMATION_SCREEN = "SetPinConfirmation";


    public final static String BILL_UPLOAD_SCREEN = "UploadBillPage";
    public final static String BILL_UPLOAD_TIME = "BillPhotoUploadTime";
    public final static String BILL_SUBMISSION_TIME = "BillSubmissionTime";


    public final static String CAPTURE_PAYMENT_FLOW = "CapturePaymentFlow";
    public final static String CANCEL_PAYMENT_FLOW = "CancelPaymentFlow";

    public final static String SIGNUP_ANALYTICS_FLOW_NAME = "signup_profile";

    public static final String EVENT_KEY_NAME = "Name";

    public static final String EVENT_SCREEN_OPEN = "ScreenOpened";

    public static final String REVERSE_PAYMENT_FLOW = "ReversePaymentFlow";

    public static final String CATEGORY_SERVER_API = "ServerAPI";

    /**
     * Thirty minutes converted to milliseconds, which is 1,800,000.
     */
    public static final long ANALYTICS_SESSION_TIME_MILLIS = TimeUnit.MINUTES.toMillis(30);

    /**
     * PAYMENT_UNKNOWN_STATUS is 2, placed after failure 0 and success 1 in numeric order.
     */
    public static final int PAYMENT_UNKNOWN_STATUS = 2;
    public static final int PAYMENT_FAILURE_STATUS = 0;
    public static final int PAYMENT_SUCCESS_STATUS = 1;
    public static final int REFUND_FAILURE_STATUS = 0;
    public static final int REFUND_SUCCESS_STATUS = 1;

    public static final String SEND_MONEY_FLOW = "SendMoneyFlow";
    public static final String BILL_PAYMENT_FLOW = "BillPaymentFlow";

    public static final String ABOUT_US_SCREEN = "AboutUsPage";
    public static final String HOME_SCREEN = "HomePage";
    public static final String CARDS_ZETLET_SCREEN = "WalletCardListAsZetlets";
    public static final String BILL_SUBMIT_SCREEN = "SubmitBillPage";
    public static final String BILL_SUBMIT_MEDICAL_SCREEN = "SubmitMedicalBillPage";
    public static final String USER_VERIFY_EMAIL_SCREEN = "VerifyUserEmail";
    public static final String USER_EDIT_ADDRESS_SCREEN = "EditUserAddress";

    public static final String TRANSACTION_VIEW_FLOW = "VendorPosTxnViewFlow";
    public static final String TRANSACTION_SYNC_FLOW = "OfflineTransactionSyncFlow";

    public static final String PAYMENT_REQUEST_FLOW = "PaymentRequestFlow";

    public static final String PULL_PAYMENT_FLOW = "PullPaymentFlow";

    public static final String QUICKSHOP_ORDER_FLOW = "QuickshopOrderFlow";

    public static final String COLLECT_ORDER_FLOW = "CollectOrderFlow";

    public static final String SUPERTAG_PAYMENT_FLOW = "SupertagPaymentFlow";

    public static final String NAME_AND_PICTURE_SCREEN = "OnboardingEnterDetails";

    public static final String RETRY_PAYMENT_FLOW = "RetryOfflinePaymentFlow";
    public static final String RESOLVE_PAYMENT_FLOW = "ResolveOfflinePaymentFlow";

    /**
     * These strings match the names of the Android lifecycle and back-press callbacks they
     * describe.
     */
    public static final String LIFECYCLE_EVENT_ONRESUME = "onResume";
    public static final String LIFECYCLE_EVENT_ONPAUSE = "onPause";
    public static final String LIFECYCLE_EVENT_ONSELECT_VIEWPAGER = "onSelectedInViewPager";
    public static final String LIFECYCLE_EVENT_ONUNSELECT_VIEWPAGER = "onUnselectedInViewPager";
    public static final String LIFECYCLE_EVENT_BACKPRESS = "onBackPressed";

    public static final String CATEGORY_BILL_UPLOAD = "BillUploadFlow";

    public static final String MEDICAL_BILL_LABEL = "MedicalBill";
    public static final String MEAL_MONEY_BILL_LABEL = "MealMoneyBill";

    public static final String EVENT_SCREEN_BACK = "ScreenBack";

    /**
     * An underscore for joining parts of an event name.
     */
    public static final String EVENT_DELIMITER = "_";
}
