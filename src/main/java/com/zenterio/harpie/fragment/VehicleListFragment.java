/*
 * Lists vehicles for selection, with search filtering, pull-to-refresh and an optional skip
 * button. onCreateView builds the views, starts a network fetch through NetworkCall and creates
 * the adapter. The fetch reports back through onVehicleSavedSuccess or onVehicleSavedFailure,
 * which switch between the list and the empty text and reapply the current search. The vehicle
 * data is held in the VehicleUtils singleton, which the search filter reads. Choosing a vehicle
 * opens VehicleDetailFragment through onVehicleSelect, while skip clears the stored selection and
 * empties the back stack.
 */
package com.zenterio.harpie.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.VehicleAdapter;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.others.NavigationHomeActivity;
import com.zenterio.harpie.interfaces.VehicleListView;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.singleton.FleetConstants;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;

import java.util.ArrayList;

public class VehicleListFragment extends BaseFragment implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, VehicleListView, View.OnClickListener, VehicleAdapter.AdapterCallback {
    /**
     * Taken from the host intent's "EXTRA_FROM_MAIN_VIEW" extra and defaulting to true when
     * absent; passed unchanged to the adapter.
     */
    private Boolean startedFromMainView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private Context context;
    private RecyclerView vehicleRecyclerView;
    private VehicleAdapter mAdapter;
    private SearchView mSearchView;
    /**
     * Limits the extra background-location request to one per fragment instance, however many
     * permission results arrive.
     */
    private boolean isPermissionChecked = false;

