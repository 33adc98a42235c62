package co.lorrefen.study.trend1.framework;

import android.content.Context;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the raw reply of a RunApi request. The reply is {"success":true,...} or
 * {"success":false,"message":"..."}; notify sends the first to onSuccess and the second to
 * onErrorMessage.
 */
public abstract class ApiCallback {

    public void notify(Context context, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                onSuccess(jsonObject);
            } else {
                onErrorMessage(context, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract void onSuccess(JSONObject data);

    /**
     * By default the server's message is shown in a dialog.
     */
    public void onErrorMessage(Context context, String message) {
        Util.alertDialog(context, context.getString(R.string.app_name), message);
    }
}
