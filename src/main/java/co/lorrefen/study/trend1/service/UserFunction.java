/*
 * Builds string-keyed parameter maps, one public method per request kind, and returns them without
 * sending anything. Each method creates a fresh HashMap, puts a "tag" entry taken from one of the
 * private tag constants, then adds its arguments under fixed key names. The static URL constants
 * all derive from a single host string. The methods share no mutable state and need no call order,
 * so one instance can serve any number of calls. Only checkoutInitiated reads values beyond its
 * own arguments, fetching the current user's details through AppManager.
 */
package co.lorrefen.study.trend1.service;

import android.content.Context;

import co.lorrefen.study.trend1.util.AppManager;

import java.util.HashMap;
import java.util.Map;

public class UserFunction {
    /**
     * The host comes from the "study.host" system property, with a built-in default when the
     * property is unset. Because this is a static final field, it is read once when the class
     * initializes, so setting the property later changes none of the URLs below.
     */
    private static final String HOST = System.getProperty("study.host", "https://study-portal.example");
    public static final String APP_URL = HOST+"/study_api_u19/";
    public static final String COURSE_IMAGE_HOST = HOST+"/adminImage/course/";
    public static final String PDF_HOST = HOST+"/adminImage/pdfFile/";
    public static final String EVENT_IMAGE_HOST = HOST+"/adminImage/event/";
    public static final String BANNER_IMAGE_HOST = HOST+"/adminImage/banner/";
    public static final String VIDEO_IMAGE_HOST = HOST+"/adminImage/video/";
    public static final String QUESTION_IMAGE_HOST = HOST+"/adminImage/question/";

    /**
     * The tag constants are the only values ever stored under the "tag" key. Each one is used by
     * exactly one method below, so changing a string here changes only that request.
     */
    private final String loginTag = "login";
    private final String registerOTPTag = "resisterOTP";
    private final String registerTag = "resister";
    private final String forgotOTPTag = "forgotOTP";
    private final String validateForgotOTPTag = "validateForgotOTP";
    private final String resetPasswordTag = "resetPassword";
    private final String allCoursesTag = "allCourses";
    private final String topCoursesTag = "topCourses";
    private final String myCoursesTag = "myCourses";
    private final String mySubjectTag = "mySubject";
    private final String myCourseVideoTag = "myCourseVideo";
    private final String allCourseVideoTag = "allCourseVideo";
    private final String myCoursePdfTag = "myCoursePdf";
    private final String allCoursePdfTag = "allCoursePdf";
    private final String liveClassTag = "liveClass";
    private final String bannerTag = "banner";
    private final String courseInfoTag = "courseInfo";
    private final String freeCourseVideoTag = "freeCourseVideo";
    private final String freeCoursePdfTag = "freeCoursePdf";
    private final String booksTag = "books";
    private final String testCourseListTag = "testCourseList";
    private final String testListTag = "testList";
    private final String freeTestTag = "freeTest";
    private final String onlineTestTag = "onlineTest";
    private final String saveTestRankTag = "saveTestRank";
    private final String testTopRankTag = "testTopRank";
    private final String saveTestTag = "saveTest";
    private final String deleteSavedTestTag = "deleteSavedTest";
    private final String checkoutInitiatedTag = "checkoutInitiated";
    private final String checkoutUpdateTag = "checkoutUpdate";
    private final String checkoutCompletedTag = "checkoutCompleted";
    private final String myCommentsTag = "myComments";
    private final String sendCommentTag = "sendComment";
    private final String deviceVerificationTag = "deviceVerification";
    private final String eventWatchingTag = "eventWatching";
    private final String getPlansTag = "getPlans";
    private final String removeExpiredFilesTag = "removeExpiredFiles";
    private final String getTagsTag = "getTags";

    /**
     * Every builder follows the same pattern: a new HashMap per call, so a caller may add or
     * remove entries without affecting other maps. Arguments are stored unchanged, and a null
     * argument becomes a null value under its key, because HashMap permits null values. Iteration
     * order of the returned map is not the order of the put calls.
     */
    public Map<String,String> loginAPI(String mobile, String password, String androidId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",loginTag);
        map.put("mobile",mobile);
        map.put("password",password);
        map.put("androidId",androidId);

        return map;
    }

    /**
     * Unlike register, this carries only the mobile number, with no otp or androidId.
     */
    public Map<String,String> registerOTP(String mobile){
        Map<String,String> map = new HashMap<>();
        map.put("tag",registerOTPTag);
        map.put("mobile",mobile);

        return map;
    }

    /**
     * Carries all eight arguments plus the tag, nine entries in total. The otp key here holds
     * whatever value the caller supplies; nothing in this class links it to an earlier registerOTP
     * map.
     */
    public Map<String,String> register(String name, String mobile, String email, String state, String password,
                                       String fcmId, String otp, String androidId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",registerTag);
        map.put("name",name);
        map.put("mobile",mobile);
        map.put("email",email);
        map.put("state",state);
        map.put("password",password);
        map.put("fcmId",fcmId);
        map.put("otp",otp);
        map.put("androidId",androidId);

        return map;
    }

