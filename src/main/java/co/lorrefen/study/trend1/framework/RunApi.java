/*
 * Sends form-encoded POST requests to UserFunction.APP_URL through Volley, with headers from
 * AppManager and an optional progress HUD. Each instance owns its own request queue and HUD. The
 * post overloads only fill in defaults and all reach the four-argument version. On success the HUD
 * is dismissed and the raw response string goes to the callback's notify; on failure the HUD is
 * dismissed and the callback is not called.
 */
package co.lorrefen.study.trend1.framework;

import android.content.Context;

import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Map;

public class RunApi {
    private Context context;
    RequestQueue newRequestQueue;
    KProgressHUD progressDialog;

    public RunApi(Context context) {
        this.context = context;
        // Each instance builds its own queue, so callers creating a RunApi per request also get a
        // queue per request.
        newRequestQueue = Volley.newRequestQueue(context);

        // Not cancellable, so the HUD stays until a response or error dismisses it.
        progressDialog = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait...")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    /**
     * Shows the progress HUD with its current label.
     */
    public void post(final Map<String, String> params, final ApiCallback apiCallback) {
        post(params, true, apiCallback);
    }

    public void post(final Map<String, String> params, final boolean showProgress, final ApiCallback apiCallback) {
        post(params, showProgress, null, apiCallback);
    }

    public void post(final Map<String, String> params, final String progressText, final ApiCallback apiCallback) {
        post(params, true, progressText, apiCallback);
    }

    public void post(final Map<String, String> params, final boolean showProgress, final String progressText, final ApiCallback apiCallback) {
        // Offline, the call returns without showing progress or calling the callback, so the
        // caller hears nothing.
        if (!Util.isInternetConnected(context)) {
            return;
        }

        // A custom label stays on this instance's HUD for its later posts too.
        if (ObjectUtil.notNull(progressText)) {
            progressDialog.setLabel(progressText);
        }

        if (showProgress) {
            progressDialog.show();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UserFunction.APP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The isShowing check covers calls made with showProgress false, where the HUD was
                // never shown.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (apiCallback != null) {
                    apiCallback.notify(context, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers for every request come from AppManager.getHeaders.
                return AppManager.getHeaders(context);
            }
        };

        // Each attempt times out after 12000 ms, with Volley's default retry count and backoff
        // multiplier.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(12000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        newRequestQueue.add(stringRequest);
    }
}
