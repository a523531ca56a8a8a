/*
 * Lets the user view and set the vehicle odometer over the ELD service, in either km or miles.
 * initializeViews reads the JBus configuration and fills the text field from it, then sets up a
 * unit spinner that converts the shown value on change. On the set button, onViewClicked writes
 * the value through one of two paths. If the JBus characteristic is present, it patches the
 * config's raw odometer and writes it back. If not, and the GenX characteristic is present, it
 * sends a text command in 20-character chunks. Both paths then close the screen. configValue and
 * unitItem carry state from the read callback and spinner to the click handler.
 */
package com.zenterio.harpie.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.services.BlueToothGattServiceDescription;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DerivedOdometerFragment extends Fragment  implements View.OnClickListener {

    private HOSMain parentActivity;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initializeViews runs before ButterKnife.bind, so the odometer field is found with
        // findViewById. Only the set button click comes from the binding.
        View view = inflater.inflate(R.layout.bluelink_configurations, container, false);
        initializeViews(view);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    EditText odometerTextEdit;

    /**
     * These are one-element arrays so that the callback and the spinner listener below can change
     * them.
     */
    BlueToothGattServiceDescription.JBusConfigValue[] configValue;
    /**
     * The selected unit: 0 is Km and 1 is Mi, matching the spinner's item order.
     */
    final int[] unitItem = {0};
    private void initializeViews(View view) {
        parentActivity = (HOSMain) getActivity();
        ((BaseActivity) getActivity()).hideBottomBar();
        ((BaseActivity) getActivity()).setToolbar(getResources().getString(R.string.status_change), true);
        ((BaseActivity) getActivity()).navigationBack.setText("");
        ((BaseActivity) getActivity()).navigationBack.setOnClickListener(this);
        odometerTextEdit = view.findViewById(R.id.odometer);

        configValue = new BlueToothGattServiceDescription.JBusConfigValue[1];
        // The config and the spinner are set up only when this read delivers its value, so
        // configValue[0] stays null until then.
        parentActivity.eldService.readJbusConfigCharacteristics(value -> {
            configValue[0] = value;
            // The raw odometer is scaled by 0.005, so 200000 shows as 1000.00. The next steps
            // overwrite this text with the saved vehicle data.
            odometerTextEdit.setText(String.format(Locale.CANADA, "%.2f", value.odometer * 0.005));

            parentActivity.eldService.readGenxVSPCharacteristic();
            List<Double> data = VehicleUtils.getInstance().getSavedVehicleData();
            // A null first entry shows as 0.
            double odometer = data.get(0) != null ? data.get(0) : 0;
            odometerTextEdit.setText(String.format(Locale.ENGLISH, "%.2f", odometer));

            Spinner spinner = view.findViewById(R.id.unit_spinner);
            ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                    R.layout.support_simple_spinner_dropdown_item,
                    new String[]{"Km", "Mi"});
            adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // Selecting a unit converts the shown number only when it still looks like the
            // reference value. Text the user has edited is left alone.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    unitItem[0] = i;

                    // The reference is the saved odometer, or the config's raw value times 0.005
                    // when a config has been read.
                    double tmpOdometer = odometer;

                    if (configValue[0] != null) {
                        tmpOdometer = configValue[0].odometer * 0.005;
                    }

                    // Empty text and a lone "." are skipped, because Double.valueOf would throw on
                    // them.
                    if(odometerTextEdit.getText() != null && !odometerTextEdit.getText().toString().isEmpty() && !TextUtils.equals(odometerTextEdit.getText(), ".")){
                        double odometer = Double.valueOf(odometerTextEdit.getText().toString());
                        // Switching to Mi converts only if the text still equals the reference
                        // to two decimals, e.g. 1609.34 km becomes 1000.00. Edited text is left as typed.
                        if(i == 1){
                            if(String.format(Locale.ENGLISH, "%.2f", odometer).equals(String.format(Locale.ENGLISH, "%.2f", tmpOdometer))) {
                                odometerTextEdit.setText(String.format(Locale.CANADA, "%.2f", odometer / 1.609344));
                            }
                        } else if(i == 0) {
                            // Switching back to Km converts if the text is within 1 of the
                            // reference in miles. For example, 1000.00 against a reference of
                            // 1609.34 km (1000.0 mi) becomes 1609.34.
                            if((Math.abs(odometer - tmpOdometer / 1.609344) < 1)) {
                                odometerTextEdit.setText(String.format(Locale.CANADA, "%.2f", odometer * 1.609344));
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        });

        // The back handling is registered only while the fragment is attached to an activity.
        if (this.getActivity() != null) {
            this.parentActivity.handleBackPress(view, this.getActivity());
        }
    }

    @OnClick(R.id.setButton)
    public void onViewClicked(View view) {
        if(view.getId() == R.id.setButton) {
            // The JBus path takes precedence; GenX is used only when JbusConfigChar is null.
            if(this.parentActivity.eldService.JbusConfigChar != null) {
                // Nothing is written unless the config has been read, is at least 17 long, allows
                // setting the odometer and has JBus enabled. The screen still closes.
                if (configValue[0] != null && configValue[0].length >= 17 &&
                        configValue[0].fw_OdometerSetAllowed &&
                        configValue[0].jBusEnable > 0) {
                    try {
                        String odometer = odometerTextEdit.getText().toString();
                        double odometerKM = 0;
                        if(unitItem[0] == 1) {
                            // The typed value is turned back into raw units. For example, 1000 Mi
                            // becomes 1000 / 0.005 * 1.609344 = 321868.8, which the cast truncates
                            // to 321868. 1000 Km becomes 200000.
                            odometerKM = Double.parseDouble(odometer) / 0.005 * 1.609344;
                        } else {
                            odometerKM = Double.parseDouble(odometer) / 0.005;
                        }
                        configValue[0].odometer = (long) odometerKM;
                        this.parentActivity.eldService.writeJbusConfig(configValue[0]);
                    }catch (Throwable t){
                        // Nothing was set, so the screen stays, as for GenX below.
                        t.printStackTrace();
                        // Empty or non-numeric text ends up here, because parseDouble throws.
                        odometerTextEdit.setError(getString(R.string.enter_odometer));
                        return;
                    }
                }
            } else if (this.parentActivity.eldService.GenXSendChar != null) {
                // Unparsable text returns early, so the screen stays open and nothing is sent.
                String odometerKM = odometerTextEdit.getText().toString();
                double odometerValue;
                try {
                    odometerValue = Double.parseDouble(odometerKM);
                } catch (NumberFormatException e) {
                    return;
                }
                // The command always carries kilometres. A value in miles is multiplied by
                // 1.609344 first. For example, 1000 Km gives "…_KM=1000.0\r", which is 38
                // characters.
                odometerKM = "AT!GXAPP SETVEHICLEODOMETER_KM="+String.valueOf(unitItem[0] == 1 ? odometerValue *1.609344 : odometerValue)+"\r";

                // Split the command into 20-character chunks; each is written after the previous one is read back
                List<String> dataList = new ArrayList<>();
                // The 38-character example splits into chunks of 20 and 18 characters.
                int[] messageIndex = {0};
                while(messageIndex[0] < odometerKM.length()){
                    dataList.add(odometerKM.substring(messageIndex[0], Math.min(messageIndex[0] + 20,odometerKM.length())));
                    messageIndex[0] += 20;
                }

                messageIndex[0] = 0;
                // Each later chunk is written only after the read-back callback for the previous
                // write arrives. Nothing more is sent if a write returns false.
                if(this.parentActivity.eldService.writeVSPCharacteristic(dataList.get(messageIndex[0]))) {
                    parentActivity.eldService.readVSPRxCharacteristic(() -> {
                        messageIndex[0] += 1;
                        if (messageIndex[0] < dataList.size()) {
                            if (parentActivity.eldService.writeVSPCharacteristic(dataList.get(messageIndex[0]))) {
                                parentActivity.eldService.readVSPRxCharacteristic(() -> {
                                    messageIndex[0] += 1;
                                    if (messageIndex[0] < dataList.size()) {
                                        parentActivity.eldService.writeVSPCharacteristic(dataList.get(messageIndex[0]));
                                    }
                                });
                            }
                        }
                    });
                }

            }

            // This runs right after the writes are started, without waiting for the callbacks. It
            // also runs when the JBus config checks fail and nothing is written.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View view) {
        // The toolbar's navigationBack is the only view with this listener; it hides the keyboard
        // and then closes the screen.
        Utilities.hideKeyboard(getActivity());
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
