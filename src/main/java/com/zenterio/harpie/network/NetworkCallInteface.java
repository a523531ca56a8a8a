/*
 * Lists the operations a network layer offers: login, fetching tasks, vehicles, places, companies,
 * configuration, assets, DVIR and events, and sending tasks, messaging ids, inspection reports,
 * duty events and clock-ins. LoadDriversList is the only method that returns a value, and it
 * returns a list of Assest.
 */
package com.zenterio.harpie.network;

import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.ClockInRequest;
import com.zenterio.harpie.newModel.ConfigRequest;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.FCMRequest;
import com.zenterio.harpie.newModel.Task;

import java.util.List;

public interface NetworkCallInteface {
    void Login(String url, String s,ConfigRequest request);
    void getTaskFromServer();
    void getVehicleList();
    void getPlacesList();
    void dispatchTask(Task task,boolean update);
    void getCompanyAndCarriers();
    void getConfigFromServer(String authToken);
    void getNewAssest();
    void getAllNewAssets();
    void updateFCMId(FCMRequest object);
    void getDVIRData(Assest assest);
    void getEventsData(Assest assest);
    void postInspectionReport(String sendError);
    void dumpAllDutyEvents(List<Event> events);
    List<Assest> LoadDriversList(boolean isGetAll);
    void doClockIn(String updateMode, String username, ClockInRequest clockInRequest);
}
