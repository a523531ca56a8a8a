/*
 * Captures a hand-drawn signature, saves it as a PNG under the app's files directory, records it
 * on logs or on an inspection report, and returns the result to the caller. onCreate gathers logs
 * from "extra_log" and "extra_logs" and an optional inspection report, then picks one of three
 * signature types. It also preloads an earlier signature file when one exists. The canSave flag is
 * set by a touch or a successful preload and cleared by clearSignature. signDone acts only while
 * canSave is true, writes the file, updates the records for the chosen type, and finishOK returns
 * the extras the caller reads.
 */
package com.zenterio.harpie.classes.hos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SignatureView;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import timber.log.Timber;

public class SignatureActivity extends com.zenterio.harpie.classes.others.BaseActivity {

    private static final String TAG = "SignatureActivity";

    /**
     * Values for type; onCreate picks one and signDone branches on it.
     */
    private static final int LOG_DRIVER_SIGNATURE = 0;
    private static final int DVIR_DRIVER_SIGNATURE = 1;
    private static final int DVIR_MECHANIC_SIGNATURE = 2;
    File file = null;
    int type;
    /**
     * Static, so the drawing survives activity recreation between onSaveInstanceState and
     * onRestoreInstanceState. It is shared by every instance.
     */
    public static Bitmap bitmap;
    /**
     * True only after the user touches the pad or a stored signature is loaded; signDone does
     * nothing while it is false.
     */
    boolean canSave;
    ArrayList<Log> logs;
    Log log;
    @BindView(R.id.signatureView)
    SignatureView signatureView;
    @BindView(R.id.saveSignatureButton)
    Button saveSignature;
    @BindView(R.id.cancelButton)
    Button cancelSignature;
    @BindView(R.id.clearSignatureButton)
    Button clearSignatureButton;

