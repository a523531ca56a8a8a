/*
 * Shows one inspection report, read-only, for a log. newInstance puts the log and the report into
 * the arguments. onCreateView restores them (saved state first) and binds the views, and onResume
 * fills the views through updateData. The edit button starts DVIRActivity with request code 2004.
 * When that returns with data, onActivityResult reloads the report from SQLite by its id and calls
 * updateData again. The log is held in a static field, so every instance of this fragment sees the
 * one loaded last.
 */
package com.zenterio.harpie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.LogViewDVIRAdapter;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.DVIRActivity;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Defect;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.singleton.DateUtil;
import com.zenterio.harpie.singleton.SignatureView;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

public class LogViewDVIR extends Fragment implements View.OnClickListener, LogViewDVIRAdapter.AdapterCallback {
    private static final String TAG = "LogViewDVIR";
    /**
     * Static, so it is shared by all instances and replaced on each loadDataFromBundle call.
     * initUI, updateData, the edit button and onSaveInstanceState all read it.
     */
    static Log log;
    private TextView defectStatusLabel;
    private TextView defectsNumber;
    private TextView driverName;
    private TextView driverSignLabel;
    private SignatureView driverSignatureView;
    private TextView dvirTimeLocation;
    private FloatingActionButton editDVIRButton;
    InspectionReport inspectionReport;
    /**
     * Kept from onCreateView so that generateDefectsTable can inflate rows later, including when
     * updateData runs again after onActivityResult.
     */
    LayoutInflater localInflater;
    private TextView mechanicSignLabel;
    private SignatureView mechanicSignatureView;
    private ImageView navigationView;
    public Activity parentActivity;
    private TextView subTitle;
    private LinearLayout trailerDefectLayout;
    private LinearLayout vehicleDefectLayout;
    private TextView vehicleNumber;
    private TextView vehicleOdometer;
    protected List<Event> events = new ArrayList();