    public Map<String,String> forgotOTP(String mobile){
        Map<String,String> map = new HashMap<>();
        map.put("tag",forgotOTPTag);
        map.put("mobile",mobile);

        return map;
    }

    /**
     * Pairs the mobile number with the OTP. resetPassword takes the mobile number but no OTP, so
     * any pairing between these two maps is up to the caller.
     */
    public Map<String,String> validateForgotOTP(String mobile, String otp){
        Map<String,String> map = new HashMap<>();
        map.put("tag",validateForgotOTPTag);
        map.put("mobile",mobile);
        map.put("otp",otp);

        return map;
    }

    public Map<String,String> resetPassword(String mobile, String password){
        Map<String,String> map = new HashMap<>();
        map.put("tag",resetPasswordTag);
        map.put("mobile",mobile);
        map.put("password",password);

        return map;
    }

    /**
     * allCourses, myCourses and topCourses build identical maps apart from the tag value: a tag
     * entry plus userId.
     */
    public Map<String,String> allCourses(String userId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",allCoursesTag);
        map.put("userId",userId);

        return map;
    }

    public Map<String,String> myCourses(String userId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",myCoursesTag);
        map.put("userId",userId);

        return map;
    }

    public Map<String,String> topCourses(String userId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",topCoursesTag);
        map.put("userId",userId);

        return map;
    }

    /**
     * Keyed by courseId only, with no userId.
     */
    public Map<String,String> getTags(String courseId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",getTagsTag);
        map.put("courseId",courseId);

        return map;
    }

    /**
     * Two-level lookup: the courseId plus a tagId, giving three entries with the tag.
     */
    public Map<String,String> mySubject(String courseId, String tagId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",mySubjectTag);
        map.put("courseId",courseId);
        map.put("tagId",tagId);

        return map;
    }

    /**
     * The four video and PDF builders below share the same subjectId and userId keys and differ
     * only in the tag value.
     */
    public Map<String,String> myCourseVideo(String subjectId, String userId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",myCourseVideoTag);
        map.put("subjectId",subjectId);
        map.put("userId",userId);

        return map;
    }

    public Map<String,String> allCourseVideo(String subjectId, String userId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",allCourseVideoTag);
        map.put("subjectId",subjectId);
        map.put("userId",userId);

        return map;
    }

    public Map<String,String> myCoursePdf(String subjectId, String userId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",myCoursePdfTag);
        map.put("subjectId",subjectId);
        map.put("userId",userId);

        return map;
    }

    public Map<String,String> allCoursePdf(String subjectId, String userId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",allCoursePdfTag);
        map.put("subjectId",subjectId);
        map.put("userId",userId);

        return map;
    }

    public Map<String,String> liveClass(String userId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",liveClassTag);
        map.put("userId",userId);

        return map;
    }

    public Map<String,String> banner(String userId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",bannerTag);
        map.put("userId",userId);

        return map;
    }

    public Map<String,String> courseInfo(String courseId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",courseInfoTag);
        map.put("courseId",courseId);

        return map;
    }

    /**
     * The free-content and books builders take no arguments, so each returned map holds the single
     * tag entry.
     */
    public Map<String,String> freeCourseVideo(){
        Map<String,String> map = new HashMap<>();
        map.put("tag",freeCourseVideoTag);

        return map;
    }

    public Map<String,String> freeCoursePdf(){
        Map<String,String> map = new HashMap<>();
        map.put("tag",freeCoursePdfTag);

        return map;
    }

    public Map<String,String> books(){
        Map<String,String> map = new HashMap<>();
        map.put("tag",booksTag);

        return map;
    }

    /**
     * fetchType is passed through as an opaque string; this class does not check its value.
     */
    public Map<String,String> testCourseList(String userId, String fetchType){
        Map<String,String> map = new HashMap<>();
        map.put("tag",testCourseListTag);
        map.put("fetchType",fetchType);
        map.put("userId",userId);

        return map;
    }

    public Map<String,String> testList(String userId, String courseId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",testListTag);
        map.put("userId",userId);
        map.put("courseId",courseId);

        return map;
    }

    /**
     * The paging ints are turned into decimal strings with String.valueOf, with no range check.
     * For example, pageNumber 2 and pageItemSize 20 give "2" and "20", and a negative value such
     * as -1 is sent as "-1".
     */
    public Map<String,String> freeTest(String userId, int pageNumber, int pageItemSize){
        Map<String,String> map = new HashMap<>();
        map.put("tag",freeTestTag);
        map.put("userId",userId);
        map.put("pageNumber",String.valueOf(pageNumber));
        map.put("pageItemSize",String.valueOf(pageItemSize));

        return map;
    }

    public Map<String,String> onlineTest(String testId, String userId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",onlineTestTag);
        map.put("testId",testId);
        map.put("userId",userId);

        return map;
    }

