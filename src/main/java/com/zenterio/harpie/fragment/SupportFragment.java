/*
 * Builds the support screen. It sets the host's navigation state and toolbar title, and shows the
 * support phone and email chosen by the reseller id stored in shared preferences. It also shows
 * the device id, the app version and the fleet configuration values with their feature flags.
 * Views are found by id first, then ButterKnife.bind re-binds the annotated fields and returns the
 * Unbinder that onDestroyView releases.
 */
package com.zenterio.harpie.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.newModel.FleetSettings;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

/*******************************************************************************
 * <P> TYPE:          Fragment </P>
 * <p>
 * <P> NAME:          SupportFragment </P>
 * <p>
 * <P> DESCRIPTION:   This fragment describes support. </P>
 ******************************************************************************/


public class SupportFragment extends BaseFragment {

    TextView supportPrivacyPolicy;

    /**
     * These annotated fields are also filled by findViewById in onCreateView, so both ways of
     * lookup must agree with the fragment_support layout.
     */
    @BindView(R.id.trackmode)
            TextView trackmode;
    @BindView(R.id.startTime)
            TextView startTime;
    @BindView(R.id.endTime)
            TextView endTime;
    @BindView(R.id.daysOfWeek)
            TextView daysOfWeek;
    @BindView(R.id.interval)
            TextView interval;
    @BindView(R.id.idle)
            TextView idle;
    @BindView(R.id.task)
            TextView task;
    @BindView(R.id.vehicle)
            TextView vehicle;
    @BindView(R.id.places)
            TextView places;
    @BindView(R.id.clockin)
            TextView clockin;
    @BindView(R.id.userTask)
            TextView userTask;
    @BindView(R.id.obd)
            TextView obd;
    @BindView(R.id.hos)
            TextView hos;
    @BindView(R.id.eld)
            TextView eld;

    Unbinder unbinder;

    TextView supportPhone;
    TextView supportEmail;
    FleetSettings fleetSettings;