    public VehicleListFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehiclelist, container, false);
        context = container.getContext();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).secondaryToolbar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).hideBottomBar();
        }
        vehicleRecyclerView = (RecyclerView) view.findViewById(R.id.vehicle_recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        Button skip = (Button) view.findViewById(R.id.skip);
        refreshLayout.setOnRefreshListener(this);
        // A vehicles flag of exactly 1 in the configuration shows the skip button; any other value
        // hides it.
        if (SharedPref.getInstance().getConfigurationSettings().getFlag().getVehicles() == 1) {
            skip.setVisibility(View.VISIBLE);
        } else {
            skip.setVisibility(View.GONE);
        }
        skip.setOnClickListener(this);
        Utilities.getInstance().checkPermission(getActivity());
        vehicleRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        vehicleRecyclerView.setLayoutManager(mLayoutManager);
        vehicleRecyclerView.setItemAnimator(new DefaultItemAnimator());
        startedFromMainView = getActivity().getIntent().getBooleanExtra("EXTRA_FROM_MAIN_VIEW", true);
        loadVehicleList();
        mSearchView = (SearchView) view.findViewById(R.id.searchView);
        setupSearchView();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Verifying if runtime permissions are granted or not
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dynamically requesting Background Location permission for the devices running android 10 and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || getActivity() == null)
            return;
        if (!isPermissionChecked) {
            //Requesting for Background Location permission.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    200);
            isPermissionChecked = true;
        }

        // Results may hold fewer entries, e.g. when the request was interrupted
        if (permissions.length < 2 || grantResults.length < 2)
            return;

        // Only the ACCESS_BACKGROUND_LOCATION entry counts, wherever it sits in the request. A
        // denial shows the permission dialogue and a grant dismisses it.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // Showing an alert dialog if the permission is denied
                Utilities.getInstance().showPermissionDialogue(getActivity());

            } else if (permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // Dismissing the alert dialog if the user grants the permission
                Utilities.getInstance().dismissPermissionDialog();
            }
        }
    }

    private void setupSearchView() {
        mSearchView.setOnQueryTextListener(this);//In order to enable the SearchView
        mSearchView.setSubmitButtonEnabled(false); //To disable the Submit/Search button
        mSearchView.setOnClickListener(v -> mSearchView.setIconified(false)); //To make the SearchView Open with keyboard by force
    }

    private void loadVehicleList() {
        initializeVehicleListNetworkApi();
        // This check runs on the list cached before the new fetch returns, so the first screen
        // reflects the previous data; onVehicleSavedSuccess redoes it with the fetched list.
        if (VehicleUtils.getInstance().getVehicleList() == null || VehicleUtils.getInstance().getVehicleList().isEmpty()) {
            vehicleRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            vehicleRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // The adapter is built with no list here; after a successful fetch, onVehicleSavedSuccess
        // gives it the vehicles through onQueryTextChange and updateList.
        mAdapter = new VehicleAdapter(context, startedFromMainView, this);
        vehicleRecyclerView.setAdapter(mAdapter);
    }

    private void initializeVehicleListNetworkApi() {
        // A new NetworkCall is made for every load or refresh, with this fragment as the
        // VehicleListView that receives the result.
        new NetworkCall(this).getVehicleList();
    }

    @Override
    public void onRefresh() {
        initializeVehicleListNetworkApi();
    }

    /**
     * Filters by a case-insensitive substring of each vehicle's toString, for example query "tr"
     * keeps a vehicle shown as "Truck 12". An empty query restores the full cached list.
     */
    public boolean onQueryTextChange(String searchedVehicle) {
        if (!TextUtils.isEmpty(searchedVehicle)) {
            ArrayList<Vehicle> vehicleList = new ArrayList<>();
            for (Vehicle vehicle : VehicleUtils.getInstance().getVehicleList()) {
                if (vehicle.toString().toLowerCase().contains(searchedVehicle.toLowerCase())) {
                    vehicleList.add(vehicle);
                }
            }
            mAdapter.updateList(vehicleList);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.updateList(VehicleUtils.getInstance().getVehicleList());
            mAdapter.notifyDataSetChanged();
        }
        // Returning true marks the text change as handled by this listener.
        return true;
    }

    public boolean onQueryTextSubmit(String str) {
        // Returning false leaves submission to SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public void onVehicleSavedSuccess() {
        if (VehicleUtils.getInstance().getVehicleList() == null || VehicleUtils.getInstance().getVehicleList().isEmpty()) {
            vehicleRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            vehicleRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        vehicleRecyclerView.setHasFixedSize(true);
        // A search filter in effect is reapplied to the new list.
        onQueryTextChange(mSearchView.getQuery().toString());
        // Stops the pull-to-refresh spinner after the list has been redrawn.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onVehicleSavedFailure(String message) {
        refreshLayout.setRefreshing(false);
        // When offline a centred toast is shown; otherwise the server message becomes a
        // notification, and nothing is shown when the fragment is detached.
        if (!Utilities.getInstance().isNetworkConnected()) {
            Toast toastObject = Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG);
            toastObject.setGravity(Gravity.CENTER, 0, 0);
            toastObject.show();
        } else if (getActivity() != null) {
            Utilities.generateNotification(getActivity(), message);
        }
    }

    public void onClick(View v) {
        // Storing "NONE" and false means VehicleDetailFragment redirects back to this list the
        // next time it is opened.
        SharedPref.getInstance().saveValueToSharedPreference(FleetConstants.VEHICLE_SELECTED, "NONE");
        SharedPref.getInstance().saveValueToSharedPreference("vehicleselection", false);
        if (getActivity() != null) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, returning to
            // the screen beneath all added fragments.
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Highlights whichever menu entry comes first in the home activity's list; keys other than
        // the three named ones leave the highlight unchanged.
        switch (NavigationHomeActivity.menuList.get(0).getKey()) {
            case "menu_clock":
                ((BaseActivity) getActivity()).changeHighlightColor(Utilities.NavigationMenu.menu_clock);
                return;
            case "menu_tasks":
                ((BaseActivity) getActivity()).changeHighlightColor(Utilities.NavigationMenu.menu_tasks);
                return;
            case "menu_status":
                ((BaseActivity) getActivity()).changeHighlightColor(Utilities.NavigationMenu.menu_status);
                return;
            default:
                return;
        }
    }

    @Override
    public void onVehicleSelect() {
        // The detail screen is added to the back stack, and commitAllowingStateLoss lets the
        // switch happen even after state is saved, at the cost of losing it on restore.
        VehicleDetailFragment vehicleDetailFragment = new VehicleDetailFragment();
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.nav_container, vehicleDetailFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
