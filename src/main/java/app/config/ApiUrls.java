/*
 * Holds every address the client calls. There are two base URLs that JVM system properties can
 * override, a few fixed outside addresses, and one endpoint string per server action, built by
 * appending a path to the API base. Every field is computed once, when the class is initialized,
 * in the order written, so each endpoint string takes whatever apiBaseUrl held at that moment.
 * Templates with %n$s markers are filled through String.format positional arguments. Those ending
 * in "/" or "=" expect the caller to append an id or value by concatenation.
 */
package app.config;

/**
 * All members are public, static and non-final, so any code can reassign them. Reassigning a base
 * URL after class initialization leaves every string already built from it unchanged: setting
 * apiBaseUrl later does not alter loginEncUrl or any other derived field.
 */
public class ApiUrls {

    public static String imageBaseUrl = System.getProperty("app.imageBaseUrl", "https://cdn.example/img/store/");
    public static String apiBaseUrl = System.getProperty("app.apiBaseUrl", "https://portal.example:8445/web1/api/");
    /**
     * This and the proportion address are plain literals, so no system property changes them and
     * they do not follow either base URL.
     */
    public static String shareBaseUrl = "https://portal.example/share/phygital/";
    public static String proportionBaseUrl = "https://portal.example/proportion/#/";
    /**
     * Must stay below imageBaseUrl. Java runs static initializers in textual order and rejects a
     * simple-name read of a field declared later, so this line relies on imageBaseUrl already
     * holding its property or default value.
     */
    public static String shapeImageUrl = imageBaseUrl + "Shapeimage/";

    /**
     * Points at its own host rather than apiBaseUrl, so overriding the API base through the system
     * property does not redirect this call.
     */
    public static String appEncryptUrl = "https://legacy.example/app.asmx/APP_Encrypt";

    /**
     * The %1$s marker is a positional String.format specifier:
     * String.format(getClientByIdWithProfileUpdateStatusUrl, 42) ends in "?id=42". String.format
     * inserts values as given, with no URL encoding, so values containing spaces, & or = must be
     * encoded before formatting.
     */
    public static String getClientByIdWithProfileUpdateStatusUrl = apiBaseUrl + "user/getClientByIdWithProfileUpdateStatus?id=%1$s";
    /**
     * Fields ending in a slash take a path segment appended by plain concatenation:
     * changeClientProfileUrl + 42 gives ".../user/changeClientProfile/42". They hold no specifier,
     * so passing them to String.format leaves them unchanged and silently drops the arguments.
     */
    public static String changeClientProfileUrl = apiBaseUrl + "user/changeClientProfile/";
    public static String changeClientBankDetailUrl = apiBaseUrl + "user/changeClientBankDetail/";
    public static String changeClientShippingDetailUrl = apiBaseUrl + "user/changeClientShippingDetail/";
    public static String changeClientNotificationUrl = apiBaseUrl + "user/changeClientNotification/";
    public static String saveSuggestionFeedbackUrl = apiBaseUrl + "suggestionFeedback/saveSuggestionFeedback";
    /**
     * Three arguments fill userId, pageNumber and noOfRecords in that order:
     * String.format(getAllWishlistUrl, 7, 1, 20) yields
     * ".../wishlist/getAllWishlist?userId=7&pageNumber=1&noOfRecords=20". The number in each
     * specifier picks the argument, so argument order must follow the numbers.
     */
    public static String getAllWishlistUrl = apiBaseUrl + "wishlist/getAllWishlist?userId=%1$s&pageNumber=%2$s&noOfRecords=%3$s";
    public static String updateWishlistUrl = apiBaseUrl + "wishlist/updateWishlist/";
    public static String getAllWishlistByFilterUrl = apiBaseUrl + "wishlist/getAllWishlistByfilter?pageNumber=%1$s&noOfRecords=%2$s";
    public static String getAllCartUrl = apiBaseUrl + "cart/getAllCart?userId=%1$s";
    public static String getAllCartByFilterUrl = apiBaseUrl + "cart/getAllCartByfilter?pageNumber=%1$s&noOfRecords=%2$s";
    public static String deleteCartUrl = apiBaseUrl + "cart/deleteCart/";
    public static String viewStoneByStoneIdAndUserIdUrl = apiBaseUrl + "pktMaster/viewStoneByStoneIdAndUserId?stoneId=%1$s&userId=%2$s";
    /**
     * The server path is the string literal, not the field name. Fields can be renamed freely, but
     * any edit to the literal changes the path the request goes to.
     */
    public static String saveConfirmOrderUrl = apiBaseUrl + "confirmOrder/saveConformOrder";
    /**
     * Ends in "=" with no specifier, so the stone id is appended by concatenation: adding "S123"
     * gives "...?stoneId=S123". The other fields ending in "=" work the same way.
     */
    public static String getProportionDetailsByStoneIdUrl = apiBaseUrl + "pktMaster/getProportionDetailsByStoneId?stoneId=";
    public static String saveWishlistUrl = apiBaseUrl + "wishlist/saveWishlist";
    public static String saveOfferDiscountRequestUrl = apiBaseUrl + "offerDiscountRequest/saveOfferDiscountRequest";
    public static String saveCartUrl = apiBaseUrl + "cart/saveCart";
    public static String deleteMultipleWishlistUrl = apiBaseUrl + "wishlist/deleteMultipleWishlist";
    public static String deleteWishlistUrl = apiBaseUrl + "wishlist/deleteWishlist/";
    public static String getAllConfirmOrderUrl = apiBaseUrl + "confirmOrder/getAllConfirmOrder?userId=%1$s";
    public static String getAllOfferDiscountUrl = apiBaseUrl + "offerDiscountRequest/getAllOfferDiscount?userId=%1$s&isOfferByAdmin=%2$s";

