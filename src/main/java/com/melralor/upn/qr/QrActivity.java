/*
 * Shows a camera preview that decodes QR codes and sends the first code read, together with user
 * details from shared preferences, to the remote service through QRTastk. The static isRead flag
 * blocks further reads while a request runs. onQRCodeRead sets the flag and stops the preview; the
 * task's callbacks, the empty-code alert and onPause clear it again. The static dialog and context
 * are set in onCreate and read by the task, so they point at the most recently created screen.
 */
package com.melralor.upn.qr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.utils.TypefaceSpanCustom;
import com.melralor.upn.R;

import java.util.HashMap;

public class QrActivity extends ActivityMelralor implements QRCodeReaderView.OnQRCodeReadListener {

    private QRCodeReaderView mydecoderview;
    /**
     * Set to the most recently created screen in onCreate.
     */
    public static Context context;
    /**
     * True from the first decoded code until a reply or the alert clears it; reads that arrive in
     * that window are dropped.
     */
    public static boolean isRead = false;
    /**
     * Shared with QRTastk, which dismisses it; it is not cancelable, so the back key cannot close
     * it while a request runs.
     */
    public static ProgressDialog mProgressDialog;

    private static final String SCREEN_NAME = "QR READER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base class runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scan);
        context = this;

        int textColor = Color.parseColor("#FFFFFF");
        Spannable title = new SpannableString(getString(R.string.qr_title));
        // The span covers the whole title, from index 0 to its length, in white with the custom
        // font file.
        title.setSpan(new TypefaceSpanCustom(this, "GENTONA.otf", textColor), 0, getString(R.string.qr_title).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(title);

        // Reset here as well because the static flag can keep a value from an earlier screen.
        isRead = false;
        mydecoderview = findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }


    // Implementación del Listener del QR
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Reads that arrive while isRead is true are ignored, so one code leads to one request.
        if (!isRead) {
            isRead = true;
            mydecoderview.getCameraManager().stopPreview();


            HashMap<String, Object> params = new HashMap<>();
            // Values come from the app's private preferences file named after the package; a
            // missing key is sent as null.
            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);

            params.put("userId", sharedPreferences.getString("userId", null));
            params.put("userNC", sharedPreferences.getString("userNC", null));
            params.put("roleId", sharedPreferences.getString("profile", null));
            params.put("userName", sharedPreferences.getString("name", null));
            params.put("userFullName", sharedPreferences.getString("userFullName", null));
            // type is fixed at "1" and eventId at "-" for every scan.
            params.put("type", "1");
            params.put("eventId", "-");

            Log.d("====code===","====code===" + text);

            // A null or empty code shows an alert instead; its OK button clears the flag and
            // restarts the preview, and the alert cannot be dismissed any other way.
            if(text != null && !text.equals("")) {
                // Datos del input
                params.put("qrCode", text);
                // The dialog is shown before the task starts because the task's callbacks are what
                // dismiss it.
                mProgressDialog.show();
                executeTask(params);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isRead = false;
                        mydecoderview.getCameraManager().startPreview();
                    }
                });
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.qr_error));
                builder.show();
            }
        }
    }

    /**
     * compose to Mashup QR
     * initialize and run TaskQR
     * params Data form User.
     */
    private void executeTask(HashMap<String, Object> params) {
                // A new task is made for each scan and linked back to this screen so the reply can
                // restart the preview or finish the screen.
                QRTastk qrTastk = new QRTastk(this);
                qrTastk.setQrActivity(this);
                qrTastk.executeTask(QRConstants.QR, QRConstants.QR_GET_URL_CLIENT, params);

    }


    @Override
    public void cameraNotFound() {

    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The preview restarts on every resume, including after a pause stopped it.
        mydecoderview.getCameraManager().startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so a read still pending when the screen left does not block scanning
        // after the user returns.
        isRead = false;
        mydecoderview.getCameraManager().stopPreview();
    }

    @Override
    public void onBackPressed() {
        mydecoderview.setOnQRCodeReadListener(this);
        mydecoderview.getCameraManager().startPreview();
        super.onBackPressed();
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {

    }
}
