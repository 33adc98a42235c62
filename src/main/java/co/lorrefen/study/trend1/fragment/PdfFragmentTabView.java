/*
 * Shows one subject's PDF list inside a tab. The factory stores the screen name, course id and
 * subject id in the fragment arguments. onViewCreated reads them back, picks one of two
 * UserFunction parameter builders and posts the request through RunApi. A successful reply's "pdf"
 * array becomes a MyPdfAdapter kept in the adapter field, which onTextChanged later filters; an
 * error reply shows the not-found panel with the server's message. callPayment starts the payment
 * activity under request code 2, and onActivityResult turns its reply into a purchase dialog or a
 * failure alert; permission results under code 5 end in a toast.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.RazorPayActivity;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.views.MyPdfAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PdfFragmentTabView extends BaseFragment {
    /**
     * onRequestPermissionsResult only handles results that carry this code; results with any other
     * code go no further than the superclass call.
     */
    public static final int FILE_ACCESS_REQUEST_CODE = 5;


    /**
     * The values go into a Bundle rather than fields so they survive the system recreating the
     * fragment. activityName must be "myCourse" or "allCourse" for a list to load, and courseId is
     * only passed on to the adapter, never sent in the request.
     */
    public static PdfFragmentTabView newInstance(String activityName, String courseId, String subjectId) {
        PdfFragmentTabView fragment = new PdfFragmentTabView();
        Bundle args = new Bundle();
        args.putString("activityName", activityName);
        args.putString("courseId", courseId);
        args.putString("subjectId", subjectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_pdf_tabview, container, false);
        return v;
    }

    /**
     * Stays null until the first successful reply, which is why onTextChanged checks it before
     * filtering.
     */
    MyPdfAdapter adapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView pdfRecyclerView = view.findViewById(R.id.pdfRecyclerView);
        pdfRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        LinearLayout resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);

        // Hidden up front because only onErrorMessage makes it visible, so a reply that succeeds
        // leaves it hidden.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // Only "myCourse" and "allCourse" send a request; missing arguments or any other name
        // leave the list empty with the not-found panel hidden.
        if (getArguments() != null &&
                getArguments().getString("activityName").equals("myCourse")) {
            // The request is built from the subject argument and the stored user id only.
            Map<String, String> params =
                    new UserFunction().myCoursePdf
                            (
                                    /*subjectId*/getArguments().getString("subjectId"),
                                     AppManager.getInstance(getContext()).getUserId()/*id*/
                            );

            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {

                    try {
                        // getJSONArray throws JSONException when "pdf" is absent or not an array;
                        // the catch below only logs it, so the list stays empty and the not-found
                        // panel stays hidden.
                        JSONArray list = data.getJSONArray("pdf");
                        // Each success builds a new adapter and stores it in the field, so later
                        // filtering acts on the list now on screen.
                        adapter = new MyPdfAdapter(getContext(),
                                PdfFragmentTabView.this,
                                list,
                                getArguments().getString("activityName"),
                                getArguments().getString("courseId")
                        );
                        pdfRecyclerView.setAdapter(adapter);

                        AnimationUtil.animate(getContext(), pdfRecyclerView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorMessage(Context context, String message) {
                    // The server's message is shown as given; an adapter set by an earlier success
                    // is left in place.
                    resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                    resultNotFoundTextView.setText(message);
                }
            };

            // The callback closes over the local views found above, so it updates this view
            // hierarchy whenever RunApi calls it back.
            new RunApi(getContext()).post(params, callback);
        } else if (
                getArguments() != null &&
                        getArguments().getString("activityName").equals("allCourse")) {
            Map<String, String> params =
                    new UserFunction().allCoursePdf
                            (
                                    /*subjectId*/getArguments().getString("subjectId"),
                                     AppManager.getInstance(getContext()).getUserId()/*id*/
                            );

            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {

                    try {
                        JSONArray list = data.getJSONArray("pdf");
                        adapter = new MyPdfAdapter(getContext(),
                                PdfFragmentTabView.this,
                                list,
                                getArguments().getString("activityName"),
                                getArguments().getString("courseId")
                        );
                        pdfRecyclerView.setAdapter(adapter);

                        AnimationUtil.animate(getContext(), pdfRecyclerView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorMessage(Context context, String message) {
                    resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                    resultNotFoundTextView.setText(message);
                }
            };

            new RunApi(getContext()).post(params, callback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == FILE_ACCESS_REQUEST_CODE) {
            // An empty grantResults array (an interrupted request) is reported as denied.
            boolean permissionAccepted = grantResults.length > 0;

            // One non-granted entry is enough to report denial. For example, {GRANTED, DENIED}
            // gives "Permission denied", so every requested permission must be granted.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionAccepted = false;
                    break;
                }
            }

            showToast(permissionAccepted ? "Permission granted" : "Permission denied");
        }
    }

    /**
     * Called from outside this class, since nothing here invokes it. Because
     * startActivityForResult is called on the fragment, the reply comes back to this fragment's
     * onActivityResult under code 2.
     */
    public void callPayment(String courseId, String courseName, String coursePrice, String coursePackageId) {
        Intent intent = new Intent(getContext(), RazorPayActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", coursePrice);
        intent.putExtra("coursePackageId", coursePackageId);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // Only RESULT_OK goes on to check the payment extra; any other result code, such as a
            // screen closed with back, falls to the failure alert below.
            if (resultCode == Activity.RESULT_OK) {
                // A false or absent "payment" extra under RESULT_OK shows nothing at all.
                boolean payment = data.getBooleanExtra("payment", false);

                if (payment) {

                    Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The transparent background and the missing title let the dialog_alert layout
                    // draw its own frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_alert);

                    TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                    titleTextView.setText("Course Purchased");

                    TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                    messageTextView.setText("इस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ");

                    dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            Intent intent = new Intent(getContext(), DashboardActivity.class);
                            // The three flags clear the current task and make the dashboard its
                            // new root, so back cannot return to this screen; the hosting activity
                            // is also finished directly.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getLifecycleActivity().finish();
                        }
                    });

                    dialog.show();
                }

            } else {
                // alert payment canceled
                Util.alertDialog(getContext(), "Payment Failed", "User canceled the payment process, please try again.");
            }
        }
    }

    /**
     * Forwards the search text to the adapter's filter. Text typed before the first successful
     * reply is dropped, not queued.
     */
    public void onTextChanged(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
    }


}
