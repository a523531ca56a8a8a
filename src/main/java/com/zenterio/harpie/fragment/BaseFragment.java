package com.zenterio.harpie.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's main fragments. parentActivity is the hosting activity, set when the fragment
 * is attached, so it is ready before onCreateView.
 */
public class BaseFragment extends Fragment {
    protected Activity parentActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentActivity = getActivity();
    }
}
