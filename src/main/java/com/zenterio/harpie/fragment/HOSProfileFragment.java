/*
 * Shows the main driver's profile and one card per co-driver, from which each co-driver can change
 * duty status or sign out. The host activity must be HOSMain: the fragment casts to it and keeps
 * the shared co-driver count and selected status index there. onCreateView binds the views and
 * fills the main driver fields, and each onResume rebuilds the co-driver cards from SQLite,
 * removing a trailing "_p" from cycles once no co-drivers remain. Co-driver sign-out stores an
 * off-duty event, reports it to the server and refreshes the page. After a co-driver logs in,
 * NetworkCall fetches their DVIR reports and events, which come back through the DVIRView and
 * EventsView callbacks and are written to SQLite.
 */
package com.zenterio.harpie.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.interfaces.DVIRView;
import com.zenterio.harpie.interfaces.EventsView;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Cycle;
import com.zenterio.harpie.newModel.Defect;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.oldModel.ELDEvent;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.ArrayList;
import java.util.List;

public class HOSProfileFragment extends BaseFragment implements EventsView,DVIRView,View.OnClickListener {


    /**
     * Static, so it is shared by all instances and holds the arguments of whichever instance
     * newInstance created last.
     */
    private static Bundle bundle;
    private Context context;

    private HOSMain parentActivity;
    private NetworkCall networkCall;

    @BindView(R.id.driverName)
    TextView driverName;
    @BindView(R.id.driverLiecence)
    TextView driverLiscence;
    @BindView(R.id.address)
    TextView streetLabel;
    @BindView(R.id.issuedIn)
    TextView driverState;
    @BindView(R.id.addDriverButton)
    Button addDriverButton;
    @BindView(R.id.sign_out_all_button)
    Button signOutAllButton;
    @BindView(R.id.coDriverCount)
    TextView coDriverNumber;

    /**
     * Last accurate location taken when a co-driver signs out; only its city and state are sent to
     * the server.
     */
    DriverLocation cacheLocation;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    View view;

    private LayoutInflater inflater;

    /**
     * Tag of the last status button tapped on any co-driver card; the same value is also written
     * to HOSMain.
     */
    private int coStatusIndex = 0;

    /**
     * Main driver shown in the upper fields. onCreateView loads it from getMainDriver, while
     * initProfileUI and updateMainDriverDetails reload it from getCurrentMainDriver.
     */
    Assest asset;

    /**
     * Co-driver whose DVIR data was last requested; reports from the response are stored under it.
     */
    private Assest dvirAsset;

    private ProgressDialog loading;

