/*
 * Sends one scanned code to a remote service and turns the reply into a toast and a screen action.
 * The scan screen creates the task, links itself through setQrActivity, then calls executeTask,
 * which records the task type in action and starts the call. The base class later calls back one
 * of the three mashup methods. Each callback reads action and the scan screen's static dialog and
 * isRead flag, so the screen's onCreate must have run before any callback.
 */
package com.melralor.upn.qr;

import android.content.Context;

import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QRTastk extends MelralorTask {

    /**
     * Task type from the last executeTask call; the callbacks run their QR handling only when it
     * matches.
     */
    private String action;
    /**
     * Screen to restart or close after a reply; it may stay null, and each use checks for that.
     */
    private QrActivity qrActivity;

    public QRTastk(Context context) {
        super(context);

    }

    @Override
    public boolean executeTask(String typeTask, String service, HashMap<String, Object> params) {
        action = typeTask;
        showError = true;

        switch (typeTask) {
            // Only the QR type starts a call; any other type does nothing, and in both cases the
            // method returns false.
            case QRConstants.QR:callMashup(service, params);
        }

        return false;
    }


    @Override
    public void mashupFinishedWithResponse(Object data) throws MelralorException {

        super.mashupFinishedWithResponse(data);

        // response is filled by the base call above; when it is null no branch runs and the dialog
        // is not dismissed here.
        if (null != response) {

            switch (action) {
                case QRConstants.QR:

                    // Dismisses the shared dialog and clears isRead so a later scan can be sent
                    // again; after OK the preview restarts too.
                    QrActivity.mProgressDialog.dismiss();
                    QrActivity.isRead = false;

                    try {

                        JSONObject evento = this.response.getJSONObject(QRConstants.QR_RESPONSE);

                        // A missing "status" key throws JSONException, caught below, after the
                        // dialog has already been dismissed.
                        String state = (evento != null ? evento.getString("status") : "ERR");

                        switch (state) {
                            // OK keeps the screen open and restarts the camera so the next code
                            // can be scanned.
                            case "OK":
                                showToast(evento.getString("message"));
                                if (qrActivity != null) ((QRCodeReaderView) qrActivity.findViewById(R.id.qrdecoderview)).getCameraManager().startPreview();
                                break;

                            // NOK shows the server's message and closes the screen.
                            case "NOK":
                                showToast(evento.getString("message"));
                                if (qrActivity != null) qrActivity.finish();
                                break;

                            default:
                                // Any other status shows the generic error text and closes the
                                // screen.
                                showToast(getContext().getString(R.string.defaultError));
                                if (qrActivity != null) qrActivity.finish();
                                break;
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    @Override
    public void mashupNetworkError(Object data) throws MelralorException {
        super.mashupNetworkError(data);
        // On a network error the screen stays open: the dialog is closed, the flag cleared and the
        // preview restarted so the user can scan again.
        if (QRConstants.QR == action) {
            QrActivity.mProgressDialog.dismiss();
            QrActivity.isRead = false;
            if (qrActivity != null) ((QRCodeReaderView) qrActivity.findViewById(R.id.qrdecoderview)).getCameraManager().startPreview();
        }
    }

    @Override
    public void mashupFinishedWithError(Object data) throws MelralorException {
        super.mashupFinishedWithError(data);
        // On a service error the dialog closes only for the QR type, but the screen closes
        // whenever one is linked.
        if (QRConstants.QR == action) QrActivity.mProgressDialog.dismiss();
        if (qrActivity != null) qrActivity.finish();
    }


    public QrActivity getQrActivity() {
        return qrActivity;
    }

    public void setQrActivity(QrActivity qrActivity) {
        this.qrActivity = qrActivity;
    }

}