    /**
     * Base64 of the compressed signature, set in signDone and returned by finishOK.
     */
    private String encodedString;
    InspectionReport inspectionReport;
    boolean driverSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_sign);
        ButterKnife.bind(this);
        logs = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // The single log goes into logs for the save loop and also into log, which finishOK
            // reads for the result extras.
            Log singleLog = (Log) bundle.getSerializable("extra_log");

            if (singleLog != null) {
                logs.add(singleLog);
                log = singleLog;
            }

            ArrayList<Log> multipleLogs = (ArrayList<Log>) bundle.getSerializable("extra_logs");

            if (multipleLogs != null) {
                logs.addAll(multipleLogs);
            }

            inspectionReport = (InspectionReport) bundle.getSerializable("extra_inspection_report");
            driverSignature = bundle.getBoolean("extra_driver_signature");
        }

        // The touch callback goes through runOnUiThread, so canSave is written on the UI thread
        // where signDone reads it.
        signatureView.setTouchCallback(new SignatureView.TouchCallback() {
            @Override
            public void onTouch() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        signatureReadyToSave();
                    }
                });
            }
        });

        // logs was created above and is never null here. The activity cancels when there are no
        // logs and no report, and returns before type is set.
        if ((logs == null || logs.size() == 0) && inspectionReport == null) {
            finishCancel();
            return;
        }


        // A report with driverSignature true gives DVIR_DRIVER_SIGNATURE (1), a report with false
        // gives DVIR_MECHANIC_SIGNATURE (2), and no report gives LOG_DRIVER_SIGNATURE (0).
        type = inspectionReport != null ? driverSignature ? DVIR_DRIVER_SIGNATURE : DVIR_MECHANIC_SIGNATURE : LOG_DRIVER_SIGNATURE;

        // Preferences are kept per main driver id. signDone writes "last_signature_path" into the
        // same file.
        SharedPreferences sharedPreferences = getSharedPreferences("user_prefs_" + AssestUtils.getInstance().getMainDriver().getId(), MODE_PRIVATE);

        switch (type) {
            case LOG_DRIVER_SIGNATURE:
                // The log's own signature file is preferred. Otherwise the file name last saved
                // for this driver is used.
                String fileLogName = log != null ? log.getDriver_signature_filename() : null;
                if (fileLogName != null) {
                    String path = getFilesDir() + "/sigs/logs" + "/" + fileLogName;
                    file = new File(path);
                } else {
                    // When no name was ever saved, the path ends in the text "null" and the exists
                    // check below decides whether anything is loaded.
                    String fileName_ = sharedPreferences.getString("last_signature_path", null);
                    String path = getFilesDir() + "/sigs/logs" + "/" + fileName_;
                    file = new File(path);
                }

                break;
            case DVIR_DRIVER_SIGNATURE:
                Timber.d("DVIR_driver_signature");
                // Without a stored file name the ternary yields null, and no file is loaded.
                String fileName = (inspectionReport.getDriverSignatureFilename() != null) ? inspectionReport.getDriverSignatureFilename() :
                        null;

                if (fileName != null) {
                    String path = getFilesDir() + "/sigs/logs" + "/" + fileName;
                    file = new File(path);
                }

                break;
            // A mechanic signature never preloads a file, so the pad starts empty.
            case DVIR_MECHANIC_SIGNATURE:
                break;
        }

        saveSignature.setText(R.string.certify);

        if (file != null && file.exists()) {
            // post queues the load on the UI thread to run after the view is attached. A loaded
            // file also enables saving without a new stroke.
            signatureView.post(new Runnable() {
                @Override
                public void run() {
                    signatureView.setBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    signatureReadyToSave();
                }
            });
        } else {
            // Resets canSave so an empty pad cannot be saved.
            clearSignature();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        try {
            // Any exception, including one from the superclass call, is only printed.
            bitmap = signatureView.mBitmap;
            super.onSaveInstanceState(savedInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle instance) {
        super.onRestoreInstanceState(instance);
        // Puts back the bitmap kept in the static field during save.
        signatureView.mBitmap = bitmap;

    }

    /**
     * Cancel and the navigation view both end the activity with RESULT_CANCELED.
     */
    @OnClick({R.id.cancelButton, R.id.saveSignatureButton, R.id.navigation, R.id.clearSignatureButton})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancelButton:
                finishCancel();
                break;
            case R.id.clearSignatureButton:
                clearSignature();
                break;
            case R.id.navigation:
                finishCancel();
                break;
            case R.id.saveSignatureButton:
                signDone();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void clearSignature() {
        canSave = false;
        signatureView.clear();
    }

    private void signatureReadyToSave() {
        canSave = true;
    }

    private void signDone() {
        if (canSave) {
            signatureView.setDrawingCacheEnabled(true);
            // The view's drawing cache is scaled to the size given by the signature_bitmap
            // dimension resources.
            Bitmap bm = Bitmap.createScaledBitmap(signatureView.getDrawingCache(true), getResources().getDimensionPixelSize(R.dimen.signature_bitmap_width), getResources().getDimensionPixelSize(R.dimen.signature_bitmap_height), true);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // For PNG, a lossless format, Android ignores the quality value of 40.
            bm.compress(Bitmap.CompressFormat.PNG, 40, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // Base64.DEFAULT inserts line breaks, and the caller passes the string on unchanged.
            encodedString = Base64.encodeToString(byteArray, Base64.DEFAULT);
            Timber.d("sign done " + encodedString);
            // A random UUID gives each save a new file, so earlier signature files are not
            // overwritten.
            String fileName = UUID.randomUUID().toString() + ".png";

            File folder = getFilesDir();
            File file;

            try {
                // Any log at all sends the file to sigs/logs; a report-only signature goes to
                // sigs/dvir.
                if (logs != null && logs.size() > 0) {
                    file = new File(folder, "sigs" + "/" + "logs");
                } else {
                    file = new File(folder, "sigs" + "/" + "dvir");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Timber.i("bitmap: " + bm.getWidth() + "x" + bm.getHeight());
            Timber.i("path: " + file.getAbsolutePath() + "    exists: " + file.exists());

            if (!file.exists()) {
                // mkdirs creates both the sigs and the subfolder level if needed.
                file.mkdirs();
            }

            File fileNew = new File(file, fileName);
            try {
                // A write failure is only printed, and the records below still receive the file
                // name and path.
                FileOutputStream fileOutputStream = new FileOutputStream(fileNew);
                bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            Timber.i("fileName: " + fileName + "    " + fileNew.getAbsolutePath());

            try {
                Timber.i("----------");
                Timber.i("files");
                // This loop only logs the folder contents and their sizes.
                for (File f1 : file.listFiles()) {
                    Timber.i(f1.getAbsolutePath() + "    " + f1.length() + " bytes");
                }
                Timber.i("----------");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Assest assest = AssestUtils.getInstance().getMainDriver();


            switch (type) {
                case LOG_DRIVER_SIGNATURE:
                    // Every log gets the same file name, absolute path, current UTC time and
                    // certificate flag 1, and is upserted for the main driver.
                    for (Log log : logs) {
                        log.setDriver_signature_filename(fileName);
                        // Keeps the field that finishOK reads set to the new file name.
                        if (this.log != null) this.log.setDriver_signature_filename(fileName);
                        log.setDriver_signature_url(fileNew.getAbsolutePath());
                        log.setDriver_signed_at(TimeUtil.createCurrentTimeUTC());
                        log.setLogCertificateFlag(1);

                        // insert into database
                        SqliteController.getInstance().upsertLog(log, assest);
                    }

                    SharedPreferences sharedPreferences = getSharedPreferences("user_prefs_" + AssestUtils.getInstance().getMainDriver().getId(), MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // Remembered so the next log signature can preload this file in onCreate.
                    editor.putString("last_signature_path", fileName);
                    // commit writes synchronously before the activity finishes.
                    editor.commit();
                    break;
                case DVIR_DRIVER_SIGNATURE:
                    inspectionReport.setDriverSignatureFilename(fileName);
                    inspectionReport.setDriverSignatureUrl(fileNew.getAbsolutePath());
                    // A log for today uses the current UTC time. Otherwise the time is built from
                    // the log's date, the fixed value 720 and the log's time zone offset.
                    if (this.log.is_today()) {
                        inspectionReport.setDriverSignedAt(TimeUtil.createCurrentTimeUTC());
                    } else {
                        inspectionReport.setDriverSignedAt(TimeUtil.createServerFormattedTime(this.log.getDate(), 720, this.log.getTime_zone_offset()));
                    }
                    SqliteController.getInstance().upsertLog(log, assest);
                    break;
                case DVIR_MECHANIC_SIGNATURE:
                    inspectionReport.setMechanicSignatureFilename(fileName);
                    inspectionReport.setMechanicSignatureUrl(fileNew.getAbsolutePath());
                    if (this.log.is_today()) {
                        inspectionReport.setMechanicSignedAt(TimeUtil.createCurrentTimeUTC());
                    } else {
                        inspectionReport.setMechanicSignedAt(TimeUtil.createServerFormattedTime(this.log.getDate(), 720, this.log.getTime_zone_offset()));
                    }
                    break;
            }


            // Reached even when the file write failed.
            finishOK();

        }
    }

    /**
     * The report is returned whenever one exists. The four signature extras are added only when
     * log has a signature file name, which is the set LogView reads in onActivityResult.
     */
    private void finishOK() {
        try {
            Intent data = new Intent();
            if (inspectionReport != null) {
                data.putExtra("extra_inspection_report", inspectionReport);
            }

            if (log != null && log.getDriver_signature_filename() != null) {
                data.putExtra("signatureFileName", log.getDriver_signature_filename());
                data.putExtra("encodedString", encodedString);
                data.putExtra("signatureUrl", log.getDriver_signature_url());
                data.putExtra("driverSignedAt", log.getDriver_signed_at());
            }

            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The empty Intent means the caller receives non-null data with no extras.
     */
    private void finishCancel() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
