/*
 * A countdown dialog that asks a moving driver to continue driving or update duty status and then
 * closes itself. newInstance must be used to supply the countdown length in seconds and the host
 * activity, which is kept in a static field shared by all instances. onCreateView binds the
 * buttons, starts the CountDownTimer and registers a vehicle-motion listener on the ELDController
 * singleton. The timer's end, either button or a motion update each route through attemptDismiss.
 * onDismiss finishes the host activity and stops the controller's on-duty timer, while
 * onDestroyView and onDismiss both unregister the motion listener.
 */
package com.zenterio.harpie.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.DrivingDialogActivity;
import com.zenterio.harpie.controller.ELDController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dialog that reminds the driver to either continue driving
 * or update duty status.
 * Clicking either option stops the timer and closes the dialog.
 *
 * If neither option is clicked, the dialog closes when the
 * countdown ends or when the vehicle is no longer moving.
 *
 */
public class DrivingDialogFragment extends DialogFragment {

    private static final String TAG = "ELDDrivingDialogFragment";

    /**
     * Countdown length in seconds; it is multiplied by 1000 for the CountDownTimer and never
     * changes while counting.
     */
    long time;
    long totalTime;

    /**
     * Static, so it holds the most recent host set by newInstance or onAttach across every
     * instance of this dialog.
     */
    protected static DrivingDialogActivity activity;

    /**
     * Set by either button so that a timer finishing afterwards does not try to dismiss again.
     */
    boolean cancelTimer = false;
    boolean dismissed = false;

    protected ImageView icon;
    protected TextView iconText;
    protected TextView titleText;
    protected TextView sectionText;
    protected RelativeLayout iconLayout;
    protected Activity parentActivity;
    protected Button button;
    protected Button cancelButton;
    protected TextView clock;
    protected LinearLayout sectionLayout;
    protected LinearLayout buttonLayout;
    protected View buttonDivider;
    protected View.OnClickListener buttonListener;
    protected View.OnClickListener cancelButtonListener;
    protected DialogInterface.OnDismissListener dismissListener;
    protected Resources resources;

    /**
     * Retaining the instance keeps the fragment object across configuration changes.
     */
    public static DrivingDialogFragment newInstance(long time, long totalTime, DrivingDialogActivity activity) {
        DrivingDialogFragment d = new DrivingDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("time", time);
        args.putSerializable("total_time", totalTime);
        d.setArguments(args);
        d.setRetainInstance(true);
        DrivingDialogFragment.activity = activity;
        return d;
    }

    /**
     * The retained fragment, restored into a recreated activity, finishes that activity when it is
     * dismissed, and hands it to the controller with the driver's answer.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentActivity = getActivity();
        if (context instanceof DrivingDialogActivity) {
            activity = (DrivingDialogActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // After recreation the saved "time" holds the original length, so the countdown restarts
        // from the full value rather than the remaining seconds.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        time = args.getLong("time");

        final View view = inflater.inflate(R.layout.fragment_driving_dialog, container);

        iconLayout = (RelativeLayout) view.findViewById(R.id.iconLayout);
        clock = (TextView) view.findViewById(R.id.countDownClock);
        iconText = (TextView) view.findViewById(R.id.iconText);
        titleText =  (TextView) view.findViewById(R.id.titleText);
        sectionText = (TextView) view.findViewById(R.id.sectionText);
        sectionLayout = (LinearLayout) view.findViewById(R.id.sectionLayout);
        buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
        buttonDivider = view.findViewById(R.id.buttonDivider);
        button = (Button) view.findViewById(R.id.button);
        if (buttonListener != null) {
            button.setOnClickListener(buttonListener);
        }
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelButtonListener != null) {
                    cancelButtonListener.onClick(view);
                }
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });

        titleText.setVisibility(View.GONE);
        sectionLayout.setVisibility(View.VISIBLE);
        sectionText.setText(R.string.do_you_want_to_continue_driving_or_update_your_duty_status);
        cancelButton.setText(R.string.continue_driving);
        // This listener replaces the one set above, so the continue button reports true to the
        // controller, then dismisses.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimer = true;
                ELDController.getInstance().stillDrivingPromptCallback(parentActivity, true);
                attemptDismiss();
            }
        });

        buttonLayout.setVisibility(View.VISIBLE);
        button.setText(R.string.update_status);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimer = true;
                if(ELDController.getInstance().isScreenShowing(2)) {
                    attemptDismiss();
                }else {
                    attemptDismiss();
                }
            }
        });

        clock.setVisibility(View.VISIBLE);
        // With time = 90 the timer runs 90000 ms and ticks about every 1000 ms; the first tick
        // shows "01:30".
        countDownTimer = new CountDownTimer(time * 1000, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                long timeRemaining = millisUntilFinished;
                // Formatting the remaining milliseconds as a UTC date gives minutes and seconds;
                // counts of an hour or more wrap, since only mm:ss is shown.
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss",
                        Locale.CANADA);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentDateTime = sdf.format(new Date(timeRemaining ));
                clock.setText(String.format("seconds remaining: %s", currentDateTime));
            }

            @Override
            public void onFinish() {
                if(!cancelTimer){
                    attemptDismiss();
                }
            }
        }.start();

        vehicleMotionListener = new ELDController.VehicleMotionListener() {
            @Override
            public void update(int newState) {
                // Motion states 0 and 1 close the dialog; any other value is ignored.
                if (newState == 1 || newState == 0) {
                    attemptDismiss();
                }
            }
        };
        ELDController.getInstance().setVehicleMotionListener(vehicleMotionListener);

        return view;
    }

    private ELDController.VehicleMotionListener vehicleMotionListener;

    private CountDownTimer countDownTimer;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("time", time);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops ticks from writing to a clock view that is being torn down.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ELDController.getInstance().clearVehicleMotionListener(vehicleMotionListener);
        super.onDestroyView();
    }

    /**
     * The timer, both buttons and the motion listener can all call this, but the dismissed flag
     * lets dismiss() run only once. If dismissing throws, the flag is cleared so a later call can
     * retry, and the host activity is finished.
     */
    private void attemptDismiss() {
        if (!dismissed) {
            dismissed = true;
            try {
                dismissAllowingStateLoss();
            } catch (Exception ex) {
                dismissed = false;
                if (activity != null) {
                    activity.finish();
                }
                return;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal path lands here, so the host activity is finished and the on-duty timer
        // stopped however the dialog closed.
        if (activity != null) {
            activity.finish();
        }
        ELDController.getInstance().clearVehicleMotionListener(vehicleMotionListener);
        ELDController.getInstance().stopOnDutyTimer();
    }

}
