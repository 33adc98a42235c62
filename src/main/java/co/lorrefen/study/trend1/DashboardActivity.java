/*
 * Home screen of a study app. It wires its buttons to other screens or web pages, loads a banner
 * carousel that advances on a timer, fills a horizontal list of the latest courses, checks the
 * device after login, and compares downloaded videos and PDFs with the server's active list,
 * deleting those no longer active. It also starts QR scanning once camera permission is granted,
 * and onActivityResult tells payment results from scan results by request code. The banner
 * counters are shared between the banner callback and the timer runnable, and onDestroy cancels
 * that timer.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.encypt.AllCoursesAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.DbManager;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.framework.SlidingViewPageAdapter;
import co.lorrefen.study.trend1.menu.VideoModel;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.PDFModel;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MenuActivity, whose setFrameView and context field are used throughout, and handles
 * every button tap itself through onClick.
 */
public class DashboardActivity extends MenuActivity implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * both must use this same value.
     */
    public static final int CAMERA_ACCESS_REQUEST_CODE = 4;
    RecyclerView latestCourseRecyclerView;
    ViewPager viewPager;
    /**
     * totalBanners is set once banners arrive, and currentPage is the next page the timer will
     * show. Both are read and written only by the banner runnable and the banner callback.
     */
    int totalBanners = 0, currentPage = 0;
    ProgressBar bannerProgressBar;
    LinearLayoutManager linearLayoutManager;
    /**
     * Null until the banner request returns at least one banner, which is why onDestroy checks for
     * null before cancelling.
     */
    Timer bannerTimer;

    /**
     * Builds the screen, then starts four independent jobs: the latest-course list, the banner
     * carousel, device verification and the expired-download cleanup. Each request hands its
     * result to a callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before every findViewById below, because the views live in the layout it
        // inflates.
        setFrameView(R.layout.activity_dashboard);

        RelativeLayout doubtButton = findViewById(R.id.doubtButton);
        RelativeLayout offerButton = findViewById(R.id.offerButton);
        RelativeLayout scanQRButton = findViewById(R.id.scanQReButton);
        LinearLayout videoButton = findViewById(R.id.videoButton1);
        LinearLayout pdfButton = findViewById(R.id.pdfButton1);
        LinearLayout myCoursesButton = findViewById(R.id.myCoursesButton);
        LinearLayout liveClassButton = findViewById(R.id.liveClassButton);
        LinearLayout allCoursesButton = findViewById(R.id.allCoursesButton);
        LinearLayout booksButton = findViewById(R.id.booksButton);
        LinearLayout topCoursesButton = findViewById(R.id.topCoursesButton);
        LinearLayout testButton = findViewById(R.id.testButton);
        bannerProgressBar = findViewById(R.id.bannerProgressBar);
        latestCourseRecyclerView = findViewById(R.id.latestCourseRecyclerView);
        // Horizontal, not reversed, so the course cards scroll sideways starting from position 0.
        // The same manager is kept in a field so latestCourse can scroll it back to the start.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        latestCourseRecyclerView.setLayoutManager(linearLayoutManager);
        viewPager = findViewById(R.id.viewPager);

        videoButton.setOnClickListener(this);
        pdfButton.setOnClickListener(this);
        doubtButton.setOnClickListener(this);
        offerButton.setOnClickListener(this);
        scanQRButton.setOnClickListener(this);
        myCoursesButton.setOnClickListener(this);
        liveClassButton.setOnClickListener(this);
        allCoursesButton.setOnClickListener(this);
        booksButton.setOnClickListener(this);
        topCoursesButton.setOnClickListener(this);
        testButton.setOnClickListener(this);

        // These calls only start work. None of them depends on another's result, so their order
        // only sets the order in which the requests go out.
        latestCourse();
        sliding();
        deviceVerification();
        removeExpiredFiles();
    }

    /**
     * Gathers the ids of every locally stored video and PDF, sends them to the server with the
     * user id, and deletes any download the server no longer lists as active. Deleting means the
     * database row and the file on disk. A dialog then lists what was removed.
     */
    private void removeExpiredFiles() {
        List<VideoModel> videoListToBeDeleted = new ArrayList<>();
        List<PDFModel> pdfListToBeDeleted = new ArrayList<>();
        // Ids are joined with ',' between them and the whole is wrapped in single quotes, so local
        // ids a and b give 'a','b'. A list with no rows leaves its string unchanged.
        String videoIds = "", pdfIds = "";
        List<VideoModel> videoList = DbManager.getInstance(context).getAllVideos();
        if (videoList != null && videoList.size() > 0) {
            for (VideoModel videoModel : videoList) {
                if (ObjectUtil.notNull(videoIds))
                    videoIds += "','";

                videoIds += videoModel.getVideoId();
            }
            videoIds = "'" + videoIds + "'";
        }

        List<PDFModel> pdfModels = DbManager.getInstance(context).getAllPdfs();
        if (pdfModels != null && pdfModels.size() > 0) {
            for (PDFModel pdfModel : pdfModels) {
                if (ObjectUtil.notNull(pdfIds))
                    pdfIds += "','";

                pdfIds += pdfModel.getVideoId();
            }
            pdfIds = "'" + pdfIds + "'";
        }

        // The request is only sent when at least one of the two id strings has content, so a
        // device with no downloads makes no call.
        if (ObjectUtil.notNull(videoIds) || ObjectUtil.notNull(pdfIds)) {
            new RunApi(context).post(new UserFunction().removeExpiredFiles(new AppManager(this).getUserId(), videoIds, pdfIds), false, new ApiCallback() {

                // The lists built above are captured by this callback and filled here, so they
                // only reflect this one response.
                @Override
                public void onSuccess(JSONObject responseObj) {
                    try {
                        // getJSONArray throws if the key is absent, which jumps to the catch
                        // below. If activePDFs is missing, videos have already been deleted but no
                        // PDF is touched and no dialog appears.
                        JSONArray activeVideos = responseObj.getJSONArray("activeVideos");

                        // Each local video is checked against every active entry, so the work
                        // grows as local count times active count. A match on the videoLink field
                        // keeps the download.
                        for (VideoModel videoModel : videoList) {
                            boolean isContain = false;
                            for (int i = 0; i < activeVideos.length(); i++) {
                                JSONObject videoObj = (JSONObject) activeVideos.get(i);
                                String videoId = videoObj.getString("videoLink");
                                if (ObjectUtil.notNull(videoId) && videoId.equals(videoModel.getVideoId())) {
                                    isContain = true;
                                    break;
                                }
                            }

                            // The database row goes first, then the file. A file that is already
                            // missing is simply skipped.
                            if (!isContain) {
                                videoListToBeDeleted.add(videoModel);
                                DbManager.getInstance(DashboardActivity.this.context).removeVideo(videoModel.getVideoId());
                                // Downloaded videos live under the app's external Downloads
                                // directory, in ExamStudyDocs, named by id with a .doc extension.
                                // The delete code has to use this same path, or the file stays on
                                // disk after its row is gone.
                                File file = new File(DashboardActivity.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ExamStudyDocs/" + videoModel.getVideoId() + ".doc");
                                if (file.exists())
                                    file.delete();
                            }
                        }

                        // Read only after all video deletions are done.
                        JSONArray activePDFs = responseObj.getJSONArray("activePDFs");

                        // PDFs are matched on the pdfFile field of each active entry. Unmatched
                        // PDFs are removed in the same way; they are stored under the same folder
                        // with a .mp3 extension.
                        for (PDFModel pdfModel : pdfModels) {
                            boolean isContain = false;
                            for (int i = 0; i < activePDFs.length(); i++) {
                                JSONObject pdfObj = (JSONObject) activePDFs.get(i);
                                String pdfId = pdfObj.getString("pdfFile");
                                if (ObjectUtil.notNull(pdfId) && pdfId.equals(pdfModel.getVideoId())) {
                                    isContain = true;
                                    break;
                                }
                            }

                            if (!isContain) {
                                pdfListToBeDeleted.add(pdfModel);
                                DbManager.getInstance(DashboardActivity.this.context).removePdf(pdfModel.getVideoId());
                                File file = new File(DashboardActivity.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ExamStudyDocs/" + pdfModel.getVideoId() + ".mp3");
                                if (file.exists())
                                    file.delete();
                            }
                        }

                        // The dialog only appears when something was actually removed. A response
                        // that keeps every download shows nothing.
                        if (videoListToBeDeleted.size() > 0 || pdfListToBeDeleted.size() > 0) {
                            // show dialog
                            Dialog dialog = new Dialog(DashboardActivity.this.context);
                            // No title bar and a transparent window background let the dialog
                            // layout draw its own frame.
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.dialog_content_expired);
                            LinearLayout videoMainContentLayout = dialog.findViewById(R.id.videoMainContentLayout);
                            LinearLayout pdfMainContentLayout = dialog.findViewById(R.id.pdfMainContentLayout);
                            LinearLayout videoContentLayout = dialog.findViewById(R.id.videoContentLayout);
                            LinearLayout pdfContentLayout = dialog.findViewById(R.id.pdfContentLayout);

                            // Both sections start hidden and are shown only when their list has
                            // entries, so a run that removes only PDFs shows just the PDF section.
                            videoMainContentLayout.setVisibility(View.GONE);
                            pdfMainContentLayout.setVisibility(View.GONE);
                            LayoutInflater layoutInflater = LayoutInflater.from(DashboardActivity.this);

                            if (videoListToBeDeleted.size() > 0) {
                                videoMainContentLayout.setVisibility(View.VISIBLE);
                                for (VideoModel videoModel : videoListToBeDeleted) {
                                    // Each removed item gets its own row, inflated with no parent
                                    // and then added to its section. Video rows replace the icon
                                    // with the video drawable, while PDF rows keep whatever image
                                    // the row layout defines.
                                    View view = layoutInflater.inflate(R.layout.item_pdf_expired, null, false);
                                    TextView pdfNameTextView = view.findViewById(R.id.pdfNameTextView);
                                    ImageView imageView = view.findViewById(R.id.imageView);
                                    pdfNameTextView.setText(videoModel.getVideoTitle());
                                    imageView.setBackgroundResource(R.drawable.ic_video);
                                    videoContentLayout.addView(view);
                                }
                            }

                            if (pdfListToBeDeleted.size() > 0) {
                                pdfMainContentLayout.setVisibility(View.VISIBLE);
                                for (PDFModel pdfModel : pdfListToBeDeleted) {
                                    View view = layoutInflater.inflate(R.layout.item_pdf_expired, null, false);
                                    TextView pdfNameTextView = view.findViewById(R.id.pdfNameTextView);
                                    pdfNameTextView.setText(pdfModel.getVideoTitle());
                                    pdfContentLayout.addView(view);
                                }

                            }
                            // Opens the downloads screen with CLEAR_TOP, so an existing copy of
                            // that screen in the back stack is brought forward instead of stacked
                            // again, and then closes the dialog.
                            View viewDownloadButton = dialog.findViewById(R.id.viewDownloadButton);
                            viewDownloadButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(DashboardActivity.this.context, DownloadsTabViewActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    DashboardActivity.this.startActivity(intent);
                                    dialog.dismiss();
                                }
                            });

                            View closeButton = dialog.findViewById(R.id.closeButton);
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                            // Runs after a short delay, giving the shown dialog time to lay out so
                            // that rootView reports a real height. Measured at once, the height
                            // could still be zero.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RelativeLayout rootView = dialog.findViewById(R.id.rootVoew);
                                    // Shrinks the dialog root to 60% of its laid-out height. For
                                    // example, a root 1000 px tall becomes 600 px.
                                    int setHeight = (int) (rootView.getHeight() * .60);
                                    ViewGroup.LayoutParams params = rootView.getLayoutParams();
                                    params.height = setHeight;
                                    rootView.setLayoutParams(params);
                                }
                            }, 10);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Any error reported for this request removes every locally listed video and PDF,
                // both rows and files, not only the expired ones. No dialog is shown.
                @Override
                public void onErrorMessage(Context context, String msg) {
                    // Remove files and delete from db
                    for (VideoModel videoModel : videoList) {
                        DbManager.getInstance(context).removeVideo(videoModel.getVideoId());
                        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ExamStudyDocs/" + videoModel.getVideoId() + ".doc");
                        if (file.exists())
                            file.delete();
                    }

                    for (PDFModel pdfModel : pdfModels) {
                        DbManager.getInstance(context).removePdf(pdfModel.getVideoId());
                        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ExamStudyDocs/" + pdfModel.getVideoId() + ".mp3");
                        if (file.exists())
                            file.delete();
                    }
                }
            });
        }

    }

    /**
     * Dispatches on the tapped view's id. Most destinations open only when
     * Util.isInternetConnected passes, and when it fails this method does nothing more. The
     * all-courses button opens without that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanQReButton:
                // Scanning needs both the runtime camera permission and the device camera feature.
                // Without permission the request dialog is shown, and the user has to tap scan
                // again after granting it.
                if (hasCameraPermission()) {
                    //permissions for camera granted already
                    if (isCameraAvailable()) {
                        //available
                        IntentIntegrator intentIntegrator = new IntentIntegrator(DashboardActivity.this);
                        // Limits the scanner to QR codes, uses camera id 0, beeps on a read and
                        // locks the orientation. The scanned text comes back through
                        // onActivityResult.
                        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                        intentIntegrator.setPrompt("Scan a QR Code");
                        intentIntegrator.setCameraId(0);
                        intentIntegrator.setBeepEnabled(true);
                        intentIntegrator.setOrientationLocked(true);
                        intentIntegrator.initiateScan();
                    } else {
                        Toast.makeText(DashboardActivity.this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //permissions no granted, need to request permissions.
                    requestCameraPermission();
                }
                break;
            case R.id.doubtButton:
                // Web destinations are opened with a VIEW intent, so the system picks an app that
                // handles the address.
                Intent doubtIntent = new Intent(Intent.ACTION_VIEW);
                doubtIntent.setData(Uri.parse("https://t.me/example_channel"));
                if (Util.isInternetConnected(context))
                    startActivity(doubtIntent);
                break;
            case R.id.offerButton:
                Intent offerIntent = new Intent(Intent.ACTION_VIEW);
                offerIntent.setData(Uri.parse("https://exam-portal.example/"));
                if (Util.isInternetConnected(context))
                    startActivity(offerIntent);
                break;
            case R.id.videoButton1:
                Intent intent = new Intent(context, FreeVideoActivity.class);
                if (Util.isInternetConnected(context))
                    startActivity(intent);
                break;
            case R.id.pdfButton1:
                Intent pdfIntent = new Intent(context, FreePdfActivity.class);
                if (Util.isInternetConnected(context))
                    startActivity(pdfIntent);
                break;
            case R.id.myCoursesButton:
                Intent myCoursesIntent = new Intent(context, MyCoursesActivity.class);
                if (Util.isInternetConnected(context))
                    startActivity(myCoursesIntent);
                break;
            case R.id.liveClassButton:
                Intent liveClassIntent = new Intent(context, LiveClassActivity.class);
                if (Util.isInternetConnected(context))
                    startActivity(liveClassIntent);
                break;

            // The only destination here that is opened without the internet check.
            case R.id.allCoursesButton:
                Intent allCoursesIntent = new Intent(context, AllCoursesActivity.class);
                startActivity(allCoursesIntent);
                break;

            case R.id.booksButton:
                Intent booksIntent = new Intent(Intent.ACTION_VIEW);
                booksIntent.setData(Uri.parse("https://exam-portal.example/Book%20Page.html"));
                if (Util.isInternetConnected(context))
                    startActivity(booksIntent);
                break;

            case R.id.topCoursesButton:
                Intent topCoursesIntent = new Intent(context, TopCoursesActivity.class);
                if (Util.isInternetConnected(context))
                    startActivity(topCoursesIntent);
                break;

            case R.id.testButton:
                Intent testSeriesIntent = new Intent(context, TestSeriesActivity.class);
                if (Util.isInternetConnected(context))
                    startActivity(testSeriesIntent);
                break;
        }
    }

    /**
     * Reports whether the device declares the standard camera feature, which on Android means a
     * rear-facing camera. That matches the toast shown when it is absent.
     */
    public boolean isCameraAvailable() {

        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Sizes the banner container to the screen width, then requests the banners and, if there are
     * any, starts automatic paging.
     */
    private void sliding() {
        //get the screen's size
        RelativeLayout slidingContainerRelativeLayout = findViewById(R.id.slidingContainerRelativeLayout);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // this is the screen width
        int width = display.getWidth();
        //this way 16:9 as standard aspect ratio
        int setHeight = (int) (width * .5625);
        // The height is 0.5625 of the width, cast down to an int. A 1080 px wide screen gives
        // 607.5, which becomes 607.
        ViewGroup.LayoutParams params = slidingContainerRelativeLayout.getLayoutParams();
        params.height = setHeight;
        slidingContainerRelativeLayout.setLayoutParams(params);

        // tabIndicator is looked up once, when this callback object is created, and is used to
        // draw page dots tied to the pager.
        new RunApi(context).post(new UserFunction().banner(new AppManager(this).getUserId()), true, new ApiCallback() {
            TabLayout tabIndicator = findViewById(R.id.tabIndicator);

            @Override
            public void onSuccess(JSONObject responseObj) {
                try {
                    JSONArray bannerArray = responseObj.getJSONArray("banner");
                    // With an empty banner array, no adapter is set and no timer starts, so
                    // bannerTimer stays null.
                    if (bannerArray != null && bannerArray.length() > 0) {
                        totalBanners = bannerArray.length();
                        SlidingViewPageAdapter slidingViewPageAdapter = new SlidingViewPageAdapter(DashboardActivity.this, bannerArray);
                        viewPager.setAdapter(slidingViewPageAdapter);
                        tabIndicator.setupWithViewPager(viewPager, true);

                        // The Timer fires on its own background thread. handler.post moves each
                        // tick onto the thread that created this Handler, and the ViewPager is
                        // changed from there.
                        final Handler handler = new Handler();
                        final Runnable update = new Runnable() {
                            public void run() {
                                // Wraps around when the counter passes the last page. With three
                                // banners the ticks show pages 0, 1, 2, then reset and show 0
                                // again. The first tick sets page 0, which is already showing, so
                                // the first visible move comes on the second tick.
                                if (currentPage == totalBanners) {
                                    currentPage = 0;
                                }
                                viewPager.setCurrentItem(currentPage++, true);
                            }
                        };

                        // The first page change comes after 4 seconds and then repeats every 4
                        // seconds, until onDestroy cancels the timer.
                        (bannerTimer = new Timer()).schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(update);
                            }
                        }, 4000, 4000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Hides the banner progress bar in addition to the base notification, whatever the
            // outcome of the request.
            @Override
            public void notify(Context context, String msg) {
                super.notify(context, msg);
                bannerProgressBar.setVisibility(View.GONE);
            }

            // A banner error is ignored here, so the carousel area simply stays empty.
            @Override
            public void onErrorMessage(Context context, String msg) {

            }
        });
    }

    /**
     * Returns false at the first permission in the array that is not granted. Only the camera
     * permission is listed.
     */
    private boolean hasCameraPermission() {
        String[] PERMISSIONS = {
                "android.permission.CAMERA"
        };
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //permission not granted, request permission.
    private void requestCameraPermission() {
        // The context field is cast to Activity, so this throws ClassCastException if that context
        // is not an Activity.
        String[] PERMISSIONS = {
                "android.permission.CAMERA"
        };
        ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, CAMERA_ACCESS_REQUEST_CODE);
    }

    /**
     * Only reports the outcome with a toast. A granted permission does not start the scan by
     * itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_ACCESS_REQUEST_CODE:
                // Permission counts as granted only if every result is granted. An empty result
                // array (an interrupted request) counts as denied.
                boolean allGranted = grantResults.length > 0;
                for (int result : grantResults) {
                    allGranted = allGranted && result == PackageManager.PERMISSION_GRANTED;
                }
                if (allGranted) {
                    //yes
                    showToast("Permission granted");
                } else {
                    //no
                    showToast("Permission denied");
                }
                break;
        }
    }

    /**
     * Requests all courses for the user and shows them in the horizontal list, using the adapter's
     * "allCourse" mode.
     */
    private void latestCourse() {
        new RunApi(this).post(new UserFunction().allCourses(new AppManager(this).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject responseObj) {
                try {
                    JSONArray coursesArray = responseObj.getJSONArray("courses");
                    AllCoursesAdapter latestCoursesAdapter = new AllCoursesAdapter(context, coursesArray, "allCourse", true);
                    // Whenever the adapter reports newly inserted items, the list jumps back to
                    // the first card, so new entries are seen from the start.
                    latestCoursesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onItemRangeInserted(int positionStart, int itemCount) {
                            linearLayoutManager.scrollToPosition(0);
                        }
                    });
                    latestCourseRecyclerView.setAdapter(latestCoursesAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Opens the payment screen with the course details as extras. The result returns to
     * onActivityResult under request code 2, which must match the check there.
     */
    public void callPayment(String courseId, String courseName, String coursePrice, String coursePackageId) {

        Intent intent = new Intent(context, RazorPayActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", coursePrice);
        intent.putExtra("coursePackageId", coursePackageId);

        startActivityForResult(intent, 2);
    }


    /**
     * Only runs when the activity was started with extras that include isFromLogin set to true. A
     * normal launch skips the check.
     */
    private void deviceVerification() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getBooleanExtra("isFromLogin", false)) {
                // The device's ANDROID_ID is sent with the user id so the server can verify this
                // device for the account.
                String deviceUniqueID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String userId = new AppManager(context).getUserId();
                new RunApi(this).post(new UserFunction().deviceVerification(deviceUniqueID, userId), false, new ApiCallback() {
                    @Override
                    public void onErrorMessage(Context context, String message) {
                        // An error marks the user as logged out before leaving. The login screen
                        // opens as a new task with the old stack cleared and receives the server's
                        // message as an extra.
                        AppManager.getInstance(context).setLoginStatus(false);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("deviceVerificationMessage", message);
                        // Without a connection the login state is still cleared, but this screen
                        // stays open.
                        if (Util.isInternetConnected(context)) {
                            startActivity(intent);
                            finish();
                        }
                    }

                    // A successful verification needs no action, so the user stays on this screen.
                    @Override
                    public void onSuccess(JSONObject responseObj) {

                    }
                });
            }

        }
    }

    /**
     * Request code 2 is the payment result. Any other code is handed to the QR scanner's parser,
     * and super only sees results the parser does not recognise.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            // Only RESULT_OK is read further. Any other result code for a payment is shown as a
            // failed or cancelled payment.
            if (resultCode == RESULT_OK) {
                // Both RESULT_OK and a true "payment" extra are needed before the purchase dialog
                // appears. RESULT_OK with the extra missing or false shows nothing.
                boolean isSuccess = data.getBooleanExtra("payment", false);
                if (isSuccess) {
                    Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_alert);

                    TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                    TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                    titleTextView.setText("Course Purchased");
                    messageTextView.setText("इस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ");

                    dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // OK restarts this screen as a new task with the old stack cleared,
                            // then finishes this instance, so the dashboard is rebuilt and its
                            // requests run again.
                            Intent intent = new Intent(context, DashboardActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.show();
                }
            } else {
                Util.alertDialog(context, "Payment Failed", "User canceled the payment process, please try again.");
            }
        } else {
            // parseActivityResult returns null for results that are not from the scanner, and that
            // case goes to the else branch.
            IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (intentResult != null) {
                // Null contents means the scan was backed out of rather than read.
                if (intentResult.getContents() == null) {
                    Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Scanned: " + intentResult.getContents(), Toast.LENGTH_LONG).show();
                    // The scanned text is opened as a URI with a VIEW intent restricted to the
                    // browsable category, with no explicit component or selector. Text that no
                    // app opens (plain words, an unknown scheme) stays shown in the toast only.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setData(Uri.parse(intentResult.getContents()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Asks before closing the screen. setCancelable(false) keeps a tap outside or the back key
     * from dismissing it, so the user must choose Yes or No.
     */
    private void exitDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("Do you want to exit from app?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Cancelling the timer stops any further page changes from being posted to this activity's
     * pager once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The simple-name check is true only for this exact class, so a subclass keeps the default
     * back behaviour while the dashboard itself asks before exiting.
     */
    @Override
    public void onBackPressed() {
        if (getClass().getSimpleName().equalsIgnoreCase("DashboardActivity")) {
            exitDialog();
        } else
            super.onBackPressed();
    }
}
