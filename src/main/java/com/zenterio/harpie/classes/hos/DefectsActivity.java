/*
 * Shows a searchable list of defect categories for one area, tractor or trailer, of an inspection
 * report passed in the intent, lets the user mark minor and major items, and returns the updated
 * report as the activity result. onCreate reads the extras, picks the area and keeps the other
 * area's defects aside. initTractorTab parses each entry of a string array as JSON into a
 * DefectModel and preselects the items the report already lists for that area. onImageClick stores
 * edits made in the list, and save rebuilds the report's defect list from the checked categories
 * plus the kept defects before finishOK returns it. mLstShown tracks whichever list the adapter
 * currently shows so click positions map to the right model.
 */
package com.zenterio.harpie.classes.hos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.DefectsViewAdapter;
import com.zenterio.harpie.classes.others.BaseActivity;
import com.zenterio.harpie.interfaces.OnImageClicked;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.Defect;
import com.zenterio.harpie.newModel.DefectModel;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.MajorModel;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class DefectsActivity extends BaseActivity implements OnImageClicked, SearchView.OnQueryTextListener {
    private RecyclerView mRvDefects;
    private DefectsViewAdapter defectsViewAdapter;
    /**
     * Full list for the chosen area; save reads only this list.
     */
    private ArrayList<DefectModel> mLstDefects;
    /**
     * The list the adapter currently shows: either the full list or a search result holding the
     * same DefectModel objects.
     */
    private ArrayList<DefectModel> mLstShown;
    private InspectionReport inspectionReport;
    private Log log;
    /**
     * saving is set on the first save and never cleared, so later save taps do nothing.
     */
    private boolean vehicleDefects = false, saving = false;
    private List<Defect> previousOtherDefects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defects);
        ButterKnife.bind(this);
        mRvDefects = findViewById(R.id.defects);
        SearchView searchView = findViewById(R.id.searchView);
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            log = (Log) bundle.getSerializable("extra_log");
            inspectionReport = (InspectionReport) bundle.getSerializable("extra_inspection_report");
            // Logs the whole received report as JSON at error level.
            Timber.e("JSONNNN::"+ Utilities.getInstance().getGson().toJson(inspectionReport));
            // Only the exact text "tractor" selects the vehicle area; any other value, or a
            // missing extra, selects trailer.
            vehicleDefects = TextUtils.equals(bundle.getString("extra_defect_area"), "tractor");
            // keep the defects of the other area so they survive the save
            previousOtherDefects = new ArrayList<>();
            // Tractor mode keeps what trailer_defects() returns, trailer mode keeps
            // vehicle_defects(); save puts these back ahead of the newly chosen ones.
            previousOtherDefects.addAll(vehicleDefects ? inspectionReport.trailer_defects() : inspectionReport.vehicle_defects());
            Timber.e("bundle inspection Report::"+ Utilities.getInstance().getGson().toJson(inspectionReport));
        }
        // initTractorTab reads log and inspectionReport, so the activity expects both extras to be
        // present.
        if (vehicleDefects)
            initTractorTab(getResources().getStringArray(R.array.tractor_defects_canada), "tractor");
        else
            initTractorTab(getResources().getStringArray(R.array.trailer_defects_canada), "trailer");
    }


    private void initTractorTab(String[] defects, String area) {
        List<String> lstDefects = new ArrayList<>();
        if (log.is_canada_cycle()) {
            lstDefects.addAll(Arrays.asList(defects));
            Timber.e("canada tractor defects:::"+ lstDefects);
        }
        else {
            lstDefects.addAll(Arrays.asList(defects));
            Timber.e("tractor defects :"+ lstDefects);
        }
        mLstDefects = new ArrayList<>();
        Type typeD;
        for (int i = 0; i < lstDefects.size(); i++) {
            // Each array entry is a JSON string describing one category with its minor and major
            // item lists.
            typeD = new TypeToken<DefectModel>() {
            }.getType();
            DefectModel def = Utilities.getInstance().getGson().fromJson(lstDefects.get(i), typeD);
            def.setArea(area);
            // The category is taken from the parsed name and every category starts unchecked.
            def.setCategory(def.getName());
            def.setClicked(false);
            // mark the entries already present in the report as selected
            if (inspectionReport.getDefects()!=null) {
                // Matching uses only the area and the item name, not the category, so a name
                // listed in two categories of the same area is selected in both. Example: a report
                // defect with area "tractor" and minor ["Horn"] selects the minor item named
                // "Horn" and checks its category.
                for (int pos = 0; pos< def.getMinor().size(); pos++){
                    for (int j = 0; j< inspectionReport.getDefects().size(); j++){
                        if (TextUtils.equals(inspectionReport.getDefects().get(j).getArea(), def.getArea())){
                            if (inspectionReport.getDefects().get(j).getMinor()!=null && inspectionReport.getDefects().get(j).getMinor().size()>0){
                                Type type;
                                for (int k = 0; k< inspectionReport.getDefects().get(j).getMinor().size(); k++){
                                    type = new TypeToken<MajorModel>() {
                                    }.getType();
                                    String os=inspectionReport.getDefects().get(j).getMinor().get(k);
                                    Timber.e("major defects1::"+os);
                                    Timber.e("minor defects1::"+def.getMinor().get(pos).getName());
                                    if (TextUtils.equals(os, def.getMinor().get(pos).getName())){
                                        def.getMinor().get(pos).setSelected(true);
                                        def.setChecked(true);
                                    }
                                }
                            }
                        }
                    }
                }

                // Same matching as above, applied to the major items.
                for (int pos = 0; pos< def.getMajor().size(); pos++){
                    for (int j = 0; j< inspectionReport.getDefects().size(); j++){
                        if (TextUtils.equals(inspectionReport.getDefects().get(j).getArea(), def.getArea())){
                            if (inspectionReport.getDefects().get(j).getMajor()!=null && inspectionReport.getDefects().get(j).getMajor().size()>0){
                                for (int k = 0; k< inspectionReport.getDefects().get(j).getMajor().size(); k++){
                                    String os=inspectionReport.getDefects().get(j).getMajor().get(k);
                                    Timber.e("majorsss1::"+os);
                                    Timber.e("majorsss1::"+def.getMajor().get(pos).getName());
                                    if (TextUtils.equals(os, def.getMajor().get(pos).getName())){
                                        def.getMajor().get(pos).setSelected(true);
                                        def.setChecked(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            mLstDefects.add(def);
        }
        // The adapter is built only after every category is parsed and preselected.
        setAdapter();
    }

    private void setAdapter() {
        // A new adapter over the full list replaces the old one, and mLstShown goes back to the
        // full list, so any search filter stops applying to positions.
        defectsViewAdapter = new DefectsViewAdapter(mLstDefects,this, this);
        mLstShown = mLstDefects;
        LinearLayoutManager llManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        // The layout manager and adapter are attached only when an application context is
        // available.
        if (getApplicationContext() != null) {
            mRvDefects.setLayoutManager(llManager);
            mRvDefects.setAdapter(defectsViewAdapter);
        }
    }
    @Override
    public void onImageClick(int position, DefectModel defect) {
        DefectModel target = mLstShown.get(position);
        target.setMinor(defect.getMinor());
        target.setMajor(defect.getMajor());
        // The category counts as checked when any minor or major item is selected. Example: no
        // minor selected and one major selected gives true; clearing all items gives false, and
        // save then leaves the category out.
        boolean majorCheck = false;
        for (int i = 0; i < defect.getMinor().size(); i++) {
            if (defect.getMinor().get(i).isSelected()) {
                majorCheck = true;
                break;
            }
        }
        for (int i = 0; i < defect.getMajor().size(); i++) {
            if (defect.getMajor().get(i).isSelected()) {
                majorCheck = true;
                break;
            }
        }
        target.setChecked(majorCheck);
        setAdapter();
    }

    private void save() {
        if (!saving){
            saving = true;
            List<Defect> newDefects = new ArrayList<>();
            // Each checked category becomes one Defect holding only the names of its selected
            // items. Example: minor [A selected, B not] and major [C selected] gives minor ["A"]
            // and major ["C"].
            for (int i=0;i<mLstDefects.size();i++) {
                if (mLstDefects.get(i).isChecked()) {
                    Defect defect = new Defect();
                    defect.setId(mLstDefects.get(i).getId());
                    defect.setArea(mLstDefects.get(i).getArea());
                    defect.setCategory(mLstDefects.get(i).getCategory());
                    List<String> os = new ArrayList<>();
                    for (int j = 0; j < mLstDefects.get(i).getMinor().size(); j++) {
                        if (mLstDefects.get(i).getMinor().get(j).isSelected()) {
                            os.add(mLstDefects.get(i).getMinor().get(j).getName());
                        }
                    }
                    defect.setMinor(os);

                    List<String> st = new ArrayList<>();
                    for (int j = 0; j < mLstDefects.get(i).getMajor().size(); j++) {
                        if (mLstDefects.get(i).getMajor().get(j).isSelected()) {
                            st.add(mLstDefects.get(i).getMajor().get(j).getName());
                        }
                    }
                    defect.setMajor(st);
                    newDefects.add(defect);
                }
            }
            // Creates the list when the report has none, so the clear and add steps below always
            // have a list to work on.
            if (inspectionReport.getDefects()==null){
                inspectionReport.defects=new ArrayList<>();
            }
            // Clearing drops the report's old entries for this area; the kept other-area defects
            // go first, then the new ones.
            inspectionReport.defects.clear();
            inspectionReport.defects.addAll(previousOtherDefects);
            inspectionReport.defects.addAll(newDefects);
            finishOK();
        }
    }

    /**
     * Returns the report under the same key it arrived with. If any step throws, a LogData is
     * built from the exception message and finish is not reached.
     */
    private void finishOK() {
        try {
            Intent data = new Intent();
            data.putExtra("extra_inspection_report", inspectionReport);
            setResult(Activity.RESULT_OK, data);
            hideSoftInput();
            finish();
        }
        catch (Exception e) {
            new LogData(e.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
        }
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit is not handled here; the submit button is disabled in onCreate and filtering
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Case-insensitive substring match on each DefectModel's toString; for example "brake"
        // matches text containing "Brakes". Empty text restores the full list.
        if (!TextUtils.isEmpty(newText)) {
            ArrayList<DefectModel> filteredList = new ArrayList<>();
            for (DefectModel defectModel : mLstDefects) {
                String t = defectModel.toString();
                if (t.toLowerCase().contains((newText.toLowerCase()))
                ) {
                    filteredList.add(defectModel);
                }
            }
            defectsViewAdapter.updateList(filteredList);
            // mLstShown must follow the adapter's list so onImageClick positions refer to the rows
            // on screen.
            mLstShown = filteredList;
            defectsViewAdapter.notifyDataSetChanged();
        } else {
            defectsViewAdapter.updateList(mLstDefects);
            mLstShown = mLstDefects;
            defectsViewAdapter.notifyDataSetChanged();
        }
        return true;
    }

    @OnClick({R.id.navigation, R.id.saveNavigation})
    public void onViewClicked(View view) {
        // Navigation closes without setting a result, so the caller gets RESULT_CANCELED;
        // saveNavigation saves and returns the report.
        switch (view.getId()) {
            case R.id.navigation:
                finish();
                break;
            case R.id.saveNavigation:
                save();
                break;
        }
    }

}
