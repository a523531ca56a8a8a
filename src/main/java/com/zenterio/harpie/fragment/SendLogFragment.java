/*
 * Lets a driver send their logs. The screen shows either a Canadian email form or a US choice
 * between web service and email, depending on a reverse-geocoded location. Pressing send checks
 * the input and saves the method, note and address in fields. It then asks ELDController to push
 * all pending events, with this fragment as the callback, and closes the screen. Whichever dump
 * callback fires builds one DutyStatusEvent from those fields, and DataSender stores it in SQLite
 * and starts TCPBackgroundService.
 */
package com.zenterio.harpie.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.interfaces.DumpDutyStatusEventCallback;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.DutyStatusEvent;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.StreetAddress;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.services.TCPBackgroundService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.ArrayList;
import java.util.List;

public class SendLogFragment extends Fragment implements DumpDutyStatusEventCallback, View.OnClickListener {

    /**
     * Bound fields are package-visible so SendLogFragment_ViewBinding can assign them; topTextView
     * has no binding and is set only by findViewById in initializeViews.
     */
    @BindView(R.id.headingLabel)
    TextView headingLabel;
    @BindView(R.id.email)
    EditText emailView;
    @BindView(R.id.webServiceButton)
    RadioButton webServiceButton;
    @BindView(R.id.emailButton)
    RadioButton emailButton;
    @BindView(R.id.notes)
    EditText notes;
    @BindView(R.id.radioChoiceLabel)
    RadioGroup radioChoiceLabel;
    @BindView(R.id.main_layout)
    ConstraintLayout mainLayout;
    @BindView(R.id.notesLabel)
    TextView notesLabel;
    @BindView(R.id.sendLogButton)
    Button sendLogButton;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    private Unbinder unbinder;
    private HOSMain parentActivity;
    /**
     * A one-element array so the anonymous check listener in onViewClicked can write the chosen
     * method from inside its body; it holds canadaEmail, usaWebservice or usaEmail.
     */
    final String[] method = new String[1];
    /**
     * Main driver, read once when the view is created; when null, carrier and person are left null
     * in the sent event.
     */
    private Assest asset;
    private NetworkCall networkCall;
    /**
     * Set to Canada or USA by the geocode callback; it stays null if locationService is null or
     * the callback has not yet run, and null takes the USA path on click because
     * TextUtils.equals(null, "Canada") is false.
     */
    private String country;
    /**
     * Send request captured on click and consumed by whichever dump callback fires; shouldSendLog
     * is reset there so one click yields at most one event.
     */
    private String selectedMethod;
    private String emailAddress;
    private String comment;
    private boolean shouldSendLog = false;
    private TextView topTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.fragment_send_log, container, false);
        // initializeViews runs before ButterKnife.bind, which then assigns the bound fields again
        // from the same view tree.
        initializeViews(view);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }


    private void initializeViews(View v) {
        // The host is cast to HOSMain here and to BaseActivity below, so any other host throws
        // ClassCastException; the shared toolbar's back control is routed to onClick in this
        // fragment.
        parentActivity = (HOSMain) getActivity();
        ((BaseActivity) getActivity()).hideBottomBar();
        ((BaseActivity) getActivity()).setToolbar(getResources().getString(R.string.send_logs), true);
        ((BaseActivity) getActivity()).navigationBack.setText("");
        ((BaseActivity) getActivity()).navigationBack.setOnClickListener(this);

        asset = AssestUtils.getInstance().getMainDriver();


        headingLabel = v.findViewById(R.id.headingLabel);
        topTextView=v.findViewById(R.id.top_text);
        emailView = v.findViewById(R.id.email);
        webServiceButton = v.findViewById(R.id.webServiceButton);
        emailButton = v.findViewById(R.id.emailButton);
        notes = v.findViewById(R.id.notes);
        radioChoiceLabel = v.findViewById(R.id.radioChoiceLabel);


        // Progress is hidden from the geocode callback below, or at once when locationService is
        // null.
        parentActivity.showProgress("Loading");
        // Reverse geocoding starts from a worker thread, and the callback switches to the UI
        // thread before it touches any view.
        if (parentActivity.locationService != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    parentActivity.locationService.reverseGeocodeDriverLocation(new LocationService.LocationReverseGeocodeCallback() {
                        @Override
                        public void locationUpdated(final DriverLocation driverLocation, final StreetAddress streetAddress) {



                            parentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (driverLocation != null) {
                                        // Canada shows the email entry and top text and hides the
                                        // method radio group; any other country uses the FMCSA
                                        // heading with the radio group visible.
                                        if (TextUtils.equals(driverLocation.country, "Canada")) {

                                            country = "Canada";
                                            headingLabel.setVisibility(View.VISIBLE);
                                            headingLabel.setText(R.string.email);
                                            emailView.setVisibility(View.VISIBLE);
                                            radioChoiceLabel.setVisibility(View.GONE);
                                            topTextView.setVisibility(View.VISIBLE);
                                        } else {
                                            country = "USA";
                                            headingLabel.setText(R.string.data_transfer_to_fmcsa_via);
                                            emailView.setVisibility(View.GONE);
                                            radioChoiceLabel.setVisibility(View.VISIBLE);
                                            topTextView.setVisibility(View.GONE);
                                        }
                                    } else {

                                        // With no location the screen falls back to the US layout.
                                        country = "USA";
                                        headingLabel.setText(R.string.data_transfer_to_fmcsa_via);
                                        emailView.setVisibility(View.GONE);
                                        topTextView.setVisibility(View.GONE);
                                        radioChoiceLabel.setVisibility(View.VISIBLE);
                                    }

                                    // Progress is hidden even when the fragment is being removed.
                                    if (parentActivity != null)
                                        parentActivity.hideProgress();
                                }
                            });
                        }
                    });
                }
            });
        } else {
            parentActivity.hideProgress();
        }
        if (parentActivity != null)
            parentActivity.handleBackPress(v, getActivity());

    }

    @OnClick(R.id.sendLogButton)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.sendLogButton:


                Utilities.hideKeyboard(getActivity());

                // Local that shadows the field; it stays null on the US path and is copied to the
                // field only after validation passes.
                String emailAddress = null;

                if (TextUtils.equals(country, "Canada")) {
                    method[0] = "canadaEmail";
                    emailAddress = emailView.getText().toString();
                    // An empty Canada email stops here with an error on the field, before any push
                    // starts or the screen closes.
                    if (emailAddress.isEmpty()) {
                        emailView.setError(getString(R.string.enter_email));
                        return;
                    }
                } else {
                    // USA default; the listener below then maps the checked radio button to its
                    // method.
                    method[0] = "usaWebservice";

                    // Tags let the listener map a button to a method: 1 for email, 0 for web
                    // service.
                    emailButton.setTag(1);
                    webServiceButton.setTag(0);

                    final List<RadioButton> buttons = new ArrayList<>();
                    buttons.add(emailButton);
                    buttons.add(webServiceButton);
                    // Marks the matching button checked and sets method[0] from its tag, with any
                    // tag other than 0 or 1 giving usaWebservice. For example, with emailButton
                    // checked the call below passes emailButton and tag 1 gives usaEmail; with
                    // neither checked it passes webServiceButton and tag 0 gives usaWebservice.
                    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                for (RadioButton button : buttons) {
                                    if (button.equals(buttonView)) {
                                        button.setChecked(true);
                                        int tag = (int) button.getTag();
                                        switch (tag) {
                                            case 0:
                                                method[0] = "usaWebservice";
                                                break;
                                            case 1:
                                                method[0] = "usaEmail";
                                                break;
                                            default:
                                                method[0] = "usaWebservice";
                                                break;
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    };
                    emailButton.setOnCheckedChangeListener(checkListener);
                    webServiceButton.setOnCheckedChangeListener(checkListener);
                    // The choice was made before this click, so it is read from the buttons now.
                    checkListener.onCheckedChanged(emailButton.isChecked() ? emailButton : webServiceButton, true);
                }


                String notes = this.notes.getText().toString();

                // This fragment is the DumpDutyStatusEventCallback for the push, so its result
                // arrives in OnPostDumpEventsSuccess or OnPostDumpEventsFailure.
                networkCall = new NetworkCall(SendLogFragment.this);
                ELDController.getInstance().sendAllEventsToServer(networkCall);


                // Saved for the callbacks, which send the log request only while shouldSendLog is
                // true.
                selectedMethod = method[0];
                this.comment = notes;
                this.emailAddress = emailAddress;
                shouldSendLog = true;

                // Closes the screen at once; the log request itself is sent from the dump
                // callback.
                getActivity().getSupportFragmentManager().popBackStack();


                break;

            default:
                break;
        }
    }

    @Override
    public void OnPostDumpEventsSuccess(String response) {

        // An empty response counts as a completed push and is recorded under dutyEventsToServer.
        if (TextUtils.isEmpty(response)) {
            SharedPref.getInstance().saveValueToSharedPreference("dutyEventsToServer", true);
        }
        // The send is gated on the click flag, and the flag is then cleared so a repeated callback
        // sends nothing.
        if (shouldSendLog)
            sendDataToServer(selectedMethod, comment, emailAddress);
        shouldSendLog = false;
    }

    @Override
    public void OnPostDumpEventsFailure(final int code, final String response) {

        // A failed push is reported to the log service on a worker thread, and the log request is
        // still queued below.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                LogData logData = new LogData("dump event failure " + code + " " + response, LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
                String data = Utilities.getInstance().getGson().toJson(logData);
                LogsDataHandler.getInstance().postLogs(data);
            }
        });

        if (shouldSendLog)
            sendDataToServer(selectedMethod, comment, emailAddress);
        shouldSendLog = false;

    }


    private void sendDataToServer(String method, String comments, String emailAddress) {
        DutyStatusEvent dutyStatusEvent = new DutyStatusEvent();
        try {
            // Integer.parseInt throws on a non-numeric company; the catch then skips every later
            // setter, so the event is queued with only the fields set before the failure.
            dutyStatusEvent.setCompany(Integer.parseInt(SharedPref.getCompany()));
            dutyStatusEvent.setCarrier(asset != null ? asset.getCarrier() : null);
            dutyStatusEvent.setPerson(asset != null ? asset.getId() : null);
            // The current vehicle is attached only when a QVS vehicle ID is selected.
            dutyStatusEvent.setVehicle(VehicleUtils.getInstance().getQvsSelectedVehicleID() != null ? VehicleUtils.getInstance().getCurrentVehicle() : null);
            dutyStatusEvent.setMethod(method);
            // A null method with an email present is treated as a Canada email send.
            if (method == null && emailAddress != null) {
                dutyStatusEvent.setMethod("canadaEmail");
            }
            dutyStatusEvent.setComments(comments);
            dutyStatusEvent.setEmail(emailAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event is handed on even if the try block failed; DataSender does the database write
        // and service start off the UI thread.
        DataSender dataSender = new DataSender(dutyStatusEvent);
        dataSender.execute();
    }

    /**
     * Background task that stores one DutyStatusEvent and starts TCPBackgroundService; it has no
     * onPostExecute, so its true result is not used.
     */
    class DataSender extends AsyncTask<Void, Void, Boolean> {

        private DutyStatusEvent event;

        DataSender(DutyStatusEvent event) {
            this.event = event;
        }

        @Override
        protected Boolean doInBackground(Void... aVoid) {
            SqliteController.getInstance().upsertTCPEvent(event, 0, 8);
            // From API 26 a service started while the app may be in the background must go through
            // startForegroundService; older releases use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Utilities.getContext().startForegroundService(new Intent(Utilities.getContext(), TCPBackgroundService.class));
            } else {
                Utilities.getContext().startService(new Intent(Utilities.getContext(), TCPBackgroundService.class));
            }
            return true;
        }
    }



    /**
     * Handler for the toolbar back control set in initializeViews: it hides the keyboard and
     * leaves without sending anything.
     */
    @Override
    public void onClick(View view) {
        Utilities.hideKeyboard(getActivity());
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
