/*
 * Shows and edits the settings screen: preference, language, distance and speed units, the task
 * list filters and, when the HOS configuration flag is non-zero, the driver's hours-of-service
 * cycle. The values live in a SettingsViewData object. setData loads it as JSON from the
 * "settingsData" shared preference, and SetData writes it back after each change. Clicking a row
 * records that row in tempText and opens a list dialog. The chosen row comes back through the
 * DialogDismissInterface method SetData, which switches on tempText to apply it. Cycle changes go
 * through confirmation and off-duty checks before saveCycleType updates the main driver asset,
 * today's log, the stored position and the host's cycle label, and they may also emit ELD events
 * or record a violation.
 */
package com.zenterio.harpie.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.CustomDialogAdapter;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.classes.others.FleetMainApplication;
import com.zenterio.harpie.classes.others.NavigationHomeActivity;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.interfaces.DialogDismissInterface;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Cycle;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.SettingsViewData;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements DialogDismissInterface so the list dialog's adapter, which receives this fragment,
 * can report a choice through SetData and close the dialog through dismissAlertDialog.
 */
public class SettingsFragment extends BaseFragment implements DialogDismissInterface {
    @BindView(R.id.preferences)
    TextView preferences;
    @BindView(R.id.language)
    TextView languageView;
    @BindView(R.id.distance)
    TextView distanceView;
    @BindView(R.id.speed)
    TextView speedView;
    @BindView(R.id.cycleType)
    TextView cycleType;
    @BindView(R.id.cancelledTasks)
    TextView cancelledTasks;
    @BindView(R.id.completedTasks)
    TextView completedTasks;
    @BindView(R.id.text_metrics)
    TextView metrics;
    @BindView(R.id.text_preferences)
    TextView txtPreferences;
    @BindView(R.id.text_language)
    TextView txtLanguage;
    @BindView(R.id.text_distance)
    TextView distance;
    @BindView(R.id.text_speed)
    TextView speed;
    @BindView(R.id.hos)
    TextView hoursOfService;
    @BindView(R.id.text_cycle_type)
    TextView cycleTypeText;
    @BindView(R.id.tasks)
    TextView tasks;
    @BindView(R.id.text_completed_tasks)
    TextView completedTasksText;
    @BindView(R.id.text_cancelled_tasks)
    TextView cancelledTasksText;
    /**
     * Display names of the cycle types, loaded only when the HOS flag is non-zero. SetData and
     * saveCycleType index it with the position chosen in the cycle dialog, so its order must match
     * the list that dialog shows.
     */
    String [] cycleNamesList;
    boolean setCycle = false;
    /**
     * Most recent dialog built by showSelectionDialog; dismissAlertDialog closes only this one, so
     * a single selection dialog is expected to be open at a time.
     */
    private AlertDialog alertDialog;
    /**
     * Row whose dialog is open; SetData switches on its id to decide which setting the chosen
     * value updates, so it must be set before showSelectionDialog is called.
     */
    private TextView tempText;
    private View root;
    private ConstraintLayout hosSettingsLayout;
    /**
     * In-memory settings, round-tripped as JSON under the "settingsData" preference key.
     */
    SettingsViewData settingsViewData;
    Unbinder unbinder;
    String title;
    /**
     * Main driver asset captured in setData; saveCycleType changes and stores this object, and
     * createViolation passes it when fetching existing violations.
     */
    private Assest asset;
    /**
     * Collects violations in memory; createViolation appends to it on each call and never clears
     * it.
     */
    private List<Violation> violationlist = new ArrayList<>();
    /**
     * Main driver's cycle before a change, captured before any "_p" mark is added so later
     * comparisons see the old value.
     */
    private String currentCycle;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Inflated without attaching; the framework adds the returned view to the container
        // itself.
        root = inflater.inflate(R.layout.fragment_settings, container, false);
        // Host chrome is only adjusted while attached, and the casts assume the host is a
        // BaseActivity.
        if (getActivity() != null) {
            Utilities.selectedView = Utilities.NavigationMenu.menu_settings;
            ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_settings.getDescription());
            ((BaseActivity) getActivity()).bottomBar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).navigationBack.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).navigationBack.setText(getResources().getString(R.string.menu_home));
            ((BaseActivity) getActivity()).secondaryToolbar.setVisibility(View.VISIBLE);
            ((BaseActivity) getActivity()).toolbar.setText(getResources().getString(R.string.action_settings));
        }
        // Views are looked up by hand and filled first. ButterKnife.bind then rebinds the same
        // fields and wires the @OnClick handler, and the Unbinder it returns is released in
        // onDestroyView.
        initializeViews();
        setData();
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    /**
     * Looks up every view explicitly and shows the HOS section only when the configuration's HOS
     * flag is non-zero, loading the cycle names only in that case.
     */
    private void initializeViews() {
        preferences = root.findViewById(R.id.preferences);
        languageView = root.findViewById(R.id.language);
        distanceView = root.findViewById(R.id.distance);
        speedView = root.findViewById(R.id.speed);
        cycleType = root.findViewById(R.id.cycleType);
        cancelledTasks = root.findViewById(R.id.cancelledTasks);
        completedTasks = root.findViewById(R.id.completedTasks);
        metrics = root.findViewById(R.id.text_metrics);
        txtPreferences = root.findViewById(R.id.text_preferences);
        txtLanguage = root.findViewById(R.id.text_language);
        distance = root.findViewById(R.id.text_distance);
        speed = root.findViewById(R.id.text_speed);
        hoursOfService = root.findViewById(R.id.hos);
        cycleTypeText = root.findViewById(R.id.text_cycle_type);
        tasks = root.findViewById(R.id.tasks);
        completedTasksText = root.findViewById(R.id.text_completed_tasks);
        cancelledTasksText = root.findViewById(R.id.text_cancelled_tasks);
        hosSettingsLayout = root.findViewById(R.id.hos_layout);
        if(SharedPref.getInstance().getConfigurationSettings().getFlag().getHos()==0){
            hosSettingsLayout.setVisibility(View.GONE);
        }else{
            hosSettingsLayout.setVisibility(View.VISIBLE);
            cycleNamesList = getResources().getStringArray(R.array.cycle_array_name_list);
        }
    }

    /**
     * Sets the localized label text from resources, fills the value rows from stored settings and
     * rebuilds the drawer menu. SetData calls it again after a language change so the labels pick
     * up the new locale.
     */
    private void setData() {
        metrics.setText(getResources().getString(R.string.metrics));
        txtPreferences.setText(getResources().getString(R.string.preferences));
        txtLanguage.setText(getResources().getString(R.string.language));
        distance.setText(getResources().getString(R.string.distance));
        speed.setText(getResources().getString(R.string.speed));
        hoursOfService.setText(getResources().getString(R.string.hours_of_service));
        cycleTypeText.setText(getResources().getString(R.string.cycle_type));
        tasks.setText(getResources().getString(R.string.menu_tasks));
        completedTasksText.setText(getResources().getString(R.string.complete_tasks));
        cancelledTasksText.setText(getResources().getString(R.string.cancelled_tasks));

        // A missing preference reads as an empty string, for which Gson returns null, and that
        // triggers the defaults below.
        settingsViewData = Utilities.getInstance().getGson().fromJson(SharedPref.getInstance().getValueFromSharedPreference("settingsData", ""), SettingsViewData.class);
        if (settingsViewData == null) {
            settingsViewData = new SettingsViewData();
            settingsViewData.setDefaultData();
        }
        asset=AssestUtils.getInstance().getMainDriver();
        preferences.setText(settingsViewData.getPreferences());
        languageView.setText(settingsViewData.getLanguage());
        speedView.setText(settingsViewData.getSpeed());
        distanceView.setText(settingsViewData.getDistance());
        // The cycle label prefers the stored text. Otherwise it is derived from the main driver's
        // cycle key, and with no driver it shows "N/A", which onViewClicked treats as no HOS
        // login.
        if(!TextUtils.isEmpty(settingsViewData.getCycleType())){
            cycleType.setText(settingsViewData.getCycleType());
        }
        else if(asset!=null){
            // Strip the "_p" suffix to get the base cycle key
            String v=asset.getCycle().endsWith("_p") ? asset.getCycle().substring(0,asset.getCycle().length()-2) : asset.getCycle();
            // The stripped key is looked up in CYCLE_TYPES, e.g. "usa60h7d_p" is looked up as
            // "usa60h7d". A blank display name leaves the label as laid out.
            String name = Cycle.CYCLE_TYPES.get(v).name(getActivity());
            if (!TextUtils.isEmpty(name)) {
                cycleType.setText(name);
            }
        }
        else{
            cycleType.setText("N/A");
        }
        completedTasks.setText(settingsViewData.getCompletedTasks());
        cancelledTasks.setText(settingsViewData.getCancelledTasks());
        ((BaseActivity) getActivity()).toolbar.setText(getResources().getString(R.string.action_settings));
        // The drawer gets the plain menu when HOS is off and the HOS menu otherwise, and the
        // adapter is refreshed so the change shows.
        if(SharedPref.getInstance().getConfigurationSettings().getFlag().getHos() == 0){
            ((BaseActivity) getActivity()).addDrawerMenuItem(NavigationHomeActivity.menuList);
        }else{
            ((BaseActivity) getActivity()).addDrawerMenuItem(Utilities.NavigationMenu.getHOSMenuItems());
        }
        ((BaseActivity) getActivity()).navigationDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    /**
     * Each branch records the dialog title and the clicked row in tempText before opening the
     * dialog, because SetData later relies on tempText.
     */
    @OnClick({R.id.language, R.id.completedTasks, R.id.cancelledTasks, R.id.cycleType, R.id.speed, R.id.preferences, R.id.distance})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.language:
                title = getActivity().getResources().getString(R.string.language);
                tempText = languageView;
                showSelectionDialog(settingsViewData.getLanguage(), settingsViewData.getLanguageList(), title);
                break;
            case R.id.preferences:
                title = getActivity().getResources().getString(R.string.preferences);
                tempText = preferences;
                showSelectionDialog(settingsViewData.getPreferences(), settingsViewData.getPreferencesItemList(), title);
                break;
            case R.id.distance:
                title = getActivity().getResources().getString(R.string.distance);
                tempText = distanceView;
                showSelectionDialog(settingsViewData.getDistance(), settingsViewData.getDistanceList(), title);
                break;
            case R.id.speed:
                title = getActivity().getResources().getString(R.string.speed);
                tempText = speedView;
                showSelectionDialog(settingsViewData.getSpeed(), settingsViewData.getSpeedList(), title);
                break;
            case R.id.cycleType:
                // The HOS check comes first because cycleNamesList is only loaded when the flag is
                // non-zero. An "N/A" label means no driver cycle is known.
                if(SharedPref.getInstance().getConfigurationSettings().getFlag().getHos() == 0){
                    Toast.makeText(parentActivity, "HOS login required.", Toast.LENGTH_SHORT).show();
                }else
                if(cycleType.getText().toString().equalsIgnoreCase("N/A")){
                    Toast.makeText(parentActivity, "HOS login required.", Toast.LENGTH_SHORT).show();
                }else {
                    title = getActivity().getResources().getString(R.string.cycle_type);
                    tempText = cycleType;
                    showSelectionDialog(settingsViewData.getCycleType(), cycleNamesList, title);
                }
                break;
            case R.id.cancelledTasks:
                tempText = cancelledTasks;
                title = getActivity().getResources().getString(R.string.cancelled_tasks);
                showSelectionDialog(settingsViewData.getCancelledTasks(), settingsViewData.getCancelledTasksList(), title);
                break;
            case R.id.completedTasks:
                tempText = completedTasks;
                title = getActivity().getResources().getString(R.string.complete_tasks);
                showSelectionDialog(settingsViewData.getCompletedTasks(), settingsViewData.getCompletedTasksList(), title);
                break;
        }
    }

    /**
     * Builds a list dialog whose adapter gets the current value, the options and this fragment as
     * callback. The dialog is kept in alertDialog so dismissAlertDialog can close it.
     */
    private void showSelectionDialog(String data, String[] list, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View simpleView = inflater.inflate(R.layout.task_status_listview, null);
        TextView txtTitle = simpleView.findViewById(R.id.title);
        txtTitle.setText(title);
        RecyclerView recyclerView = simpleView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        CustomDialogAdapter adapter = new CustomDialogAdapter(getContext(), data, list, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        alertDialogBuilder.setView(simpleView);
        alertDialog = alertDialogBuilder.create();

        // The TypedArray is read once and recycled straight away, as obtained styled attributes
        // must be.
        final TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
                R.attr.dialog_rounded_corners_background, R.styleable.themes);


        Drawable drawable = styledAttributes.getDrawable(10);
        styledAttributes.recycle();
        alertDialog.getWindow().setBackgroundDrawable(drawable);

        // The Cancel listener is empty because AlertDialog buttons dismiss the dialog themselves
        // after a click.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> {

        });

        // Buttons exist only once the dialog is shown, so the Cancel button is restyled here to
        // span the full width. Its layout params are cast to LinearLayout.LayoutParams, which
        // assumes the button bar is a LinearLayout.
        alertDialog.setOnShowListener(dialog -> {
            Button positive = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            positive.setLayoutParams(layoutParams);

            // Below API 23 the Context-taking setTextAppearance is used, since the single-argument
            // form does not exist there.
            if (android.os.Build.VERSION.SDK_INT < 23) {
                positive.setTextAppearance(getActivity(), R.style.TextAppearance_AppCompat_Subhead);
            } else {
                positive.setTextAppearance(R.style.TextAppearance_AppCompat_Subhead);
            }
            positive.setTextColor(Color.WHITE);
            positive.setTypeface(Typeface.DEFAULT_BOLD);
            positive.setAllCaps(false);

        });

        alertDialog.show();
    }

    @Override
    public void dismissAlertDialog() {
        // Assumes showSelectionDialog has run at least once; otherwise alertDialog is still null.
        alertDialog.dismiss();
    }

    /**
     * Applies a value chosen in the selection dialog to the setting named by tempText and updates
     * that row's label. settingsData is persisted after the switch for every row.
     */
    @Override
    public void SetData(int position, String value) {

        switch (tempText.getId()) {
            case R.id.language:
                settingsViewData.setLanguage(value);
                // Index 1 of the language list selects French, and every other choice falls back
                // to English. Both branches set the JVM default locale, the resource configuration
                // and the app's locale manager.
                if (settingsViewData.getLanguage().equals(settingsViewData.getLanguageList()[1])) {
                    Locale locale = new Locale("fr");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getActivity().getResources().updateConfiguration(config,
                            getActivity().getResources().getDisplayMetrics());
                    FleetMainApplication.localeManager.setNewLocale(getActivity(), "fr");
                } else {

                    Locale locale = new Locale("en");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getActivity().getResources().updateConfiguration(config,
                            getActivity().getResources().getDisplayMetrics());

                    FleetMainApplication.localeManager.setNewLocale(getActivity(), "en");

                }

                languageView.setText(settingsViewData.getLanguage());
                // Saved before setData reruns below, because setData reloads settings from this
                // preference; saving afterwards would reload the old language.
                SharedPref.getInstance().saveValueToSharedPreference("settingsData", Utilities.getInstance().getGson().toJson(settingsViewData));
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).navigationDrawerAdapter.notifyDataSetChanged();
                }
                // Without HOS, the menu title is re-read in the new language. The clock-in string
                // appears only when clock-in is enabled in the configuration and the stored
                // "clockin" flag is true; every other case uses the clock-out string.
                if(SharedPref.getInstance().getConfigurationSettings().getFlag().getHos() == 0) {
                    boolean flag = SharedPref.getInstance().getConfigurationSettings().getFlag().getClockin() == 0 ? false : true;
                    if (flag) {
                        if (SharedPref.getInstance().getSharedPreference().contains("clockin")) {
                            if (SharedPref.getInstance().getValueFromSharedPreference("clockin", false)) {
                                ((BaseActivity) getActivity()).txt_menuTitle.setText(getResources().getString(R.string.action_clock_in));

                            } else
                                ((BaseActivity) getActivity()).txt_menuTitle.setText(getResources().getString(R.string.action_clock_out));
                        } else
                            ((BaseActivity) getActivity()).txt_menuTitle.setText(getResources().getString(R.string.action_clock_out));
                    } else
                        ((BaseActivity) getActivity()).txt_menuTitle.setText(getResources().getString(R.string.action_clock_out));
                }
                setData();
                break;
            case R.id.preferences:
                settingsViewData.setPreferences(value);

                // The preference drives both unit rows together. Item 1 picks item 1 of the
                // distance and speed lists, and any other item picks item 0. For example, choosing
                // preferences[1] sets distance to distanceList[1] and speed to speedList[1].
                if (settingsViewData.getPreferences().equals(settingsViewData.getPreferencesItemList()[1])) {
                    settingsViewData.setDistance(settingsViewData.getDistanceList()[1]);
                    settingsViewData.setSpeed(settingsViewData.getSpeedList()[1]);
                } else {
                    settingsViewData.setDistance(settingsViewData.getDistanceList()[0]);
                    settingsViewData.setSpeed(settingsViewData.getSpeedList()[0]);
                }
                preferences.setText(settingsViewData.getPreferences());
                distanceView.setText(settingsViewData.getDistance());
                speedView.setText(settingsViewData.getSpeed());
                break;
            case R.id.distance:
                settingsViewData.setDistance(value);
                distanceView.setText(settingsViewData.getDistance());
                break;
            case R.id.speed:
                settingsViewData.setSpeed(value);
                speedView.setText(settingsViewData.getSpeed());
                break;

            case R.id.cycleType:
                // Reselecting the stored position does nothing. The default of -1 means no
                // position was stored, so the first choice always proceeds.
                if (SharedPref.getInstance().getValueFromSharedPreference("cycleSpinnerPosition",-1) != position) {
                        int a=( SqliteController.getInstance().getCoDrivers()).size();
                        Assest mainAsset=AssestUtils.getInstance().getCurrentMainDriver();
                        this.currentCycle=mainAsset.getCycle();
                        if (!value.contains("Canada")) {
                              {
                                // With co-drivers on a non-Canadian cycle, mark the current cycle with "_p"
                                if(a>0 && !Cycle.is_canada_cycle(mainAsset.getCycle()) ) {
                                    // Checking the suffix first keeps repeated changes from
                                    // stacking "_p" twice.
                                    if (!mainAsset.getCycle().endsWith("_p")) {
                                        mainAsset.setCycle(mainAsset.getCycle()+"_p");
                                    }
                                    if (Cycle.is_canada_cycle(this.currentCycle)) {
                                        createChangeZoneEvent(3);
                                    }
                                    // Passing true makes saveCycleType keep the asset's existing,
                                    // marked cycle rather than the chosen one, while still storing
                                    // the position and label.
                                    saveCycleType(position, value, true);

                                }
                                else {
                                    // A zone-change event is emitted only when the cycle being
                                    // left is Canadian.
                                    if (Cycle.is_canada_cycle(this.currentCycle)) {
                                        createChangeZoneEvent(3);
                                    }
                                    saveCycleType(position, value, false);
                                }

                            }
                        }
                        else {
                            // Canadian choices need confirmation. The dialog shows the chosen
                            // cycle's driving and shift hours from CYCLE_TYPES, looked up by the
                            // key that Cycle.type derives from the display name at this position.
                            String drivetypes= Cycle.type(getActivity(), cycleNamesList[position],0);
                            if(getActivity()!=null){
                            int drive_hours =  Cycle.CYCLE_TYPES.get(drivetypes).drive_hours;
                            int shift_hours =  Cycle.CYCLE_TYPES.get(drivetypes).shift_hours;
                            String message = value + "\n \n" + getString(R.string.driving_hours) + ": " + drive_hours + "\n" + getString(R.string.shift_hours) + ": " + shift_hours + "\n" + getString(R.string.continue_text)+"?";
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme);
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                            final View selectDriverLayout = inflater.inflate(R.layout.cycle_change_dialog, null);
                            ((TextView) selectDriverLayout.findViewById(R.id.title)).setText(getString(R.string.new_cycle_selected));
                            ((TextView) selectDriverLayout.findViewById(R.id.message)).setText(message);
                            builder.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                                dialog.dismiss();
                                // When checkOffDutyHours returns true it has already saved the
                                // cycle; false means a violation dialog has taken over. If the
                                // south grouping matches the old cycle, only a cycle-change event
                                // is recorded. Otherwise a zone event is recorded, with region 1
                                // for south and 2 for other cycles, followed by another save.
                                if (checkOffDutyHours(position, value)) {
                                    if (Cycle.is_canada_south_cycle(drivetypes) ==
                                            Cycle.is_canada_south_cycle(this.currentCycle)){
                                        createChangeCycleEvent(value);
                                    } else {
                                        int region_code=(Cycle.is_canada_south_cycle(Cycle.type(getActivity(), value, 0))) ? 1 : 2;
                                        createChangeZoneEvent(region_code);
                                        saveCycleType(position, value, false);
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                            builder.setView(selectDriverLayout);
                            builder.show();

                        }}
                }
                break;
            case R.id.cancelledTasks:
                settingsViewData.setCancelledTasks(value);
                cancelledTasks.setText(settingsViewData.getCancelledTasks());
                break;
            case R.id.completedTasks:
                settingsViewData.setCompletedTasks(value);
                completedTasks.setText(settingsViewData.getCompletedTasks());
                break;
        }
        // Runs for every row, including the cycle row, where the Canadian confirmation may still
        // be pending; in that case saveCycleType persists the cycle label later.
        SharedPref.getInstance().saveValueToSharedPreference("settingsData", Utilities.getInstance().getGson().toJson(settingsViewData));

    }
    /**
     * Emits an ELD event with the given region code and the fixed code 22, which differs from the
     * 21 used by createChangeCycleEvent.
     */
    private void createChangeZoneEvent(int region_code) {
        ELDController.getInstance().createNewELDEvent(region_code, 22);
    }

    private void createChangeCycleEvent(String cycleName) {
        // The region code is 1 when the derived cycle key belongs to Canadian cycle one, otherwise
        // 2.
        int region_code=(Cycle.is_canada_cycle_one(Cycle.type(getActivity(), cycleName,0))) ? 1 : 2;
        ELDController.getInstance().createNewELDEvent(region_code, 21);
    }


    /**
     * Decides whether a move between the Canadian cycle groups may go ahead. Leaving canada70h7d
     * or canada80h7d for canada120h14d, or the reverse, needs the main driver's last event to have
     * type 1 and code 1 and to be old enough. Allowed or unrelated changes are saved and return
     * true. Otherwise a violation dialog is shown and false is returned, leaving any save to that
     * dialog.
     */
    public boolean checkOffDutyHours(int position, String value) {
        Assest mainAsset = AssestUtils.getInstance().getMainDriver();
        this.currentCycle = mainAsset.getCycle();
        boolean cycle = Cycle.is_canada_cycle(mainAsset.getCycle());
        if (cycle) {
            if (isSwitchingFromCycle1ToCycle2(currentCycle, value) || isSwitchingFromCycle2ToCycle1(this.currentCycle, value)) {
                Event e = SqliteController.getInstance().getLastEvent(AssestUtils.getInstance().getMainDriver());
                // Switching between Canadian cycles requires the last event to be off duty for long enough
                if (e != null && e.getType() == 1) {
                    if (e.getCode() == 1) {
                        // Elapsed time is the current epoch seconds minus the event's start time
                        // from TimeUtil, which the subtraction treats as seconds too. For example,
                        // an event 40 hours old gives 144000 s: enough for 129600 but short of
                        // 259200.
                        long event_end_time = TimeUtil.getTimeInLong(e.getStart_time());
                        long current_time = (new Date()).getTime();
                        long current_time_utc = TimeUnit.MILLISECONDS.toSeconds(current_time);
                        Log.e("event_time", e.getStart_time());
                        Log.e("current_time", TimeUtil.createCurrentTimeUTC());
                        long total_seconds = current_time_utc - event_end_time;
                        if (isSwitchingFromCycle1ToCycle2(this.currentCycle, value)) {
                            // 36 hours
                            if (total_seconds >= 129600L) {
                                saveCycleType(position, value, false);
                            } else {
                                showCycleViolationDialog(position, value, 36);
                                return false;
                            }
                        } else if (isSwitchingFromCycle2ToCycle1(this.currentCycle, value)) {
                            // 72 hours
                            if (total_seconds >= 259200L) {
                                saveCycleType(position, value, false);
                            } else {
                                showCycleViolationDialog(position, value, 72);
                                return false;
                            }
                        }

                    } else {
                        // Any other event code, like a missing event, shows the 36-hour warning,
                        // even when the move is from cycle two.
                        showCycleViolationDialog(position, value, 36);
                        return false;
                    }
                } else {
                    showCycleViolationDialog(position, value, 36);
                    return false;
                }
            } else {
                saveCycleType(position, value, false);
            }
        } else {
            saveCycleType(position, value, false);
        }
        return true;
    }

    /**
     * Maps the selected display name back to a cycle type by finding a CYCLE_TYPES entry whose
     * name contains it. With several matches the last in map iteration order wins, and with none
     * the usa60h7d type stays as the default. Returns true only when currentCycle exactly equals
     * one of the two cycle-one types and the match equals the canada120h14d type ignoring case, so
     * any suffix on currentCycle makes it false.
     */
    public boolean isSwitchingFromCycle1ToCycle2(String currentCycle, String selectedItem) {
        String[] canada_1 = {Cycle.CYCLE_TYPES.get("canada70h7d").type, Cycle.CYCLE_TYPES.get("canada80h7d").type};
        String canada_2 = Cycle.CYCLE_TYPES.get("canada120h14d").type;
        String generatedKey = Cycle.CYCLE_TYPES.get("usa60h7d").type;
        for (Cycle item: Cycle.CYCLE_TYPES.values()) {
            Log.e("name", item.name(getActivity()));
            Log.e("selectedText", selectedItem);
            if (item.name(getActivity()).contains(selectedItem)) {
                generatedKey = item.type;
            }
        }
        return (Arrays.asList(canada_1).contains(currentCycle)) && (canada_2.equalsIgnoreCase(generatedKey));
    }

    /**
     * Mirror of the check above with the groups swapped: currentCycle is compared with the
     * cycle-two type ignoring case, and the match must be one of the cycle-one types.
     */
    private boolean isSwitchingFromCycle2ToCycle1(String currentCycle, String selectedItem) {
        String[] canada_1 = {Cycle.CYCLE_TYPES.get("canada70h7d").type, Cycle.CYCLE_TYPES.get("canada80h7d").type};
        String canada_2 = Cycle.CYCLE_TYPES.get("canada120h14d").type;
        String generatedKey = Cycle.CYCLE_TYPES.get("usa60h7d").type;

        for (Cycle item: Cycle.CYCLE_TYPES.values()) {
            if (item.name(getActivity()).contains(selectedItem)) {
                generatedKey = item.type;
            }
        }
        return (canada_2.equalsIgnoreCase(currentCycle)) && (Arrays.asList(canada_1).contains(generatedKey));
    }

    /**
     * Warns that the given number of off-duty hours is required, in a dialog that can't be
     * dismissed by tapping outside. Confirm still saves the cycle and records a violation; Cancel
     * leaves the cycle unchanged. Nothing is shown once the fragment is detached.
     */
    private void showCycleViolationDialog(int position, String value, int duration) {
        if (getActivity() != null) {
            String message = duration + " " + getString(R.string.off_duty_required_warning);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            alertDialogBuilder.setMessage(message).setTitle(getString(R.string.warning))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                        dialog.dismiss();
                        saveCycleType(position, value, false);
                        createViolation(duration);
                    }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            alertDialogBuilder.show();
        }
    }
    private void createViolation(int duration) {
        // A duration of 36 gives the 36-hour type and any other value gives the 72-hour type. The
        // new violation starts and ends at the same current timestamp and is stored for the
        // current main driver.
        String type = ( duration == 36) ? "cycle_switching_36" : "cycle_switching_72";
        this.violationlist.addAll(LogsController.getInstance().getViolations(true,asset));
        Violation v=new Violation();
        v.setStart_time(TimeUtil.displayTimeStamp());
        v.setType(type);
        v.setEnd_time(TimeUtil.displayTimeStamp());
        this.violationlist.add(v);
        SqliteController.getInstance().upsertViolation(v,AssestUtils.getInstance().getCurrentMainDriver());
    }


    /**
     * Value is the display text kept in settings. When the boolean value is false, the asset's
     * cycle is replaced with the key for cycleNamesList[position]; when true, the asset's cycle
     * stays as it is. It then writes the asset and today's log, stores the position SetData
     * compares against, updates the host's label, records the change time in epoch seconds and
     * persists settingsData.
     */
    private void saveCycleType(int position, String Value, boolean value) {
        if(!value) asset.setCycle(Cycle.type(getActivity(), cycleNamesList[position],0));
        SqliteController.getInstance().updateAsset(asset);
        com.zenterio.harpie.newModel.Log log= LogsController.getInstance().getLogForToday();
        if(log!=null) {
            log.update_settings(asset);
            SqliteController.getInstance().upsertLog(log,asset);
        }
        SharedPref.getInstance().saveValueToSharedPreference("cycleSpinnerPosition", position);
            // The "_p" mark is stripped only for the lookup, so the host's label shows the base
            // cycle's name.
            String v=(asset.getCycle()).endsWith("_p") ? asset.getCycle().substring(0,asset.getCycle().length()-2) : asset.getCycle();
            Log.e("cycle type", "cycle  " +  Cycle.CYCLE_TYPES.get(v).name(getActivity()));
            updateCycleLabel( Cycle.CYCLE_TYPES.get(v).name(getActivity()));
        Toast.makeText(getActivity(), getString(R.string.new_cycle_selected), Toast.LENGTH_SHORT).show();
        SharedPref.getInstance().saveValueToSharedPreferenceLong("lastTimeCycleChange", System.currentTimeMillis()/1000);
        settingsViewData.setCycleType(Value);
    SharedPref.getInstance().saveValueToSharedPreference("settingsData", Utilities.getInstance().getGson().toJson(settingsViewData));
    cycleType.setText(settingsViewData.getCycleType());
    }

    /**
     * Casts the host to HOSMain, so this path requires the fragment to be hosted by HOSMain.
     */
    private void updateCycleLabel(String cycle) {
        ((HOSMain)parentActivity).updateCycleLabel(cycle);

    }
}
