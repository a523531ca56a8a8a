/*
 * Shows log entries in a RecyclerView and opens LogViewFragment for the entry tapped. The one
 * instance and its rows are held in static fields. newInstance creates the instance and copies the
 * given items only on its first call; after that, updateData replaces the rows in place.
 * onCreateView builds the adapter once and reuses it on later views. It also sets the host
 * BaseActivity's bottom bar, toolbar and back label. onClick handles that back label by popping
 * the back stack and selecting the first bottom tab.
 */
package com.zenterio.harpie.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.HOSLogsAdapter;
import com.zenterio.harpie.adapter.HOSLogsAdapter.ListItemHolder;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.interfaces.OnItemClickListener;
import com.zenterio.harpie.newModel.Log;

import java.util.ArrayList;
import java.util.List;

public class HOSLogsFragment extends BaseFragment implements View.OnClickListener {


    private static final String TAG = "HOSLogsFragment";
    @BindView(R.id.log_list_view)
    RecyclerView logListView;
    /**
     * Read by the adapter and by every update. After newInstance it is the same list object as
     * listItemsCopy, and updateData changes its contents rather than assigning a new list.
     */
    public static List<ListItemHolder> listItems = new ArrayList<>();
    Unbinder unbinder;
    HOSLogsAdapter adapter;
    /**
     * The one instance that newInstance returns. Being static, it outlives any activity, and
     * nothing in this class resets it.
     */
    static HOSLogsFragment singleton;

    private View view;
    private Context context;
    private Activity parentActivity;
    /**
     * Holds newInstance's copy of the caller's items, so later changes to the caller's list do not
     * alter the rows.
     */
    private static List<ListItemHolder> listItemsCopy = new ArrayList<ListItemHolder>();

    public HOSLogsFragment() {
    }

    /**
     * Only the first call creates the fragment and copies the items. Later calls return the same
     * instance and ignore their argument: called with 3 items and then with 5, it still holds the
     * 3 until updateData runs.
     */
    public static HOSLogsFragment newInstance(ArrayList<ListItemHolder> items) {
        if (singleton == null) {
            singleton = new HOSLogsFragment();
            listItemsCopy.clear();
            listItemsCopy.addAll(items);
            listItems = listItemsCopy;
        }
        return singleton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept to build the layout manager in onCreateView; cleared in onDetach.
        this.context = context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        parentActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentActivity = getActivity();
        // The host is cast to BaseActivity here and to HOSMain below, so any other host activity
        // throws ClassCastException.
        view = inflater.inflate(R.layout.logs_list_view, container, false);
        // ButterKnife sets logListView here, and the findViewById below assigns the same view
        // again.
        unbinder = ButterKnife.bind(this, view);
        ((BaseActivity) parentActivity).showBottomBar();
        ((BaseActivity)parentActivity).setToolbar(getResources().getString(R.string.logs), true);
        ((BaseActivity) getActivity()).navigationBack.setText(getResources().getString(R.string.dashboard));
        ((BaseActivity) getActivity()).navigationBack.setOnClickListener(this);

        ((BaseActivity) getActivity()).logDate.setVisibility(View.GONE);
        logListView = view.findViewById(R.id.log_list_view);
        logListView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        // The singleton keeps the adapter across view rebuilds, so returning from the back stack
        // reuses it with the current listItems.
        if (adapter == null) {
            adapter = new HOSLogsAdapter(listItems, new OnItemClickListener() {
                @Override
                public void onItemClick(final ListItemHolder listItemHolder) {
                    // A null holder, a row without a log, or a tap after the fragment has lost its
                    // activity does nothing.
                    if(listItemHolder != null) {
                        final Log log = listItemHolder.log;
                        if (log != null && getActivity() != null) {
                            try {
                                FragmentManager fragmentManager = null;
                                FragmentTransaction fragmentTransaction = null;
                                final LogViewFragment fragmentLoad = LogViewFragment.newInstance(log);
                                fragmentManager = getActivity().getSupportFragmentManager();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                // Replacing nav_container and adding the change to the back stack
                                // lets Back return to this list. Any exception is printed and the
                                // tap is dropped.
                                fragmentTransaction.replace(R.id.nav_container, fragmentLoad);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        llm.setOrientation(RecyclerView.VERTICAL);
        logListView.setLayoutManager(llm);
        logListView.setAdapter(adapter);
        logListView.setNestedScrollingEnabled(false);

        ((HOSMain) parentActivity).handleBackPress(view, getActivity());
        return view;
    }

    public void updateData(final List<ListItemHolder> items) {
        // Rows are replaced only when exactly 16 items arrive; any other size, including an empty
        // list, is ignored. The copy is taken first so later changes to the caller's list do not
        // reach the rows.
        if(items.size() == 16) {
            final List<ListItemHolder> listItemsCopyOnThread = new ArrayList<>(items);
            // parentActivity is set in onCreateView and cleared in onDetach. Without it no list is
            // shown, so the rows are updated directly.
            if (parentActivity == null) {
                HOSLogsFragment.listItems.clear();
                HOSLogsFragment.listItems.addAll(listItemsCopyOnThread);
                return;
            }
            // The swap and notifyDataSetChanged run together in one UI-thread task, so the adapter
            // is told of the change right after the list changes.
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HOSLogsFragment.listItems.clear();
                    HOSLogsFragment.listItems.addAll(listItemsCopyOnThread);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is detached before unbinding so the RecyclerView lets go of it, while the
        // fragment keeps it for the next onCreateView.
        logListView.setAdapter(null);
        unbinder.unbind();
        view = null;
    }


    @Override
    public void onClick(View view) {
        // Returns to the previous screen and sets the bottom bar back to tab 0.
        getActivity().getSupportFragmentManager().popBackStack();
        ((BaseActivity) parentActivity).bottomBar.setDefaultTabPosition(0);
    }



}
