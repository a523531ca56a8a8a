/*
 * Shows the selected vehicle and the clocked-in driver id from shared preferences. It sends the
 * user to the vehicle list when no selection is stored, or when the change-selection button is
 * tapped. onCreateView configures the host BaseActivity's toolbars and bars, fills the text views,
 * then binds with ButterKnife. The unbinder from that bind is released in onDestroyView.
 */
package com.zenterio.harpie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.singleton.FleetConstants;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

public class VehicleDetailFragment extends Fragment {
    @BindView(R.id.vehicleName)
    TextView vehicleName;
    @BindView(R.id.vehicleImage)
    ImageView vehicleImage;
    @BindView(R.id.driverName)
    TextView driverName;
    private Unbinder unbinder;
    /**
     * Per instance: the automatic switch to the list happens at most once, even though back
     * navigation reruns onCreateView on this same fragment.
     */
    private boolean redirectedToList = false;

    public VehicleDetailFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_details, container, false);
        if (getActivity() != null) {
            // Records the vehicles menu as selected in the shared static state read elsewhere, and
            // highlights it on the host activity.
            Utilities.selectedView = Utilities.NavigationMenu.menu_vehicles;
            ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_vehicles.getDescription());
            ((BaseActivity) getActivity()).bottomBar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).navigationBack.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).navigationBack.setText("");
            ((BaseActivity) getActivity()).navigationBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v4) {
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });
            ((BaseActivity) getActivity()).secondaryToolbar.setVisibility(View.VISIBLE);
            ((BaseActivity) getActivity()).toolbar.setText(getResources().getString(R.string.vehicle));
        }
        initializeViews(view);
        if (getActivity() != null) {
            Utilities.getInstance().handleBackPress(view, getActivity());
        }
        // Binding runs after initializeViews, which looks its views up itself, so the text set
        // there does not depend on the ButterKnife fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    private void initializeViews(View view) {
        // With no stored "vehicleselection" key this stays false, so a first visit always
        // redirects to the vehicle list.
        boolean vehicle_selection = false;
        if (SharedPref.getInstance().getSharedPreference().contains("vehicleselection")) {
            vehicle_selection = SharedPref.getInstance().getValueFromSharedPreference("vehicleselection", false);
        }
        // With no selection stored, the literal "NONE" is shown as the vehicle name.
        String vehicle = SharedPref.getInstance().getValueFromSharedPreference(FleetConstants.VEHICLE_SELECTED, "NONE");
        // Back returns here because of addToBackStack, and the switch is made only once per
        // instance so that back does not loop. commitAllowingStateLoss lets the switch
        // happen even after state is saved, but the change can be lost on restore.
        if (!vehicle_selection && !redirectedToList) {
            redirectedToList = true;
            VehicleListFragment vehicleList = new VehicleListFragment();
            // Needs the fragment attached to an activity, because this call is reached without a
            // null check on getActivity.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.nav_container, vehicleList);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
        vehicleName = (TextView) view.findViewById(R.id.vehicleName);
        driverName = (TextView) view.findViewById(R.id.driverName);
        vehicleName.setText(vehicle);
        // Falls back to "Not Available" when no clock-in id is stored.
        driverName.setText(SharedPref.getInstance().getValueFromSharedPreference("clockinID", "Not Available"));
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView, so the unbinder is released each time the view is
        // destroyed.
        unbinder.unbind();
    }

    @OnClick({R.id.changeSelectionButton})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.changeSelectionButton) {
            VehicleListFragment vehicleList = new VehicleListFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.nav_container, vehicleList);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
