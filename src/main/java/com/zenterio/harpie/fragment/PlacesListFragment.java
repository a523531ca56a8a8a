/*
 * Lists fleet places with pull-to-refresh and a text filter. onCreateView sets the host activity's
 * menu state and wires up the list and search view. loadPlacesList then shows the places cached in
 * SharedPref at once, while NetworkCall fetches a fresh list. Results come back through the
 * PlacesListView callbacks. On success the list is reread from SharedPref and the current query is
 * reapplied. On failure a toast or a notification is shown, and both callbacks stop the refresh
 * spinner.
 */
package com.zenterio.harpie.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.PlaceAdapter;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.interfaces.PlacesListView;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Place;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

import java.util.ArrayList;

public class PlacesListFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener,PlacesListView {
    private Context context;
    TextView emptyView;

    /**
     * The full list as last read from SharedPref. Filtering builds new lists from it and never
     * changes it.
     */
    ArrayList<Place> fleetplacesList;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Taken from the "mode" argument when present and passed to PlaceAdapter. It stays ""
     * otherwise.
     */
    private String mode = "";
    private PlaceAdapter mAdapter;

    private SearchView mSearchView;

    private SwipeRefreshLayout refreshLayout;

    private NetworkCall networkCall;

    RecyclerView placesRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_placeslist, container, false);
        // Taken from container, so inflating this fragment without a parent throws
        // NullPointerException here.
        context = container.getContext();

        if (getActivity() != null) {
            Utilities.selectedView = Utilities.NavigationMenu.menu_places;
            ((BaseActivity)getActivity()).changeColor(Utilities.NavigationMenu.menu_places.getDescription());
            ((BaseActivity)getActivity()).secondaryToolbar.setVisibility(View.GONE);
            ((BaseActivity)getActivity()).hideBottomBar();
        }

        placesRecyclerView = (RecyclerView) view.findViewById(R.id.place_recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        emptyView = (TextView) view.findViewById(R.id.empty_view);


        refreshLayout.setOnRefreshListener(this);

        placesRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        placesRecyclerView.setLayoutManager(mLayoutManager);
        placesRecyclerView.setItemAnimator(new DefaultItemAnimator());


        mSearchView = (SearchView) view.findViewById(R.id.searchView);
        setupSearchView();
        loadPlacesList();

        return view;
    }

    private void setupSearchView() {
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(false);
    }

    private void loadPlacesList(){

        // The request starts before the cache is read, so the cached list stays on screen until
        // onPlacesSavedSuccess replaces it.
        networkCall = new NetworkCall(this);
        networkCall.getPlacesList();

        fleetplacesList = SharedPref.getInstance().getPlaceList();

        if (fleetplacesList == null || fleetplacesList.isEmpty()){
            placesRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else {
            placesRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        if (getArguments() != null && getArguments().containsKey("mode"))
            mode = getArguments().getString("mode");

        // The adapter starts with the cached list, which may be null when nothing is cached yet.
        mAdapter = new PlaceAdapter(fleetplacesList, context, mode,this,getActivity());
        placesRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        // Reuses the NetworkCall created in loadPlacesList. Its result comes back through the same
        // success and failure callbacks.
        networkCall.getPlacesList();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        //Not used
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A case-insensitive substring match on Place.toString(). For example, "dep" keeps a place
        // whose toString() is "Main Depot". An empty query puts the full list back.
        if (!TextUtils.isEmpty(newText)) {
            ArrayList<Place> filterList = new ArrayList<>();
            if (fleetplacesList != null) {
                for (Place user : fleetplacesList) {
                    if (user.toString().toLowerCase().contains(newText.toLowerCase())) {
                        filterList.add(user);
                    }
                }
            }
            mAdapter.updateList(filterList);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.updateList(fleetplacesList);
            mAdapter.notifyDataSetChanged();
        }
        // Returning true marks the text change as handled by this listener.
        return true;
    }

    @Override
    public void onPlacesSavedSuccess() {
        // Re-reads from SharedPref, so this relies on the network result having been saved there
        // before the callback. A search filter in effect is reapplied to the new list.
        fleetplacesList = SharedPref.getInstance().getPlaceList();
        if (fleetplacesList == null || fleetplacesList.isEmpty()){
            placesRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else {
            placesRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        onQueryTextChange(mSearchView.getQuery().toString());
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onPlacesSavedFailure(int code, String message) {
        // With no network connection the user gets a long, centered toast. Otherwise a
        // notification such as "500 Server error" appears only for a nonzero code with a non-empty
        // message.
        if(!Utilities.getInstance().isNetworkConnected()){
            Toast toast = Toast.makeText(context, R.string.no_internet_connection,Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else if(code != 0 && !message.isEmpty()){
            Utilities.generateNotification(context, code+" "+message);
        }
        refreshLayout.setRefreshing(false);
    }
}