    public static HOSProfileFragment newInstance() {
        HOSProfileFragment hosFragment = new HOSProfileFragment();
        Bundle args = new Bundle();
        hosFragment.setArguments(args);
        bundle = args;
        return hosFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        initProfileUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind fills the @BindView fields through HOSProfileFragment_ViewBinding, so
        // those fields may be used only after this call and before onDestroyView.
        View root = inflater.inflate(R.layout.profile_layout, container, false);
        unbinder = ButterKnife.bind(this, root);
        this.view = root;

        this.inflater = inflater;

        asset = AssestUtils.getInstance().getMainDriver();

        parentActivity = ((HOSMain) getActivity());

        ((BaseActivity) getActivity()).showBottomBar();
        ((BaseActivity) getActivity()).setToolbar(getResources().getString(R.string.profile), true);
        ((BaseActivity) getActivity()).navigationBack.setText(getResources().getString(R.string.dashboard));
        ((BaseActivity) getActivity()).navigationBack.setOnClickListener(this);

        // Only the upper profile fields are filled here; the co-driver cards are built in onResume
        // through initProfileUI.
        refreshProfilePage();

        // The fragment is passed in both roles, as the events callback and as the DVIR callback,
        // so responses return to the methods below.
        networkCall = new NetworkCall(this, this);

        signOutAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.signOutAllDriver();
            }
        });

        addDriverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.addNewDriver();
            }
        });

        parentActivity.handleBackPress(view,getActivity());

        return root;
    }

    /**
     * Skips silently when no main driver is found, leaving the layout's default texts in place.
     */
    private void refreshProfilePage() {
        if(asset != null){
            driverName.setText(asset.getName());
            driverLiscence.setText(asset.getDrivers_license_number());
            driverState.setText(asset.getDrivers_license_state());
            streetLabel.setText(asset.getTerminal_address());
        }
    }

    /**
     * Rebuilds the co-driver section and repairs cycles. The work is posted to the activity's UI
     * thread so callers off that thread can still touch views.
     */
    public void initProfileUI() {

        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                asset = AssestUtils.getInstance().getCurrentMainDriver();


                final LinearLayout coDriverContainer = (LinearLayout) view.findViewById(R.id.co_driver_container);
                // Removes the old cards first; otherwise every resume or refresh would append a
                // duplicate set.
                if (coDriverContainer != null && coDriverContainer.getChildCount() > 0)
                    coDriverContainer.removeAllViews();

                // The count is kept on HOSMain so the sign-out handler below and the activity
                // share one value.
                List<Assest> coDrivers = SqliteController.getInstance().getCoDrivers();
                ((HOSMain)getActivity()).coDriverCount = coDrivers.size();

                // without co-drivers, strip the "_p" suffix from the main driver's cycle
                if(asset != null && ((HOSMain)getActivity()).coDriverCount == 0) {
                    if (asset.getCycle() != null && asset.getCycle().endsWith("_p")) {
                        // Removes the last two characters, so a cycle "abc_p" becomes "abc", and
                        // the change is saved to SQLite.
                        String cycle = asset.getCycle().substring(0,asset.getCycle().length()-2);
                        asset.setCycle(cycle);
                        SqliteController.getInstance().updateAsset(asset);
                    }
                }

                Log currentLog = LogsController.getInstance().getLogForToday();
                // Fix the log cycle
                if (currentLog != null && currentLog.getCycle() != null && currentLog.getCycle().endsWith("_p")
                        && Cycle.is_canada_cycle(currentLog.getCycle())) {
                    // Today's log takes the main driver's cycle, which the step above may just
                    // have stripped. This step runs only for cycles that Cycle.is_canada_cycle
                    // accepts, and it does not check the co-driver count.
                    currentLog.setCycle(asset.getCycle());
                    SqliteController.getInstance().upsertLog(currentLog, asset);
                }


                coDriverNumber.setText(String.valueOf(((HOSMain)getActivity()).coDriverCount));

                if (((HOSMain)getActivity()).coDriverCount > 0) {
                    // One card is added per co-driver returned by SQLite, in the order returned.
                    for (Assest a : coDrivers)
                        addCoDriverCard(a);
                }
            }
        });
    }


    /**
     * Inflates one co-driver card with status buttons and a sign-out dialog and appends it to the
     * container. The parameter shadows the asset field, so every listener inside acts on this
     * co-driver.
     */
    private void addCoDriverCard(final Assest asset) {
        LinearLayout coDriverContainer = (LinearLayout) view.findViewById(R.id.co_driver_container);
        View coDriverView = inflater.inflate(R.layout.profile_co_driver, null);
        TextView coDriverName = coDriverView.findViewById(R.id.co_driver_name);
        // A null last name becomes an empty string, so only the first name and a trailing space
        // are shown.
        coDriverName.setText(asset.getFirstName() + " " + (asset.getLast_name() == null ? "" : asset.getLast_name()));

        RadioButton offButton = (RadioButton) coDriverView.findViewById(R.id.off_button_co);
        RadioButton sbButton = (RadioButton) coDriverView.findViewById(R.id.sb_button);
        RadioButton onButton = (RadioButton) coDriverView.findViewById(R.id.on_button);

        // Each button's tag holds its status index, used to preselect the button and to pass the
        // chosen status on.
        offButton.setTag(Event.get_status_index("off_duty"));
        sbButton.setTag(Event.get_status_index("sleeper"));
        onButton.setTag(Event.get_status_index("on_duty"));

        List<RadioButton> buttonList = new ArrayList<>();
        buttonList.add(offButton);
        buttonList.add(sbButton);
        buttonList.add(onButton);

        Event lastEvent = SqliteController.getInstance().getLastEvent(asset);

        // Preselects the button whose index matches the co-driver's last stored event. With no
        // event, no type parameter or no match, none is checked.
        if(lastEvent != null && lastEvent.getType_parameter()!=null) {
            for (RadioButton button : buttonList) {
                if ((Integer) button.getTag() == Event.get_status_index(lastEvent.getType_parameter())) {
                    button.setChecked(true);
                    break;
                }
            }
        }

        final View.OnClickListener statusOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored on HOSMain too, so code outside this fragment can read which status was
                // chosen.
                coStatusIndex = (Integer) v.getTag();
                ((HOSMain)getActivity()).coStatusIndex = (Integer) v.getTag();
                createDutyChangeDialog(asset);
            }
        };

        offButton.setOnClickListener(statusOnClickListener);
        sbButton.setOnClickListener(statusOnClickListener);
        onButton.setOnClickListener(statusOnClickListener);

        Button signOutButton = (Button) coDriverView.findViewById(R.id.sign_out_button);
        // One dialog per card is created in advance and reused. Each sign-out click inflates a new
        // content view and sets it on this dialog.
        final AlertDialog dutyAlertDialogs = new AlertDialog.Builder(context, R.style.AlertDialogTheme).create();
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View signOutDialogView = getActivity().getLayoutInflater().inflate(R.layout.profile_signout_dialog, null);

                Button dutyCancelButton = (Button) signOutDialogView.findViewById(R.id.cancel_button);

                // The warning text is hidden once this co-driver's log is certified.
                if(SharedPref.getInstance().isLogCertified(asset)){
                    TextView logRequired = (TextView)signOutDialogView.findViewById(R.id.sign_log_warning);
                    logRequired.setVisibility(View.GONE);
                }
                dutyCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses only while the fragment is attached and visible.
                        if (!HOSProfileFragment.this.isDetached() && !HOSProfileFragment.this.isHidden())
                            dutyAlertDialogs.dismiss();
                    }
                });

                Button confirmButton = (Button) signOutDialogView.findViewById(R.id.confirm_button);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Marks the co-driver as off and saves this before the event is built.
                        asset.setUser_Status("off");
                        SqliteController.getInstance().updateAsset(asset);

                        long time = System.currentTimeMillis();
                        // The ELD controller builds the sign-out event for this time. Its fields
                        // are then copied into an Event so it can be stored through upsertEvent.
                        ELDEvent eldEvent = ELDController.getInstance().createELDEvent(time, 52, asset);

                        Event event = new Event();
                        event.setStart_time(eldEvent.time);

                        // The type parameter depends on the event type: 1 maps the code through
                        // get_type, 3 through get_special_type, 2 is "driving", and any other type
                        // leaves it unset.
                        if (eldEvent.type == 1)
                            event.setType_parameter(Utilities.get_type(eldEvent.code));
                        else if (eldEvent.type == 3)
                            event.setType_parameter(Utilities.get_special_type(eldEvent.code));
                        else if (eldEvent.type == 2)
                            event.setType_parameter("driving");
                        event.setType(eldEvent.type);
                        event.setCode(eldEvent.code);
                        event.setStatus(eldEvent.status);
                        event.setOrigin(eldEvent.origin);
                        event.setOdometer(eldEvent.total_kilometers);
                        event.setEngineHours(eldEvent.total_engine_hours);
                        event.setDiagnosticCode(eldEvent.diagnostic_code);
                        event.setDiagnosticStatus(eldEvent.data_diagnostic_status);
                        event.setMalfunctionCode(eldEvent.malfunction_code);
                        event.setMalfunctionStatus(eldEvent.malfunction_status);
                        event.setCoDriver(eldEvent.isCoDriver);
                        event.setLatitude(eldEvent.latitude);
                        event.setLongitude(eldEvent.longitude);
                        event.setShiftCycle(eldEvent.cycle);
                        event.setLocation(eldEvent.event_location(asset.isMetric_units()));
                        // The sequence number comes from SharedPref and is passed to
                        // sendDataToServer below with the start time.
                        event.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());

                        VehicleUtils vinUtils = VehicleUtils.getInstance();
                        event.setVehicle(vinUtils.getCurrentVehicle());

                        SqliteController.getInstance().upsertEvent(event, asset);

                        // update the co-driver count in trip
                        ((HOSMain) getActivity()).coDriverCount--;

                        LocationUtils.getInstance();
                        String[] latlng = LocationUtils.getCurrentLatLng();
                        String lati = latlng[0];
                        String longi = latlng[1];
                        List<Double> list = VehicleUtils.getInstance().getSavedVehicleData();
                        // A null odometer reading becomes 0, while a null engine-hours reading
                        // stays null.
                        double odometer = list.get(0) != null ? list.get(0) : 0;
                        Double enginehours = list.get(1) != null ? list.get(1) : null;

                        cacheLocation = LocationUtils.getInstance().getLastAccurateLocation();

                        String mappedStreet = null;
                        String mappedState = null;

                        if (cacheLocation != null) {
                            mappedStreet = cacheLocation.getCity();
                            mappedState = cacheLocation.getState();
                        }

                        // Reports the sign-out with the city and state of the last accurate
                        // location (both null if there is none), the current coordinates and the
                        // saved vehicle readings.
                        ELDController.getInstance().sendDataToServer(asset, mappedStreet, mappedState, lati, longi, enginehours, odometer, 5, 2, 2, 1, null, null, null, null, null, true, null, false, null, event.getStart_time(), event.getSeqNo(), null, null);

                        // with no co-drivers left, strip the "_p" suffix from the cycle
                        if( ((HOSMain) getActivity()).coDriverCount == 0) {
                            // As in initProfileUI, a cycle "abc_p" becomes "abc". Here today's log
                            // is also updated to match, with no Canada-cycle check.
                            if(asset.getCycle() != null && asset.getCycle().endsWith("_p")) {
                                String cycle = asset.getCycle().substring(0, asset.getCycle().length() - 2);
                                asset.setCycle(cycle);
                                SqliteController.getInstance().updateAsset(asset);

                               Log currentLog = LogsController.getInstance().getLogForToday();
                                if(currentLog != null && currentLog.getCycle().endsWith("_p")){
                                    currentLog.setCycle(asset.getCycle());
                                    SqliteController.getInstance().upsertLog(currentLog, asset);
                                }
                            }
                        }

                        ((HOSMain) getActivity()).updateDriverList();
                        // Rebuilds the cards from SQLite, so the card of the co-driver who signed
                        // out is dropped if getCoDrivers no longer returns them.
                        initProfileUI();

                        if (!HOSProfileFragment.this.isDetached() && !HOSProfileFragment.this.isHidden())
                            dutyAlertDialogs.dismiss();
                    }
                });

                dutyAlertDialogs.setView(signOutDialogView);

                // The show call is guarded so a second click on an open dialog only swaps its
                // content.
                if (!dutyAlertDialogs.isShowing())
                    dutyAlertDialogs.show();
            }
        });
        // The card is appended after its listeners are set, so every card is interactive as soon
        // as it appears.
        coDriverContainer.addView(coDriverView);
    }

    private void showProgress(String message) {
        parentActivity.showProgress(message);
    }

    private void hideProgress() {
        parentActivity.hideProgress();
    }


    /**
     * Opens DutyStatusChangeFragment in nav_container with the co-driver under the key "asset". It
     * is added to the back stack, so back returns here and onResume rebuilds the cards.
     */
    private void createDutyChangeDialog(Assest asset) {
        DutyStatusChangeFragment addCoFragment = new DutyStatusChangeFragment();
        Bundle bundleCo = new Bundle();
        bundleCo.putSerializable("asset", asset);
        addCoFragment.setArguments(bundleCo);

        FragmentManager fragmentHosFragment = getActivity().getSupportFragmentManager();

        FragmentTransaction fragmentTransactions = fragmentHosFragment.beginTransaction();
        fragmentTransactions.replace(R.id.nav_container, addCoFragment);
        fragmentTransactions.addToBackStack(null);
        fragmentTransactions.commit();
    }

    @Override
    public void showDVIRErrorResponse(int responseCode, String responseMessage) {
        // Each error and success callback closes the shared progress dialog, whichever request it
        // answers.
        hideProgress();
        Toast.makeText(parentActivity, responseCode + " " + responseMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDVIRServerError(Throwable error) {
        hideProgress();
        Toast.makeText(parentActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports are stored under the co-driver whose DVIR data was requested. Each defect is tagged with its report id
     * before storing so it links to that report.
     */
    @Override
    public void saveInspectionReportsFromResponse(List<InspectionReport> listInspectionReports) {
        // Reports are stored under dvirAsset, which must be set before the request;
        // onSuccessCoDriverLogin does this.
        hideProgress();

        for (InspectionReport inspectionReport : listInspectionReports) {
            SqliteController.getInstance().upsertInspectionReports(inspectionReport, dvirAsset, inspectionReport.getId(), true);
            // Reports with an empty defect list store only the report itself.
            if (inspectionReport.getDefects().size() > 0) {
                for (Defect defect : inspectionReport.getDefects()) {
                    defect.setInspection_id(inspectionReport.getId());
                    SqliteController.getInstance().upsertDefects(defect, dvirAsset);
                }
            }
        }

    }

    @Override
    public void showEventsErrorResponse(int responseCode, String responseMessage) {
        hideProgress();
        Toast.makeText(parentActivity, responseCode + " " + responseMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showResponseServerError(Throwable error) {
        hideProgress();

        // Without a connection, a centered long toast names the missing connection; otherwise a
        // short toast shows the error's hash code and message.
        if (!Utilities.getInstance().isNetworkConnected()) {
            Toast toastMessage = Toast.makeText(getActivity(), getString(R.string.error_creating_task) + " Because No Internet Connection", Toast.LENGTH_LONG);
            toastMessage.setGravity(Gravity.CENTER, 0, 0);
            toastMessage.show();
        } else {
            Toast.makeText(parentActivity, error.hashCode() + " " + error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void saveEventsFromResponse(List<Event> listEvents, Assest asset) {
        // Events are stored before the UI is refreshed, so the rebuilt cards can preselect the
        // status from the newest event.
        SqliteController.getInstance().upsertEvents(listEvents, asset);
        hideProgress();
        // After onDestroyView the view is gone, so the refresh is skipped and only the data is
        // saved.
        if (getView() != null)
            initProfileUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields. A second call would throw, because the binding refuses to clear
        // twice.
        unbinder.unbind();
    }

    // upon successful co-driver login, pull in the co-driver's DVIR records and events
    public void onSuccessCoDriverLogin(Assest coDriver){
        showProgress(("Updating Logs.."));
        // Set before both requests so the DVIR callback stores reports under this co-driver. Each
        // request's callback hides the progress dialog.
        dvirAsset = coDriver;
        networkCall.getDVIRData(coDriver);
        networkCall.getEventsData(coDriver);
    }

    @Override
    public void onClick(View v) {
        // Registered on the toolbar's back control: it pops the back stack and selects bottom-bar
        // tab 0.
        getActivity().getSupportFragmentManager().popBackStack();
        parentActivity.bottomBar.setDefaultTabPosition(0);
    }


    /**
     * Reloads the main driver and refreshes only the upper fields; co-driver cards are untouched.
     */
    public void updateMainDriverDetails(){
        asset = AssestUtils.getInstance().getCurrentMainDriver();
        refreshProfilePage();
    }
}