    /**
     * score is converted with String.valueOf, so 85 becomes "85".
     */
    public Map<String,String> saveTestRank(String userId, String testId, int score){
        Map<String,String> map = new HashMap<>();
        map.put("tag",saveTestRankTag);
        map.put("userId",userId);
        map.put("testId",testId);
        map.put("score",String.valueOf(score));

        return map;
    }

    /**
     * Keyed only by testId, with no userId, unlike saveTestRank and onlineTest.
     */
    public Map<String,String> getTestTopRank(String testId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",testTopRankTag);
        map.put("testId",testId);

        return map;
    }

    /**
     * saveTest and deleteSavedTest build maps with the same keys and differ only in their tag
     * value.
     */
    public Map<String,String> saveTest(String userId, String testId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",saveTestTag);
        map.put("userId",userId);
        map.put("testId",testId);

        return map;
    }

    public Map<String,String> deleteSavedTest(String userId, String testId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",deleteSavedTestTag);
        map.put("userId",userId);
        map.put("testId",testId);

        return map;
    }

    /**
     * The caller supplies course and payment values, but the user's id, name, email and mobile are
     * read through AppManager.getInstance(context) at the moment the map is built. They therefore
     * reflect whatever AppManager holds then, and context must be usable by AppManager.
     */
    public Map<String,String> checkoutInitiated(Context context, String courseId, String courseName,
                                                String coursePrice, String amount, String status){
        Map<String,String> map = new HashMap<>();
        map.put("tag",checkoutInitiatedTag);
        // getInstance is called once per profile field, four calls in total, rather than cached in
        // a local variable.
        map.put("userId",AppManager.getInstance(context).getUserId());
        map.put("userName",AppManager.getInstance(context).getProfileName());
        map.put("userEmail",AppManager.getInstance(context).getProfileEmail());
        map.put("userMobile",AppManager.getInstance(context).getProfileMobile());
        map.put("courseId",courseId);
        map.put("courseName",courseName);
        map.put("coursePrice",coursePrice);
        map.put("amount",amount);
        map.put("status",status);

        return map;
    }

    /**
     * Identifies the checkout by paymentLedgerId alone; this class does not produce that id.
     */
    public Map<String,String> checkoutUpdate(String paymentLedgerId, String status){
        Map<String,String> map = new HashMap<>();
        map.put("tag",checkoutUpdateTag);
        map.put("paymentLedgerId",paymentLedgerId);
        map.put("status",status);

        return map;
    }

    /**
     * Carries five values plus the tag. paymentLedgerId ties this map to the same checkout
     * referred to by checkoutUpdate.
     */
    public Map<String,String> checkoutCompleted(String paymentLedgerId, String orderId, String payId, String status,
                                                String coursePackageId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",checkoutCompletedTag);
        map.put("paymentLedgerId",paymentLedgerId);
        map.put("orderId",orderId);
        map.put("payId",payId);
        map.put("status",status);
        map.put("coursePackageId",coursePackageId);

        return map;
    }

    /**
     * The getter name differs from its tag constant myCommentsTag; only the tag string ends up in
     * the map.
     */
    public Map<String,String> getMyComments(String userId, String videoId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",myCommentsTag);
        map.put("userId",userId);
        map.put("videoId",videoId);

        return map;
    }

    /**
     * name is passed separately from userId, so the caller decides which display name goes with
     * the comment.
     */
    public Map<String,String> sendComment(String userId, String name, String videoId, String message){
        Map<String,String> map = new HashMap<>();
        map.put("tag",sendCommentTag);
        map.put("userId",userId);
        map.put("name",name);
        map.put("videoId",videoId);
        map.put("message",message);

        return map;
    }

    /**
     * Uses the same androidId key as loginAPI and register.
     */
    public Map<String,String> deviceVerification(String androidId, String userId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",deviceVerificationTag);
        map.put("androidId",androidId);
        map.put("userId",userId);

        return map;
    }

    /**
     * action is stored as given; this class defines no set of allowed values.
     */
    public Map<String,String> eventWatching(String userId, String name, String videoId, String action){
        Map<String,String> map = new HashMap<>();
        map.put("tag",eventWatchingTag);
        map.put("userId",userId);
        map.put("name",name);
        map.put("videoId",videoId);
        map.put("action",action);

        return map;
    }

    /**
     * Keyed by courseId only, like courseInfo and getTags, but with its own tag value.
     */
    public Map<String,String> getPlans(String courseId){
        Map<String,String> map = new HashMap<>();
        map.put("tag",getPlansTag);
        map.put("courseId",courseId);

        return map;
    }

    /**
     * videoIds and pdfIds are each single strings placed in the map unchanged, so any list or
     * delimiter format must already be applied by the caller.
     */
    public Map<String,String> removeExpiredFiles(String userId, String videoIds, String pdfIds){
        Map<String,String> map = new HashMap<>();
        map.put("tag",removeExpiredFilesTag);
        map.put("userId",userId);
        map.put("videoIds",videoIds);
        map.put("pdfIds",pdfIds);

        return map;
    }
}