    /**
     * The keys "log" and "extra_inspection_report" are the ones loadDataFromBundle reads back.
     * Both objects go into the Bundle as Serializable.
     */
    public static LogViewDVIR newInstance(Log l, InspectionReport inspectionReport) {
        LogViewDVIR fragment = new LogViewDVIR();
        Bundle bundle = new Bundle();
        bundle.putSerializable("log", l);
        bundle.putSerializable("extra_inspection_report", inspectionReport);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored first, because the defect tables built later in updateData inflate through this
        // inflater.
        localInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before initUI, which reads log for the header date. It must also run before
        // onResume calls updateData, which needs inspectionReport to be non-null.
        loadDataFromBundle(savedInstanceState);
        parentActivity = getActivity();
        View view = getLayoutInflater().inflate(R.layout.fragment_log_view_dvir, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    /**
     * Casts the host to BaseActivity to set its toolbar, bottom bar, back button and date header.
     * A host of any other type makes the cast throw ClassCastException.
     */
    private void initUI(View v) {
        ((BaseActivity)getActivity()).hideBottomBar();
        ((BaseActivity)getActivity()).setToolbar(getResources().getString(R.string.view_dvir),true);
        ((BaseActivity)getActivity()).navigationBack.setText("");
        ((BaseActivity)getActivity()).logDate.setVisibility(View.VISIBLE);
        ((BaseActivity)getActivity()).navigationBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow pops this fragment off the back stack and leaves the activity
                // open.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        ((BaseActivity)getActivity()).logDate.setText(new StringBuilder().append(DateUtil.displayDayOfWeek(log.getDate(),false).toUpperCase(Locale.US)).append(" ").append(DateUtil.displayMonth(log.getDate())).append(" ").append(DateUtil.displayDayOfMonth(log.getDate()).toUpperCase(Locale.US)).toString());
        this.dvirTimeLocation = (TextView) v.findViewById(R.id.dvirTimeLocation);
        this.defectsNumber = (TextView) v.findViewById(R.id.defectsNumber);
        this.driverName = (TextView) v.findViewById(R.id.driver_name);
        this.vehicleOdometer = (TextView) v.findViewById(R.id.vehicle_odometer);
        this.vehicleNumber = (TextView) v.findViewById(R.id.vehicleNumber);
        this.vehicleDefectLayout = (LinearLayout) v.findViewById(R.id.vehicle_defects_list);
        this.trailerDefectLayout = (LinearLayout) v.findViewById(R.id.trailer_defects_list);
        this.defectStatusLabel = (TextView) v.findViewById(R.id.defectStatusLabel);


        this.driverSignLabel = (TextView) v.findViewById(R.id.driver_signatur_title);
        this.driverSignatureView =  v.findViewById(R.id.driverSignatureView);
        this.mechanicSignLabel = (TextView) v.findViewById(R.id.mechanic_signatur_title);
        this.mechanicSignatureView =  v.findViewById(R.id.mechanicSignatureView);

        FloatingActionButton floatingActionButton = (FloatingActionButton) v.findViewById(R.id.editDVIRButton);
        this.editDVIRButton = floatingActionButton;
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                try {
                    Intent intent = new Intent(parentActivity, DVIRActivity.class);
                    intent.putExtra("extra_log", log);
                    intent.putExtra("extra_inspection_report", inspectionReport);
                    // Request code 2004 is the one onActivityResult checks before reloading the
                    // report.
                    startActivityForResult(intent, 2004);
                } catch (Exception e) {
                    // A failure to start the editor is not shown to the user. It is turned into an
                    // error LogData and posted from a background thread through AsyncTask.execute.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String json = Utilities.getInstance().getGson().toJson(new LogData("LogViewDVIR  edit logview  exception " + e.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                            LogsDataHandler.getInstance().postLogs(json);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are written only when both objects are set. Otherwise "log" is missing, and
        // loadDataFromBundle falls back to the arguments.
        if (log != null && this.inspectionReport != null) {
            outState.putSerializable("log", log);
            outState.putSerializable("extra_inspection_report", this.inspectionReport);
        }
    }

    @Override
    public void onitemClicked(int pos) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A saved state that holds "log" takes precedence over the arguments. If neither is there, the
     * getSerializable call throws NullPointerException.
     */
    protected void loadDataFromBundle(Bundle savedinstancesate) {
        Bundle savedInstanceState = savedinstancesate != null && savedinstancesate.containsKey("log") ? savedinstancesate : getArguments();
        log = (Log) savedInstanceState.getSerializable("log");
        this.inspectionReport = (InspectionReport) savedInstanceState.getSerializable("extra_inspection_report");
        // The label says "bundle" whenever a saved state was passed, even if that state lacked
        // "log" and the arguments were read instead.
        Timber.i("loadDateFromBundle " + (savedinstancesate != null ? "bundle" : "arguments") + " " + savedInstanceState.toString(), new Object[0]);
    }

    /**
     * Rebuilds every view from inspectionReport and log. It can run many times (each onResume, and
     * after an edit) because the defect layouts are cleared before tables are added. It needs
     * initUI to have bound the views and inspectionReport to be non-null.
     */
    protected void updateData() {
        // The report time is parsed to a long and shown as a time of day in the log's own time
        // zone.
        long dvirTime = TimeUtil.getTimeInLong(this.inspectionReport.getTime());
        String dvirTimede = log.getTime_zone();
        String dvirLocationtde = TimeUtil.displayTimeOfDay(dvirTime, false, dvirTimede);
        // An empty city becomes the no_location string and an empty state becomes "". For example,
        // city "Austin" with no state shows "<time> - Austin,".
        String dvirStateCity = TextUtils.isEmpty(this.inspectionReport.getCity()) ? getString(R.string.no_location) : this.inspectionReport.getCity();
        String dvirCountry = TextUtils.isEmpty(this.inspectionReport.getState()) ? "" : this.inspectionReport.getState();
        this.dvirTimeLocation.setText(dvirLocationtde + " - " + dvirStateCity + "," + dvirCountry);
        // Asset id 0 is skipped, and driver_name then keeps its previous text. Otherwise the
        // asset's name from SQLite is shown.
        if (this.inspectionReport.getAssetId() != 0) {
            Assest defaultAssest = SqliteController.getInstance().getAssetForParticularId(inspectionReport.getAssetId());
            this.driverName.setText(defaultAssest.getName());
        }
        // A null odometer leaves the previous text in place.
        if (this.inspectionReport.getOdometer() != null) {
            TextView textView = this.vehicleOdometer;
            textView.setText(this.inspectionReport.getOdometer().toString());
        }
        // The count is written only for a non-empty list; 3 defects gives "3  Defects", with two
        // spaces. Otherwise the text is cleared.
        if (!(this.inspectionReport.defects == null || this.inspectionReport.defects.size() == 0)) {
            this.defectsNumber.setText(String.format(Locale.getDefault(), "%d  Defects", Integer.valueOf(this.inspectionReport.defects.size())));
        } else {
            this.defectsNumber.setText("");
        }
        this.vehicleNumber.setText(this.inspectionReport.getTractorNumber());
        // Cleared first so that repeated calls do not stack duplicate tables.
        this.vehicleDefectLayout.removeAllViews();
        this.trailerDefectLayout.removeAllViews();
        // A null list adds nothing, not even the no-defects row. An empty list does get that row
        // from generateDefectsTable.
        if (this.inspectionReport.vehicle_defects() != null) {
            generateDefectsTable(this.vehicleDefectLayout, getString(R.string.vehicle), this.inspectionReport.getTractorNumber(), this.inspectionReport.vehicle_defects());
        }
        if (this.inspectionReport.trailer_defects() != null) {
            generateDefectsTable(this.trailerDefectLayout, getString(R.string.trailer), this.inspectionReport.getTrailerNumbersDisplay(), this.inspectionReport.trailer_defects());
        }
        if (this.inspectionReport.defect_status_unknown()) {
            this.defectStatusLabel.setText(getResources().getString(R.string.defect_status_unknown));
        } else {
            this.defectStatusLabel.setText(this.inspectionReport.status_string_id());
        }
        // A signature counts only when it has both a signed-at time and a URL. Otherwise the label
        // gets the error icon and the image is hidden.
        if (TextUtils.isEmpty(this.inspectionReport.getDriverSignedAt()) || this.inspectionReport.getDriverSignatureUrl()==null) {
            this.driverSignLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_error, 0, 0, 0);
            this.driverSignatureView.setVisibility(View.GONE);
        } else {
            this.driverSignLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle, 0, 0, 0);
            this.driverSignatureView.setVisibility(View.VISIBLE);
            try {
                // The URL is used as a local file path. BitmapFactory.decodeFile returns null for
                // a file it cannot decode, so a missing file leaves mBitmap null rather than
                // reaching the catch.
                String imagePath = new File(this.inspectionReport.getDriverSignatureUrl()).getPath();
                this.driverSignatureView.mBitmap = BitmapFactory.decodeFile(imagePath);
                this.driverSignatureView.allowDraw = false;
            } catch (Exception e) {
                // The error is posted as an error log off the main thread and its stack trace is
                // printed. The mechanic section below still runs.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String json = Utilities.getInstance().getGson().toJson(new LogData("LogViewDVIR  exception " + e.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                        RequestBody errorLogBody = RequestBody.create(MediaType.parse("text/plain"), json);
                        LogsDataHandler.getInstance().postLogs(json);
                    }
                });
                e.printStackTrace();
            }
        }
        // With no mechanic signature, both the label and the image are hidden and the early return
        // ends updateData. Any step added after the mechanic block would be skipped in that case.
        if (TextUtils.isEmpty(this.inspectionReport.getMechanicSignedAt()) || this.inspectionReport.getMechanicSignatureUrl()==null) {
            this.mechanicSignLabel.setVisibility(View.GONE);
            this.mechanicSignatureView.setVisibility(View.GONE);
            return;
        }
        try {
            this.mechanicSignLabel.setVisibility(View.VISIBLE);
            this.mechanicSignatureView.setVisibility(View.VISIBLE);
            this.mechanicSignLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle, 0, 0, 0);
            String imagePath = new File(this.inspectionReport.getMechanicSignatureUrl()).getPath();
            this.mechanicSignatureView.mBitmap = BitmapFactory.decodeFile(imagePath);
            this.mechanicSignatureView.allowDraw = false;
        } catch (Exception e2) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String json = Utilities.getInstance().getGson().toJson(new LogData("LogViewDVIR  exception " + e2.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody errorLogBody = RequestBody.create(MediaType.parse("text/plain"), json);
                    LogsDataHandler.getInstance().postLogs(json);
                }
            });
            e2.printStackTrace();
        }
    }

    /**
     * Adds one row per defect category to root, each with its own list of defects. A null or empty
     * list adds a single no-defects row instead.
     */
    private void generateDefectsTable(LinearLayout root, String type, String number, List<Defect> defectList) {
        if (defectList == null || defectList.size() == 0) {
            root.addView(this.localInflater.inflate(R.layout.dvir_defects_section_no_defects, (ViewGroup) root, false));
            return;
        }
        for (Defect category : defectList) {
            // Major defects are copied into a new list, so adding the minor ones does not change
            // the category's own list. Two major and one minor defect give a row with three items,
            // major first.
            List<String> defectsList = new ArrayList<>(category.getMajor());
            defectsList.addAll(category.getMinor());
            View categoryView = this.localInflater.inflate(R.layout.dvir_defects_section_row, (ViewGroup) root, false);
            ((TextView) categoryView.findViewById(R.id.text)).setText(category.getCategory());
            setAdapter(defectsList, (RecyclerView) categoryView.findViewById(R.id.defects_list));
            root.addView(categoryView);
        }
    }

    /**
     * Each category row gets its own RecyclerView, with a fresh layout manager and adapter. This
     * fragment is passed to the adapter as its callback.
     */
    private void setAdapter(List<String> defectList, RecyclerView defectsListView) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        defectsListView.setLayoutManager(mLayoutManager);
        defectsListView.setItemAnimator(new DefaultItemAnimator());
        LogViewDVIRAdapter mAdapter = new LogViewDVIRAdapter(defectList, getActivity(), false, this);
        defectsListView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return on request 2004 that carries an Intent triggers
        // the reload.
        if (requestCode == 2004 && data != null) {
            String data2 = data.getStringExtra("extra_inspection_report_id");
            // Reloads by the current report's own id, not by the returned extra, and then redraws
            // everything.
            this.inspectionReport = SqliteController.getInstance().getInspectionReportsWithId(String.valueOf(this.inspectionReport.getId()));
            updateData();
        }
    }
}