    public static String changePasswordUrl = apiBaseUrl + "user/changePassword/";
    public static String changePasswordEncUrl = apiBaseUrl + "user/changePasswordEnc/";

    public static String registerUserUrl = apiBaseUrl + "auth/registerUser";
    public static String loginEncUrl = apiBaseUrl + "auth/loginEnc";
    public static String loginDecUrl = apiBaseUrl + "auth/loginDec";
    public static String loginEncResUrl = apiBaseUrl + "auth/loginEncRes";


    public static String getAllMasterDetailsUrl = apiBaseUrl + "other/getAllMasterDetails";
    /**
     * This and the paged variant on the next line share one path; only the second carries paging
     * in its query. Both keep the path text exactly as the server expects it.
     */
    public static String getStonesViaLazyLoadingUrl = apiBaseUrl + "pktMaster/getStonesViaLazzyLoadingOfSearchCriteria";
    public static String getStonesViaLazyLoadingPageUrl = apiBaseUrl + "pktMaster/getStonesViaLazzyLoadingOfSearchCriteriaPage?pageNumber=%1$s&noOfRecords=%2$s";
    /**
     * Sits directly under apiBaseUrl with no controller segment between the base and the action
     * name, unlike most neighbouring endpoints.
     */
    public static String searchStoneUrl = apiBaseUrl + "searchStoneByStoneIdOrCertNo?searchValue=%1$s&userId=%2$s";
    public static String getSalesPersonByUserIdUrl = apiBaseUrl + "salesPersonMaster/getSalesPersonByUserId?userId=%1$s";
    public static String makeAppointmentUrl = apiBaseUrl + "makeAppointment";
    public static String getAllNotificationGroupedUrl = apiBaseUrl + "notification/getAllNotificationByUserIdGroupped?userId=%1$s&isAdmin=%2$s";
    public static String getRecentDiscountChangedStonesPageUrl = apiBaseUrl + "pktMaster/getRecentDiscountChangedStonesPage?userId=%1$s&pageNumber=%2$s&noOfRecords=%3$s";
    public static String getRecomendedStoneUrl = apiBaseUrl + "pktMaster/getRecomendedStone?userId=%1$s";
    public static String getRecomendedStoneByFilterUrl = apiBaseUrl + "pktMaster/getRecomendedStoneByfilter";
    public static String getNewRecomendedStoneByFilterUrl = apiBaseUrl + "pktMaster/getNewRecomendedStoneByfilter";
    public static String getAllPastSearchUrl = apiBaseUrl + "searchHistory/getAllPastSearch?userId=%1$s&pageNumber=%2$s&noOfRecords=%3$s";
    public static String getSearchHistoryByIdUrl = apiBaseUrl + "searchHistory/getSearchHistoryById?id=%1$s";
    public static String forgotPasswordRequestUrl = apiBaseUrl + "user/allow/forgotPasswordRequest?email=%1$s";
    public static String saveSearchCriteriaAddUrl = apiBaseUrl + "saveSearchCriteria/saveSearchCriteriaAdd";
    public static String saveCreateDemandUrl = apiBaseUrl + "createDemand/saveCreateDemand";
    public static String searchCriteriaGetByIdUrl = apiBaseUrl + "saveSearchCriteria/searchCriteriaGetById?id=%1$s";
    public static String getAllPktMasterByNewArrivalUrl = apiBaseUrl + "pktMaster/getAllPktMasterBynewArrivalForMobile?pageNumber=%1$s&noOfRecords=%2$s&userId=%3$s";
    public static String getAllFeaturedOrTopNewUrl = apiBaseUrl + "pktMaster/getAllFeaturedOrTopNew?pageNumber=%1$s&noOfRecords=%2$s&userId=%3$s";
    public static String getAllFeaturedOrTopByFilterUrl = apiBaseUrl + "pktMaster/getAllFeaturedOrTopByFilter?pageNumber=%1$s&noOfRecords=%2$s";
    public static String getAllViewRequestByFilterUrl = apiBaseUrl + "viewRequest/getAllViewRequestByFilter?pageNumber=%1$s&noOfRecords=%2$s&userId=%3$s&inProgress=%4$s";
    public static String generateMediaDemandUrl = apiBaseUrl + "other/generateMediaDemand?mediaType=%1$s&stoneId=%2$s&userId=%3$s";
    public static String findAllTwinStoneByFilterUrl = apiBaseUrl + "pktMaster/findAllTwinStoneByFilter?pageNumber=%1$s&noOfRecords=%2$s";
    public static String getClientByIdUrl = apiBaseUrl + "user/getClientById?id=%1$s";
    public static String findAllRevicedPricedByFilterUrl = apiBaseUrl + "pktMaster/findAllRevicedPricedByFilter?userId=%1$s";
    /**
     * Filter criteria, sorting field and direction all travel in the query string. String.format
     * does no encoding, so a criteria value holding &, # or spaces would split or cut the query
     * unless it is encoded before formatting.
     */
    public static String findAllResultScreenByFilterUrl = apiBaseUrl + "pktMaster/findAllResultScreenByFilter?filterCriteria=%1$s&sortingCriteria=%2$s&sortingDirection=%3$s";
    public static String saveViewRequestUrl = apiBaseUrl + "viewRequest/saveViewRequest";
    public static String resendVerificationEmailUrl = apiBaseUrl + "user/resentVerificationEmail";
    public static String verifyEmailUrl = apiBaseUrl + "auth/verifyEmail/";
    public static String getAllSaveSearchPaginatedUrl = apiBaseUrl + "saveSearchCriteria/getAllSaveSearchOfUserWithCounterAndPagination?userId=%1$s&pageNumber=%2$s&noOfRecords=%3$s";
    public static String deleteSearchCriteriaUrl = apiBaseUrl + "saveSearchCriteria/deleteSearchCriteria/";
    public static String updateSearchCriteriaUrl = apiBaseUrl + "saveSearchCriteria/updateSearchCriteria/";
    public static String getCounterForDashboardUrl = apiBaseUrl + "other/getCounterForDashboard?userId=%1$s";
    public static String getCounterForDashboard2Url = apiBaseUrl + "other/getCounterForDashboard2?userId=%1$s";
    public static String getCounterForDashboard3Url = apiBaseUrl + "other/getCounterForDashboard3?userId=%1$s";
    public static String getAppointmentTableMasterWiseUrl = apiBaseUrl + "userViewRequest/getAppointmentTableMasterWise?day=%1$s";
    public static String getAppointmentMasterSlotUrl = apiBaseUrl + "userViewRequest/getAppointmentMasterSlot";
    public static String getDemandWidgetByUserIdUrl = apiBaseUrl + "demandWidget/getDemandWidgitByUserId?pageNumber=%1$s&noOfRecords=%2$s&userId=%3$s";
    public static String getTodaysPromotionUrl = apiBaseUrl + "promotionManager/allow/getTodaysPromotion?type=%1$s";
    public static String findAllNewArrivalByFilterUrl = apiBaseUrl + "pktMaster/findAllNewArrivalByFilter?pageNumber=%1$s&noOfRecords=%2$s&searchText=%3$s";
    public static String findAllTwinStoneByPageUrl = apiBaseUrl + "pktMaster/findAllTwinStoneByFilter?pageNumber=%1$s&noOfRecords=%2$s";
    public static String logoutUrl = apiBaseUrl + "user/logout/";
    /**
     * Shares its path with checkUserExistUrl on the next line. This template adds migrationId as a
     * second argument, while the next one takes only the user name or email.
     */
    public static String checkUserExistWithMigrationUrl = apiBaseUrl + "auth/checkUserExist?userNameOrEmail=%1$s&migrationId=%2$s";
    public static String checkUserExistUrl = apiBaseUrl + "auth/checkUserExist?userNameOrEmail=%1$s";
    public static String getAllVolumeDiscountUrl = apiBaseUrl + "volumeDiscount/getAllVolumeDiscount";
    public static String getPastSixDaysConfirmOrderTotalUrl = apiBaseUrl + "confirmOrder/getPastSixDaysConfirmOrderTotalAndVdWallet?userId=%1$s";
    public static String changeShowProfileUrl = apiBaseUrl + "user/changeShowProfile/";
    public static String saveUserViewRequestUrl = apiBaseUrl + "userViewRequest/saveUserViewRequest";
    public static String getAllUserViewRequestUrl = apiBaseUrl + "userViewRequest/getAllUserViewRequest?userId=%1$s&pageNumber=%2$s&noOfRecords=%3$s";
    public static String getDealsByIdIfNotExpiredUrl = apiBaseUrl + "deals/getDealsByIdIfNotExpired?dealsId=%1$s";
    public static String getAllDealsLazyLoadUrl = apiBaseUrl + "deals/getAllDealsUserLazyLoad?pageNumber=%1$s&noOfRecords=%2$s";
    public static String getAllPktByDealsUrl = apiBaseUrl + "deals/getAllPktByDeals?dealsId=%1$s&pageNumber=%2$s&noOfRecords=%3$s";
    public static String getEbidStonesPageUrl = apiBaseUrl + "pktMaster/getEbidStonesPage?userId=%1$s&pageNumber=%2$s&noOfRecords=%3$s";
    public static String getEbidStonesPageMobileUrl = apiBaseUrl + "pktMaster/getEbidStonesPageMobile?userId=%1$s&pageNumber=%2$s&noOfRecords=%3$s&isMyBid=%4$s";
    /**
     * Reuses the saveSearchCriteriaAdd path with one query flag filled by String.format. The plain
     * saveSearchCriteriaAddUrl sends no such parameter.
     */
    public static String saveSearchCriteriaAddNotifyUrl = apiBaseUrl + "saveSearchCriteria/saveSearchCriteriaAdd?notiyfMe=%1$s";
    public static String deleteMultipleUserViewRequestUrl = apiBaseUrl + "userViewRequest/deleteMultipleUserViewRequest";
    public static String updateNotifyMeUrl = apiBaseUrl + "saveSearchCriteria/updateNotifyMe/";
    public static String saveUserRatingUrl = apiBaseUrl + "userRating/saveUserReating";
    public static String getSameDayNextDayUrl = apiBaseUrl + "userViewRequest/getSameDayNextDay";
    public static String saveEBidUrl = apiBaseUrl + "ebid/saveEBid";
    public static String getEBidCountDownUrl = apiBaseUrl + "ebid/getEBidCountDown";
    public static String deleteViewRequestUrl = apiBaseUrl + "viewRequest/deleteViewRequest/";
    public static String getStonesSearchCntUrl = apiBaseUrl + "pktMaster/getStonesSearchCnt";
    public static String saveUserTrackingUrl = apiBaseUrl + "userTracking/saveUserTracking";
    public static String getInclusionByPktIdUrl = apiBaseUrl + "inclusion/getInclusionByPktId?pktId=";
    /**
     * The user id is appended directly after "=", as with the other "=" endpoints in this block:
     * adding 7 gives ".../other/getAppDashboard?userId=7".
     */
    public static String getAppDashboardUrl = apiBaseUrl + "other/getAppDashboard?userId=";
    public static String getAllNotiSettingsByUserUrl = apiBaseUrl + "notiSetting/getAllNotiSettingsByUser?userId=";
    public static String getUserNotiCategoryUrl = apiBaseUrl + "userNotiCatagory/getUserNotiCatagory?userId=";
    public static String addOrUpdNotiSettingsUrl = apiBaseUrl + "notiSetting/addOrUpdNotiSettingsOfUser";
    public static String holdRequestUrl = apiBaseUrl + "deals/holdRequest/";
    public static String confirmDealUrl = apiBaseUrl + "deals/confirmDeal/";
    public static String emailSelectedStoneUrl = apiBaseUrl + "email/emailSelectedStoneJava";
    public static String getInclusionShapeByIdUrl = apiBaseUrl + "inclusion/getInclusionShapeByInclusionId?inclusionId=";
    public static String closeFeedBackUrl = apiBaseUrl + "user/closeFeedBack/";
    public static String getShUsedCntUrl = apiBaseUrl + "viewRequest/getShUsedCnt?userId=";
    public static String getEBidTermsUserUrl = apiBaseUrl + "ebidTermsUser/getEBidTermsUser?userId=";

