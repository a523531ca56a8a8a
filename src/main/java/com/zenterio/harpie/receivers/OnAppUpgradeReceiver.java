/*
 * Runs on a broadcast and, only when a newer app version is installed, logs that event. It then
 * sends the app version and the cloud registration id to the server through NetworkCall. Both
 * network calls run on new threads, and the FCMView callbacks that NetworkCall reports to are left
 * empty, so results are not handled.
 */
package com.zenterio.harpie.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenterio.harpie.interfaces.FCMView;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.FCMRequest;
import com.zenterio.harpie.newModel.FleetClientIdResponse;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

public class OnAppUpgradeReceiver extends BroadcastReceiver implements FCMView {

    /**
     * Kept as fields so the background thread in callUpdateApi can use them after onReceive
     * returns.
     */
    private FCMRequest finalRequest;
    private NetworkCall networkCall;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Utilities.getInstance().newAppVersionInstalled()) {
            Log.e("version", "new version installed");
            sendLog(Utilities.getInstance().getGson()
                    .toJson(new LogData("new version installed"
                            , LogsDataHandler.LogType.INFO.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true))));
            // The request carries the current app version, a null second value, and the stored
            // cloud registration id.
            finalRequest = new FCMRequest(Utilities.getInstance().getAppVersion(), null, SharedPref.getCloudRegistrationId());
            // This receiver is passed in as the FCMView, so the server's answer arrives at the
            // empty callbacks below.
            networkCall = new NetworkCall(this);
            callUpdateApi(finalRequest);

        }

    }

    /**
     * Posts the log on a new thread to keep network work off the broadcast thread.
     */
    private void sendLog(final String dataString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogsDataHandler.getInstance().postLogs(dataString);
            }
        }).start();
    }

    /**
     * networkCall must be set before this runs, because the thread reads the field.
     */
    private void callUpdateApi(final FCMRequest finalRequest) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                networkCall.updateFCMId(finalRequest);
            }
        }).start();

    }

    /**
     * Responses and errors from the FCM id update are ignored.
     */
    @Override
    public void getFleetResponse(FleetClientIdResponse fleetClientIdResponse) {

    }

    @Override
    public void showFleetIdErrorResult(String message, int resultCode) {

    }

    @Override
    public void showFleetIdServerError(Throwable t) {

    }

}