    @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        // The host is assumed to be a BaseActivity whenever one is attached; without an activity
        // the toolbar and menu setup is skipped.
        if (getActivity() != null) {
            Utilities.selectedView = Utilities.NavigationMenu.menu_support;
            ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_support.getDescription());
            ((BaseActivity) getActivity()).bottomBar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).navigationBack.setVisibility(View.GONE);

            ((BaseActivity) getActivity()).secondaryToolbar.setVisibility(View.VISIBLE);
            ((BaseActivity) getActivity()).toolbar.setText(getResources().getString(R.string.support));
        }

        supportPhone = (TextView) view.findViewById(R.id.support_phone_number);
        supportEmail = (TextView) view.findViewById(R.id.support_email);
        supportPrivacyPolicy = (TextView) view.findViewById(R.id.support_privacy);

        TextView version = (TextView) view.findViewById(R.id.version);
        TextView id = (TextView) view.findViewById(R.id.id);


        trackmode = (TextView) view.findViewById(R.id.trackmode);
        startTime = (TextView) view.findViewById(R.id.startTime);
        endTime = (TextView) view.findViewById(R.id.endTime);
        daysOfWeek = (TextView) view.findViewById(R.id.daysOfWeek);
        interval = (TextView) view.findViewById(R.id.interval);
        idle = (TextView) view.findViewById(R.id.idle);
        task = (TextView) view.findViewById(R.id.task);
        vehicle = (TextView) view.findViewById(R.id.vehicle);
        places = (TextView) view.findViewById(R.id.places);
        clockin = (TextView) view.findViewById(R.id.clockin);
        userTask = (TextView) view.findViewById(R.id.userTask);
        obd = (TextView) view.findViewById(R.id.obd);
        hos = (TextView) view.findViewById(R.id.hos);
        eld = (TextView) view.findViewById(R.id.eld);

        Linkify.addLinks(supportPhone, Linkify.PHONE_NUMBERS);

        // The reseller id defaults to 3, which is none of the ids the switch lists, so with no
        // stored value both phone and email show the Unknown string.
        supportPhone.setText(getSupportPhone(SharedPref.getInstance().getValueFromSharedPreference("reseller", 3)));
        // Setting the auto-link mask before setText makes the email text clickable once it is set.
        supportEmail.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
        supportEmail.setText(getSupportEmail(SharedPref.getInstance().getValueFromSharedPreference("reseller", 3)));

        // The privacy view may be absent from the layout. When present, its links are detected,
        // and LinkMovementMethod makes them respond to taps.
        if (supportPrivacyPolicy != null) {
            Linkify.addLinks(supportPrivacyPolicy, Linkify.ALL);
            MovementMethod movementMethod = LinkMovementMethod.getInstance();
            supportPrivacyPolicy.setMovementMethod(movementMethod);
        }

        id.setText(Utilities.getInstance().getDeviceID());
        version.setText(getVersionInfo());

        // Every value below comes from the stored configuration, and the flag values go through
        // String.valueOf before display.
        fleetSettings = SharedPref.getInstance().getConfigurationSettings();
        trackmode.setText(fleetSettings.getTrackMode());
        startTime.setText(fleetSettings.getStart());
        endTime.setText(fleetSettings.getEnd());
        daysOfWeek.setText(fleetSettings.getDaysOfWeek());
        interval.setText(String.valueOf(fleetSettings.getInterval()));
        idle.setText(String.valueOf(fleetSettings.getIdle()));
        task.setText(String.valueOf(fleetSettings.getFlag().getTask()));
        vehicle.setText(String.valueOf(fleetSettings.getFlag().getVehicles()));
        places.setText(String.valueOf(fleetSettings.getFlag().getPlaces()));

        clockin.setText(String.valueOf(fleetSettings.getFlag().getClockin()));
        userTask.setText(String.valueOf(fleetSettings.getFlag().getUsertask()));

        obd.setText(String.valueOf(fleetSettings.getFlag().getObd()));
        hos.setText(String.valueOf(fleetSettings.getFlag().getHos()));
        eld.setText(String.valueOf(fleetSettings.getFlag().getEld()));


        // Binding runs after the manual lookups and re-assigns the annotated fields to the same
        // views. ButterKnife throws if any bound id is missing from the layout.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Builds "name - code" from the package info. If there is no activity or the lookup fails, the
     * defaults remain and the result is " - -1".
     */
    private String getVersionInfo () {
        String version = "";
        int versionCode = -1;

        if (getActivity() != null) {
            try {
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                version = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return version + " - " + versionCode;
    }

    /**
     * Eight reseller ids each map to their own phone string resource, and any other id, including
     * the default 3, maps to the Unknown string.
     */
    public String getSupportPhone (int reseller) {

        switch (reseller) {
            case 1:
                return getString(R.string.supportPhone_fleetfreedom);

            case 117:
                return getString(R.string.supportPhone_fieldBase);

            case 132:
                return getString(R.string.supportPhone_think);

            case 313:
                return getString(R.string.supportPhone_tachWest);

            case 1119:
                return getString(R.string.supportPhone_lvm);

            case 1704:
                return getString(R.string.supportPhone_guardian);

            case 1820:
                return getString(R.string.supportPhone_U2B_PAX);

            case 1940:
                return getString(R.string.supportPhone_EMData);

            default:
                return getString(R.string.Unknown);
        }
    }

    /**
     * Uses the same reseller ids as getSupportPhone, so a given id yields a matching phone and
     * email pair.
     */
    public String getSupportEmail (int reseller) {

        switch (reseller) {
            case 1:
                return getString(R.string.supportEmail_fleetfreedom);

            case 117:
                return getString(R.string.supportEmail_fieldBase);

            case 132:
                return getString(R.string.supportEmail_think);

            case 313:
                return getString(R.string.supportEmail_tachWest);

            case 1119:
                return getString(R.string.supportEmail_lvm);

            case 1704:
                return getString(R.string.supportEmail_guardian);

            case 1820:
                return getString(R.string.supportEmail_U2B_PAX);

            case 1940:
                return getString(R.string.supportEmail_EMData);

            default:
                return getString(R.string.Unknown);
        }
    }

    /**
     * Relies on onCreateView having reached its last bind call, since unbinder is set only there.
     */
    @Override public void onDestroyView () {
        super.onDestroyView();
        unbinder.unbind();
    }


}