    public static String getUserBidDetailsUrl = apiBaseUrl + "ebid/getUserBidDetais";
    public static String saveEBidTermsUserUrl = apiBaseUrl + "ebidTermsUser/saveEBidTermsUser";
    public static String editEbidUrl = apiBaseUrl + "ebid/editEbid/";
    public static String deleteBidMultipleUrl = apiBaseUrl + "ebid/deleteBidMultiple";
    public static String getTermsBidUrl = apiBaseUrl + "other/getTermsBid";
    /**
     * The key is fixed inside the literal, so this needs no arguments. getShippingCostUrl further
     * down uses the same getByKey path with a different key.
     */
    public static String getFperNoteBidUrl = apiBaseUrl + "keyValue/getByKey?key=fperNoteBid";
    public static String getUserConTermsUrl = apiBaseUrl + "user/getUserConTerms?id=";
    public static String getTermsUrl = apiBaseUrl + "other/getTerms";
    public static String changeConTermsUrl = apiBaseUrl + "user/changeConTerms/";
    /**
     * famtTotal is formatted with %s, so the number reaches the URL in its toString form: a Double
     * 1500.0 becomes "famtTotal=1500.0", while an Integer 1500 becomes "famtTotal=1500".
     */
    public static String getEstimationWvdUrl = apiBaseUrl + "pktMaster/getEstimationWvd?userId=%1$s&famtTotal=%2$s";
    public static String getAllBidResultDataOfUserUrl = apiBaseUrl + "ebid/getAllBidResultDataOfUser?userId=%1$s&isAssign=%2$s";
    public static String endSelectedUrl = apiBaseUrl + "viewRequest/endSelected";
    public static String deleteCartMultipleUrl = apiBaseUrl + "cart/deleteCartMultiple";
    /**
     * isPast comes first: String.format(url, true, 0, 10) gives
     * "...?isPast=true&pageNumber=0&noOfRecords=10". A Boolean argument prints as "true" or
     * "false".
     */
    public static String getAllUserViewRequestPastOrCurrentUrl = apiBaseUrl + "userViewRequest/getAllUserViewRequestPastOrCurrentByfilter?isPast=%1$s&pageNumber=%2$s&noOfRecords=%3$s";
    public static String editUserViewRequestUrl = apiBaseUrl + "userViewRequest/editUserViewRequest";
    public static String deleteUserViewRequestsUrl = apiBaseUrl + "userViewRequest/deleteMultipleUserViewRequest";
    public static String getAllOfferDiscountByFilterUrl = apiBaseUrl + "offerDiscountRequest/getAllOfferDiscountByfilter?pageNumber=%1$s&noOfRecords=%2$s&isOfferByAdmin=%3$s";
    public static String deleteOfferMultipleUrl = apiBaseUrl + "offerDiscountRequest/deleteOfferMultiple";
    public static String getPastSearchWithAllCountUrl = apiBaseUrl + "saveSearchCriteria/getpastSearchWithAllCnt?userId=%1$s";
    public static String changeNotiStatusUrl = apiBaseUrl + "userNotiCatagory/changeStatus";
    /**
     * Ends in a slash, so the caller appends its path segment by concatenation before sending, as
     * with the other slash-terminated endpoints.
     */
    public static String subscribeOrUnsubscribeAllUrl = apiBaseUrl + "userNotiCatagory/subscribeOrUnscribeAll/";
    public static String getCounterByScreenCategoryUrl = apiBaseUrl + "other/getCounterByScreenCatagory?userId=%1$s&screen=%2$s";
    public static String changeFperStatusUrl = apiBaseUrl + "user/changeFperStatus";
    public static String resendVerificationWhatsappUrl = apiBaseUrl + "user/resentVerificationWhatsapp/";
    public static String verifyWhatsappUrl = apiBaseUrl + "user/verifyWapp/";
    public static String getAllConfirmJangadUrl = apiBaseUrl + "confirmOrder/getAllConfirmJangadWithExpandedDetails?userId=%1$s";
    public static String instantConfirmRequestUrl = apiBaseUrl + "ebid/instantConfirmRequest";
    public static String accountDeleteRequestLinkUrl = apiBaseUrl + "user/accountDeleteRequestLink/";
    public static String saveQcRequestUrl = apiBaseUrl + "qcRequest/saveQcRequest";
    /**
     * Only pageNumber is a specifier, and the page size is written into the literal as 50. So
     * String.format(getAllQcRequestByFilterUrl, 2) yields "...pageNumber=2&noOfRecords=50", and
     * any second argument is ignored.
     */
    public static String getAllQcRequestByFilterUrl = apiBaseUrl + "qcRequest/getAllQcRequestByFilter?pageNumber=%1$s&noOfRecords=50";
    public static String deleteQcRequestMultipleUrl = apiBaseUrl + "qcRequest/deleteQcRequestMultiple";
    public static String getSoftwareAdvanceInclusionsUrl = apiBaseUrl + "software/getSoftwareAdvanceInclusions";
    /**
     * Same getByKey path as getFperNoteBidUrl, with its key fixed in the literal, so it is sent as
     * is without formatting.
     */
    public static String getShippingCostUrl = apiBaseUrl + "keyValue/getByKey?key=shippingCost";
    public static String getConfirmOrderPopupDetailsUrl = apiBaseUrl + "confirmOrder/getConfirmOrderPopupDetails";
    public static String sendCheckOutDetailToEmailUrl = apiBaseUrl + "email/sendCheckOutDetailToEmail";
    /**
     * Has no specifier and no trailing separator, so it is used exactly as built from apiBaseUrl,
     * like the other plain endpoint strings.
     */
    public static String getFutureEBidCountDownUrl = apiBaseUrl + "ebid/getFutureEBidCountDown";


    /** App version check (LoginActivity): the user name is appended, URL-encoded. */
    public static String appVersionUrl = apiBaseUrl + "user/allow/getAppVersion?userName=";
}
