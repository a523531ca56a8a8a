/*
 * Keeps a Bluetooth LE link to an ELD device alive in an Android service that stays alive between
 * activity restarts. A static monitor thread checks the driver, the vehicle and the ELD setting
 * about every two seconds. When no GATT service is held, it builds a new
 * BlueToothConnectionManager aimed at the selected vehicle's reference address. Service discovery
 * starts a setup thread that picks the data service, turns on notifications and queues its
 * characteristics. Those are then read one at a time through the single read callback, parsed into
 * a BlueLinkMessage and handed to HandleMessageClass. Config and VSP calls pause monitoring and
 * swap that one callback, so only one reader is active at a time.
 */
package com.zenterio.harpie.services;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.BlueLinkMessage;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.BlueToothConnectionManager;
import com.zenterio.harpie.singleton.LifeCycleHandler;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import org.apache.commons.collections4.queue.CircularFifoQueue;

import timber.log.Timber;

/**
 * Maintain and manage a Bluetooth connection. Allows us
 * to hang on to our device connection to the ELD device while
 * the activity / fragment is destroyed / recreated. Listeners
 * can be added / removed.
 */
public class ELDService extends Service {

  private static final String TAG = ELDService.class.getSimpleName();

  /**
   * Used only as a guard in monitorDeviceConnection: no connect attempt is made within 10 s of the
   * last disconnect.
   */
  private static final int MONITOR_THREAD_TICK_TIME = 10000;

  // Binder handing this service out to bound clients
  public class LocalBinder extends Binder {
    /**
     * Returns the enclosing service, so bound clients call its public methods directly on the same
     * instance.
     */
    public ELDService getInstance() {
      return ELDService.this;
    }
  }

  /**
   * Listeners told about a completed connection; addConnectionListener keeps out nulls and
   * duplicates.
   */
  private ArrayList<ELDDeviceConnectionListener> eldDeviceConnectionListeners = new ArrayList<>();
  /**
   * Starts true; monitorDeviceConnection sets it false when the adapter was null, and only
   * setAllowRetry sets it back.
   */
  private boolean allowRetry = true;
  /**
   * Written from the monitor thread and from connection callbacks; each monitor tick resets it
   * from whether gattService is set.
   */
  public boolean connected = false;
  /**
   * Cleared while a config or VSP read or write is pending, so the monitor tick skips
   * monitorDeviceConnection. Otherwise that tick would restart the read pass and replace the read
   * callback.
   */
  private boolean monitorConnection = true;
  /**
   * Set true when a read pass is queued and false when readData issues a read.
   */
  private boolean allowRead = false;
  /**
   * Zero until the first attempt; afterwards the retry timeout is measured from the latest
   * attempt.
   */
  private long connectAttemptTime = 0;
  /**
   * Zero means no disconnect yet; then the time since disconnect equals the current epoch time, so
   * the 10 s guard always passes.
   */
  private long disconnectTime = 0;
  /**
   * Once true, the monitor loop ends at its next check and no restart is scheduled;
   * closeConnection and cleanUp set it.
   */
  public boolean finishing = false;

  @Override
  public IBinder onBind(Intent intent) {
    // The same binder instance is returned for every bind.
    return binder;
  }

  private final IBinder binder = new LocalBinder();
  /**
   * A non-null value is what the monitor treats as connected. initializeBLEService sets it;
   * disconnect, pause and cancel clear it.
   */
  BluetoothGattService gattService;
  /**
   * These are filled lazily. JbusConfigChar is filled by the readJbusConfigCharacteristics
   * callback, and the two GenX ones by readGenxVSPCharacteristic; writes need them set first.
   */
  public BluetoothGattCharacteristic JbusConfigChar, GenXReceiveChar, GenXSendChar;
  public BlueToothGattServiceDescription.EditableJBusConfigCharacteristicDescription JbusConfigCharDescription;
  public BlueToothGattServiceDescription.GenXVSPSendCharacteristicDescription GenXSendCharDescription;

  public BlueToothGattServiceDescription.GenXVSPReceiveCharacteristicDescription GenXReceiveCharDescription;
  /**
   * Describes gattService and maps each characteristic UUID to the description used to decode its
   * value.
   */
  BlueToothGattServiceDescription gattServiceDescription;
  /**
   * Setup thread; initializeBLEService starts a new one only when this is null or dead.
   */
  private Thread bleServiceThread;
  List<BluetoothGattCharacteristic> characteristics;
  /**
   * Static, so it is shared across service instances. Each connect attempt closes the old manager
   * and replaces it.
   */
  public static BlueToothConnectionManager btManager;
  //monitor thread values for various BLE-states
  private static final long[][] BLUETOOTH_RETRY_TIMES = {{1000 * 60 * 75, 1000 * 60 * 10}, {1000 * 60 * 45, 1000 * 60}, {0, 1000 * 15}};
  /**
   * At most one monitor thread runs, because startMonitorThread does nothing while this one is
   * alive.
   */
  private static Thread monitorThread;
  /**
   * The monitor loop keeps running only while this still equals the id it was started with.
   */
  private static String monitorThreadID;
  /**
   * True after onStartCommand and false after onDestroy.
   */
  public static boolean serviceRunning = false;
  public boolean isEngineRunning;
  /**
   * Characteristics waiting to be read, consumed one per read callback by readData.
   */
  Queue<BluetoothGattCharacteristic> queue;
  /**
   * The message built up over one read pass; readCharacteristics replaces it at the start of each
   * pass.
   */
  BlueLinkMessage ble;
  private BlueLinkMessage previousMessage;
  LocationService LocationService;


  /**
   * Created in onCreate and unbound in cleanUp.
   */
  ServiceConnection serviceConnection;

  @Override
  public void onCreate() {
    super.onCreate();

    // Contexts are handed to the singletons first, because the preference reads below and in the
    // monitor thread depend on them.
    SharedPref.getInstance().setContext(getApplicationContext());
    Utilities.setContext(getApplicationContext());
    // The adapter is looked up before the monitor thread starts, so the first tick can use it.
    initBluetoothAdapter();
    // Holds at most 10 entries, dropping the oldest on overflow. For example, a service with 12
    // described characteristics has only its last 10 read.
    queue = new CircularFifoQueue<>(10);
    characteristics = new ArrayList<>();
    setAllowRetry();
    // Zero delay; if a monitor thread from an earlier instance is still alive, this call does
    // nothing.
    startMonitorThread("on-create_" + UUID.randomUUID().toString(), 0);
    // Runs as a foreground service only when the controller supplies a notification.
    updateNotification();
    serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceDisconnected(ComponentName name) {
        //unbinded
        LocationService = null;
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        LocationService.LocalBinder myBinder = (LocationService.LocalBinder) service;
        LocationService = myBinder.getService();
      }
    };
    Intent intent = new Intent(this, LocationService.class);
    // BIND_AUTO_CREATE starts LocationService if needed; the field is set only once
    // onServiceConnected arrives.
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Restores the last engine state from preferences, defaulting to false.
        isEngineRunning = SharedPref.getInstance().getValueFromSharedPreference("engineState", false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The static flag is cleared before teardown, so other code sees the service as stopped.
    serviceRunning = false;
    if (btManager != null) {
      btManager.close();
    }
    // cleanUp also sets finishing, which ends the monitor loop without a restart.
    cleanUp();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    // START_STICKY asks the system to restart the service after it is killed. Each start clears
    // connected until the monitor sees a GATT service.
    connected = false;
    serviceRunning = true;
    return START_STICKY;
  }

  /**
   * Initialize the service. Need a valid btManager to be set.
   */
  public void initializeBLEService() {
    // Drops reads left over from the previous pass before setup runs.
    queue.clear();
    // A call made while a setup thread is still running is ignored.
    if (bleServiceThread == null || !bleServiceThread.isAlive()) {
      bleServiceThread =
          new Thread(
              new Runnable() {
                @Override
                public void run() {
                  // Sets the vehicle motion flag from the last logged event before any
                  // characteristic data arrives.
                  ELDController.getInstance().updateNotification();
                  init();
                  // Every service is scanned with no break, so if both titles match, the later
                  // service wins.
                  for (int i = 0; i < btManager.getServices().size(); i++) {
                    BluetoothGattService service = (BluetoothGattService) btManager.getService(i);
                    BlueToothGattServiceDescription serviceDescription =
                        BlueToothGattServiceDescription.getServiceDescription(service.getUuid());
                    if (serviceDescription != null) {
                      if (serviceDescription.getTitle().equals("JBus Data")
                          || serviceDescription.getTitle().equals("HOS Service")) {
                        gattService = service;
                        gattServiceDescription = serviceDescription;
                      }
                    }
                  }
                  // If no data service matched, gattService keeps its earlier value, which is null
                  // after a disconnect, and the monitor keeps treating the link as down.
                  if (gattService != null) {
                    btManager.setupNotificationForCertainCharacteristic(
                        gattService.getCharacteristics());
                    // Starts the sequential read chain over the service's described
                    // characteristics.
                    readCharacteristics();
                  }
                  String threadID = "thread-died_" + UUID.randomUUID().toString();
                  // A 10 s delay, and this call does nothing while a monitor thread is still
                  // alive.
                  startMonitorThread(threadID, 10000);
                  updateNotification();
                }
              });
      bleServiceThread.start();
    }
  }

  /**
   * Write out the JBus config characteristic to the device.
   */
  public void writeJbusConfig(BlueToothGattServiceDescription.JBusConfigValue valueS) {
    // Needs JbusConfigChar and its description, which only the readJbusConfigCharacteristics
    // callback sets. Nothing is written when the description rejects the value.
    if (JbusConfigCharDescription.setCharacteristicValue(JbusConfigChar, valueS)) {
      // Monitoring is paused for the sleep and the write. The sleep blocks the calling thread for
      // one second.
      monitorConnection = false;
      //sleep 1 second before writing config
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      btManager.writeCharacteristic(JbusConfigChar);
      monitorConnection = true;
    }
  }

  /**
   * read the JBus config char from the device.
   */
  public void readJbusConfigCharacteristics(final ReadJBusConfigListener listener) {
    BluetoothGattService service = null;
    BlueToothGattServiceDescription finalServiceDescriptionS = null;
    // Takes the first service whose description is titled "Configuration"; when none matches, the
    // listener is never called.
    for (int i = 0; i < btManager.getServices().size(); i++) {
      BluetoothGattService candidate = (BluetoothGattService) btManager.getService(i);
      BlueToothGattServiceDescription serviceDescriptionS =
          BlueToothGattServiceDescription.getServiceDescription(candidate.getUuid());
      if (serviceDescriptionS != null) {
        if (serviceDescriptionS.getTitle().equals("Configuration")) {
          service = candidate;
          finalServiceDescriptionS = serviceDescriptionS;
          break;
        }
      }
    }
    if (service != null) {
      for (BluetoothGattCharacteristic gattCharacteristic : service.getCharacteristics()) {
        BlueToothGattServiceDescription.CharacteristicDescription characteristicDescription =
            finalServiceDescriptionS.getCharacteristicDescription(gattCharacteristic.getUuid());
        if (characteristicDescription != null) {
          // Acts only on the first characteristic named "JBus config".
          if (characteristicDescription.getName().equals("JBus config")) {
            monitorConnection = false;
            //sleep 1 second before reading config
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }

            final BlueToothGattServiceDescription finalServiceDescriptionS1 = finalServiceDescriptionS;
            // This replaces the single read callback on btManager, so the ELD read chain stops
            // until the next monitor tick calls readCharacteristics.
            btManager.setCharacteristicCallback(
                new BlueToothConnectionManager.CharacteristicReadCallback() {
                  @Override
                  public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
                    BlueToothGattServiceDescription.CharacteristicDescription
                        characteristicDescription =
                            finalServiceDescriptionS1.getCharacteristicDescription(
                                characteristic.getUuid());
                    if (characteristicDescription != null) {
                      if (characteristicDescription.getName().equals("JBus config")) {
                        BlueToothGattServiceDescription.EditableJBusConfigCharacteristicDescription
                            editableJBusConfigCharacteristicDescription =
                                (BlueToothGattServiceDescription.EditableJBusConfigCharacteristicDescription)
                                    characteristicDescription;
                        // Keeps the characteristic and its description so writeJbusConfig can use
                        // them later.
                        JbusConfigCharDescription = editableJBusConfigCharacteristicDescription;
                        JbusConfigChar = characteristic;
                        BlueToothGattServiceDescription.JBusConfigValue jBusConfigValueS =
                            editableJBusConfigCharacteristicDescription.getJBusConfigValue(
                                characteristic);
                        listener.configReceived(jBusConfigValueS);
                      }
                    }
                    // Monitoring resumes only when a read result arrives; if none arrives, it
                    // stays paused.
                    monitorConnection = true;
                  }
                });
            btManager.readCharacteristic(gattCharacteristic);
            break;
          }
        }
      }
    }
  }

  /**
   * write the vsp commands available to the genx device.
   */
  public boolean writeVSPCharacteristic(String value) {
    Timber.d(value);
    // Needs GenXSendChar, which readGenxVSPCharacteristic sets. Returns false without writing when
    // setValue rejects the string.
    if (GenXSendChar.setValue(value)) {
      monitorConnection = false;
      //sleep 1 second before writing
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      // Monitoring resumes before the write is issued, so the pause covers only the one-second
      // sleep.
      monitorConnection = true;
      return btManager.writeCharacteristic(GenXSendChar);
    }
    return false;
  }

  /**
   * read the VSP characteristic on the genx device.
   */
  public void readVSPRxCharacteristic(final ReadGenXVSPListener readGenXVSPListener) {
    // Replaces the read callback. Results for other UUIDs are ignored, so the ELD read chain stays
    // stopped while this callback is installed.
    btManager.setCharacteristicCallback(
        new BlueToothConnectionManager.CharacteristicReadCallback() {
          @Override
          public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
            if (characteristic
                .getUuid()
                .toString()
                .equalsIgnoreCase(GenXSendChar.getUuid().toString())) {
              // Compares the value with twenty zero bytes; on a match the listener is called,
              // otherwise the same characteristic is read again, repeating with no limit.
              if (Arrays.equals(characteristic.getValue(), new byte[20])) {
                //we have read successfully
                readGenXVSPListener.VSPCharacteristicRead();
              } else {
                //loop until read is successfully done
                btManager.readCharacteristic(GenXSendChar);
              }
            }
          }
        });
    btManager.readCharacteristic(GenXSendChar);
  }

  /**
   * read the vsp characteristics which are available in the genx service's characteristic.
   */
  public void readGenxVSPCharacteristic() {
    BluetoothGattService service = null;
    BlueToothGattServiceDescription finalServiceDescriptionS = null;
    // Takes the first service titled "VSPService", then maps its "AT Command" characteristic to
    // send and "AT Receive" to receive.
    for (int i = 0; i < btManager.getServices().size(); i++) {
      BluetoothGattService candidate = (BluetoothGattService) btManager.getService(i);
      BlueToothGattServiceDescription serviceDescriptionS =
          BlueToothGattServiceDescription.getServiceDescription(candidate.getUuid());
      if (serviceDescriptionS != null) {
        if (serviceDescriptionS.getTitle().equals("VSPService")) {
          service = candidate;
          finalServiceDescriptionS = serviceDescriptionS;
          break;
        }
      }
    }
    if (service != null) {
      for (BluetoothGattCharacteristic gattCharacteristic : service.getCharacteristics()) {
        BlueToothGattServiceDescription.CharacteristicDescription characteristicDescription =
            finalServiceDescriptionS.getCharacteristicDescription(gattCharacteristic.getUuid());
        if (characteristicDescription != null) {
          if (characteristicDescription.getName().equals("AT Command")) {
            // The casts expect those descriptions to be of the send and receive subtypes.
            GenXSendCharDescription =
                (BlueToothGattServiceDescription.GenXVSPSendCharacteristicDescription)
                    characteristicDescription;
            GenXSendChar = gattCharacteristic;
          } else if (characteristicDescription.getName().equals("AT Receive")) {
            GenXReceiveCharDescription =
                (BlueToothGattServiceDescription.GenXVSPReceiveCharacteristicDescription)
                    characteristicDescription;
            GenXReceiveChar = gattCharacteristic;
          }
        }
      }
    }
  }

  /**
   * read BLE characteristics and push into queue.
   */
  private synchronized void readCharacteristics() {
    try {
      // Each pass starts a fresh message, so fields not read in this pass are left at their
      // defaults.
      ble = new BlueLinkMessage();
      if (gattService != null) {
        characteristics.clear();
        queue.clear();
        // Only characteristics that have a description are queued; unknown UUIDs are skipped.
        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
          BlueToothGattServiceDescription.CharacteristicDescription characteristicDescription =
              gattServiceDescription.getCharacteristicDescription(gattCharacteristic.getUuid());
          if (characteristicDescription != null) {
            characteristics.add(gattCharacteristic);
          }
        }
      }
      if (characteristics != null && characteristics.size() != 0) {
        queue.addAll(characteristics);
      }
      allowRead = true;
      // Each read result is parsed and then readData issues the next read, so only one read is
      // outstanding at a time.
      btManager.setCharacteristicCallback(
          new BlueToothConnectionManager.CharacteristicReadCallback() {

            @Override
            public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
              // Locks the same monitor as readCharacteristics and readData, so a new pass cannot
              // reset the queue in the middle of a callback.
              synchronized (ELDService.this) {
              // The cast expects every described characteristic of this service to be a text
              // description.
              BlueToothGattServiceDescription.TextCharacteristicDescription
                  characteristicDescription =
                      (BlueToothGattServiceDescription.TextCharacteristicDescription)
                          gattServiceDescription.getCharacteristicDescription(
                              characteristic.getUuid());
              if (characteristicDescription != null) {
                parseMessages(
                    characteristicDescription.getName(),
                    characteristicDescription.getCharacteristicJsonValue(characteristic));
                // These two characteristics are handled at once. Example with queue [Engine State,
                // Engine ECM, General]: handleMessages runs after ECM, after General, and again
                // when readData finds the queue empty, so it runs three times with the same
                // message.
                if (TextUtils.equals(characteristicDescription.getName(), "Engine ECM")
                    || TextUtils.equals(characteristicDescription.getName(), "General")) {
                  HandleMessageClass.getInstance().handleMessages(ble);
                }
              }
              readData();
              }
            }
          });
      // Issues the first read; any exception during setup ends the method with no other effect.
      readData();
    } catch (Exception e) {}
  }

  /**
   * disconnect from service. stop reading data from characteristics.
   */
  public void closeConnection() {
    if (btManager != null) {
      // Disconnects but keeps the manager; connectToELD closes it before the next attempt.
      btManager.disconnect();
    }
    // Setting finishing here means the monitor loop stops after this call.
    finishing = true;
    connected = false;
    ELDController.getInstance().setConnectedBluetoothAddress(null);
    updateNotification();
    ELDController.getInstance().clearUserCurrentVehicle();
    // Dropping the reference lets a later initializeBLEService start a new setup thread.
    bleServiceThread = null;
    // Feeds the retry backoff in monitorDeviceConnection and getTimeOutTime.
    disconnectTime = System.currentTimeMillis();
  }

  /**
   * pause from service.
   */
  public void pauseConnection() {
    if (btManager != null) {
      // Closes the link without setting finishing, so the monitor sees no GATT service and
      // reconnects once its timeouts allow.
      btManager.close();
    }
    gattService = null;
    JbusConfigChar = null;
    GenXSendChar = null;
  }

  /**
   * read the data from the characteristic.
   */
  public synchronized void readData() {
    // Issues one read per call; the read callback calls back in here to continue the chain.
    if (!queue.isEmpty()) {
      allowRead = false;
      if (btManager != null) {
        // Nothing is polled when btManager is null, so the queue keeps its entries.
        BluetoothGattCharacteristic temp = queue.poll();
        btManager.readCharacteristic(temp);
      }
    } else {
      // An empty queue means the pass is complete, and the assembled message is handed on.
      HandleMessageClass.getInstance().handleMessages(ble);
    }
  }

  /**
   * a monitor thread which monitor the connection status between device and elog.
   * if it finds device or ble is disconnected it will reconnect asap.
   */
  public void startMonitorThread(final String id, final int delay) {
    Timber.i(
        "startMonitorThread: "
            + id
            + " "
            + monitorThreadID
            + " monitorThread: "
            + (monitorThread == null ? null : "not-null alive: " + monitorThread.isAlive())
            + " finishing: "
            + finishing
            + " delay: "
            + delay);
    // Only one thread runs at a time; this call is a no-op while the current monitor thread is
    // alive.
    if (monitorThread == null || !monitorThread.isAlive()) {
      monitorThreadID = id;
      monitorThread =
          new Thread(
              new Runnable() {

                @Override
                public void run() {
                  try {
                    // The initial delay lets callers wait, such as 30 s after the monitor loop
                    // ends or 10 s after BLE setup, before the first tick.
                    Thread.currentThread().sleep(delay);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  while (TextUtils.equals(monitorThreadID, id) && !ELDService.this.finishing) {
                    // Clears the controller's connected address whenever no GATT service is held.
                    if (gattService == null) {
                      ELDController.getInstance().setConnectedBluetoothAddress(null);
                    }
                    if (monitorConnection) {
                      monitorDeviceConnection();
                    }
                    // With no main driver or no selected vehicle, the connection is closed, the
                    // service leaves the foreground and the thread exits. Since closeConnection
                    // sets finishing, no restart follows.
                    if (AssestUtils.getInstance().getMainDriver() == null) {
                      closeConnection();
                      removeGroup();
                      return;
                    }
                    if (VehicleUtils.getInstance().getQvsSelectedVehicle() == null) {
                      closeConnection();
                      removeGroup();
                      return;
                    }
                    // The thread also exits when ELD is disabled. Otherwise it waits two seconds
                    // before the next tick.
                    if (!LogsController.getInstance().eldEnabled()) {
                      closeConnection();
                      return;
                    } else {
                      try {
                        Thread.currentThread().sleep(2000);
                      } catch (Exception exe) {
                        exe.printStackTrace();
                      }
                    }
                  }
                  //thread died here
                  Timber.e("****************************************");
                  Timber.e("monitor thread died: " + id);
                  Timber.e("****************************************");
                  // Reached only when the id changed or finishing was set. The null lets the
                  // restart below pass the isAlive check.
                  monitorThread = null;
                  // Restarts after 30 s with a new id unless the service is finishing.
                  if (!ELDService.this.finishing) {
                    startMonitorThread(
                        "monitor-thread-restart_" + UUID.randomUUID().toString(), 30000);
                  }
                }
              });
      monitorThread.start();
    }
  }

  private void init() {
    initDriving();
  }

  private void initDriving() {
    // Motion is 1 when the last logged event was driving, else 0.
    ELDController.getInstance()
        .setVehicleMotion(LogsController.getInstance().isLastEventDriving() ? 1 : 0);
  }

  /**
   * parse the respective messages from Gatt characteristic.
   */
  private void parseMessages(String title, final JsonObject jsonObject) {
    // Dispatches on the characteristic's name; names not listed leave the message unchanged.
    Gson gson = new GsonBuilder().create();
    Type type = new TypeToken<Map<String, Object>>() {}.getType();

    switch (title) {
      case "Engine State(1a01)":
        Map<String, Object> map1 = gson.fromJson(jsonObject.toString(), type);
        ble.setBl_en_state((String) map1.get("Engine State"));
        break;
      case "RPM,speed,load etc.(1a02)":
        // The key names differ between characteristics, such as "EngineHours" here and "Engine
        // hours" below, so each case reads its own keys.
        ble.bl_en_speed = jsonObject.get("Speed").getAsString();
        ble.bl_en_rpm = jsonObject.get("RPM").getAsString();
        break;
      case "Engine ECM":
        ble.bl_en_speed = jsonObject.get("Speed").getAsString();
        ble.bl_en_rpm = jsonObject.get("RPM").getAsString();
        ble.veh_odo = jsonObject.get("Odometer").getAsDouble();
        ble.bl_eng_hrs = jsonObject.get("EngineHours").getAsString();
        break;
      case "Odometer (filtered total distance) and engine hours (1a04)":
        // the odometer value is itself a JSON document held in a string
        String json = jsonObject.get("Odometer").getAsString();
        JsonElement jelement = new JsonParser().parse(json);
        JsonObject object = jelement.getAsJsonObject();
        ble.veh_odo = object.get("Odometer").getAsDouble();
        ble.bl_eng_hrs = jsonObject.get("Engine hours").getAsString();
        break;
      case "General":
        ble.ignition = jsonObject.get("Ignition").getAsString();
        break;
    }
  }

  /**
   * clean the services which are already initiated.
   */
  private void cleanUp() {
    // Unbinding a connection that is not bound throws; the exception is caught so finishing is
    // still set.
    try {
      unbindService(serviceConnection);
    } catch (Exception e) {
      e.printStackTrace();
    }
    finishing = true;
  }

  public void cancelConnect() {
    Timber.e("cancelConnect");
    // Clears the vehicle first, then tears down the link and ends monitoring through
    // closeConnection.
    ELDController.getInstance().clearUserCurrentVehicle();

    if (btManager != null) {
      btManager.close();
    }
    gattService = null;
    JbusConfigChar = null;
    GenXSendChar = null;

    ELDService.this.closeConnection();
  }

  public static boolean isConnected(Context context) {
    // A null receiver returns the last sticky USB state broadcast. The result reports that USB
    // state, not the Bluetooth link.
    Intent intent = context.registerReceiver(null, new IntentFilter(new IntentFilter("android.hardware.usb.action.USB_STATE")));
    return intent.getExtras().getBoolean("connected");
  }

  private void updateNotification() {
    // A null notification takes the service out of the foreground and removes the notification,
    // then asks the controller to refresh.
    Notification notification = ELDController.getInstance().getNotification(null);
    if (notification != null) {
      startForeground(ELDController.NOTIFICATION_ID, notification);
    } else {
      stopForeground(true);
      ELDController.getInstance().updateNotification();
    }
  }

  private void initBluetoothAdapter() {
    connected = false;
    BluetoothManager mBluetoothManager =
        (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    // The adapter stays null on devices without a Bluetooth manager; the monitor retries this
    // lookup.
    if (mBluetoothManager != null) {
      mBluetoothAdapter = mBluetoothManager.getAdapter();
    }
  }

  public void setAllowRetry() {
    allowRetry = true;
  }

  private BluetoothAdapter mBluetoothAdapter;

  /**
   * called on every monitor tick: checks the connection to the ELD device and
   * tries to connect when there is none, otherwise reads the characteristics again.
   */
  private void monitorDeviceConnection() {
    // Asks to switch Bluetooth on if it is off. The connect is still skipped this tick because the
    // adapter does not yet report enabled.
    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
      mBluetoothAdapter.enable();
    }

    final Assest driver = AssestUtils.getInstance().getMainDriver();

    long diffBetweenDisconnectionNowS = Math.abs(System.currentTimeMillis() - disconnectTime);

    boolean allowCall = allowRetry && driver != null && VehicleUtils.getInstance().getQvsSelectedVehicleID() != null;

    // Before any disconnect, 0 is passed, which matches the last table row and gives a 15 s
    // timeout.
    long timeOutTime = getTimeOutTime(disconnectTime == 0 ? 0 : diffBetweenDisconnectionNowS);
    // No new attempt is made within the timeout of the last one. For example, 10 s after an
    // attempt with a 15 s timeout, the connect is skipped.
    if (connectAttemptTime != 0
        && Math.abs(System.currentTimeMillis() - connectAttemptTime) < timeOutTime) {
      allowCall = false;
    }
    if (diffBetweenDisconnectionNowS < MONITOR_THREAD_TICK_TIME) {
      allowCall = false;
    }
    // A missing adapter is looked up again, and retries stay off until setAllowRetry is called.
    if (mBluetoothAdapter == null) {
      initBluetoothAdapter();
      allowRetry = false;
    }
    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
      allowCall = false;
    }
    // The link counts as up only once a data service has been found, not merely when GATT
    // connects.
    connected = gattService != null;
    if (!connected) {
      Timber.d("not connected");
      Vehicle vehicle = VehicleUtils.getInstance().getQvsSelectedVehicle();
      // The vehicle reference is used as the device's Bluetooth address.
      if (vehicle != null && !TextUtils.isEmpty(vehicle.getReference())) {
        Timber.d("vehicle != null , vehicle.connected mac not empty");
        if (allowCall) {
          Timber.d("allow, will try to connect to ELD");
          // Set on every attempt, so the timeout check above measures from the latest attempt.
          connectAttemptTime = System.currentTimeMillis();
          try {
            // getRemoteDevice throws on a malformed address, and a null adapter throws here too.
            // Both are caught, and a later tick tries again.
            connectToELD(
                mBluetoothAdapter.getRemoteDevice(
                    vehicle.getReference() != null ? vehicle.getReference() : ""));
          } catch (Exception exception) {
            exception.printStackTrace();
          }
        }
      }
    } else {
      updateNotification();
      // While connected, every tick starts a new read pass, clearing the queue and reinstalling
      // the ELD read callback.
      readCharacteristics();
    }
  }

  public long getTimeOutTime(long diffBetweenDisconnectionNowS) {
    // The rows of BLUETOOTH_RETRY_TIMES are pairs of minimum disconnect time and timeout, ordered
    // from the longest minimum down, and the first row reached wins. For example, 50 minutes gives
    // 60000 ms, 80 minutes gives 10 minutes, and anything under 45 minutes gives 15000 ms.
    long timeOutTime = 15000;
    for (long[] retryLenghts : BLUETOOTH_RETRY_TIMES) {
      if (diffBetweenDisconnectionNowS >= retryLenghts[0]) {
        timeOutTime = retryLenghts[1];
        break;
      }
    }
    // while the app is in the foreground, use the short timeout and restart the disconnect timer
    if (timeOutTime != 15000 && LifeCycleHandler.isApplicationInForeground()) {
      timeOutTime = 15000;
      // Side effect: resetting disconnectTime here also restarts the 10 s post-disconnect guard in
      // monitorDeviceConnection.
      disconnectTime = System.currentTimeMillis();
    }
    return timeOutTime;
  }

  private void connectToELD(final BluetoothDevice device) {
    Timber.d("I will try to connect");
    // The previous manager is closed so only one GATT client is open at a time.
    if (btManager != null) {
      btManager.close();
    }
    btManager = new BlueToothConnectionManager(ELDService.this, device);
    btManager.setCallback(
        new BlueToothConnectionManager.BlueToothConnectionManagerCallback() {
          @Override
          public void onConnectionStateChange() {

            switch (btManager.getConnectionState()) {
              case BluetoothAdapter.STATE_DISCONNECTED:
                Timber.d("The State is:" + "STATE_DISCONNECTED");

                // Dropping the service and characteristics makes the next tick treat the link as
                // down.
                gattService = null;
                JbusConfigChar = null;
                GenXSendChar = null;

                // if bluetooth go off or connection dies, connectedBluetoothAddress will be null
                ELDController.getInstance().setConnectedBluetoothAddress(null);
                connected = false;
                updateNotification();
                break;

              case BluetoothAdapter.STATE_CONNECTING:
                Timber.d("The State is STATE_CONNECTING");

                break;
              case BluetoothAdapter.STATE_CONNECTED:
                Timber.d("The State is STATE_CONNECTED");

                if (eldDeviceConnectionListeners != null
                    && eldDeviceConnectionListeners.size() > 0) {
                  Timber.d("socket connected message received");
                }
                ELDController.getInstance().setBleConnectTime(System.currentTimeMillis());
                VehicleUtils.getInstance().confirmAssetConnectedToVehicle();
                ELDController.getInstance().setConnectedBluetoothAddress(device.getAddress());

                notifyConnectionListenersConnect(device.getAddress());
                // The monitor thread is started and connected is set only when the device is the
                // selected vehicle. Either way, listeners are already notified above.
                if (ELDController.getInstance().isConnectedToSelectedVehicle()) {
                  startMonitorThread("bt-connect_" + UUID.randomUUID().toString(), 0);
                  connected = true;
                }

                updateNotification();
                break;
              case BluetoothAdapter.STATE_DISCONNECTING:
                Timber.d("The State is STATE_DISCONNECTING");

                break;
              default:
            }
          }

          @Override
          public void onServicesDiscovered() {
            // Service discovery starts the setup thread, which finds the data service and starts
            // reading.
            initializeBLEService();
          }
        });
  }

  /**
   * Add a listener if not there already.
   */
  public void addConnectionListener(ELDDeviceConnectionListener listener) {
    // Null and duplicate listeners are ignored.
    if (listener != null && !eldDeviceConnectionListeners.contains(listener)) {
      eldDeviceConnectionListeners.add(listener);
    }
  }

  /**
   * remove the ble connection listeners added by us.
   */
  public void removeConnectionListener(ELDDeviceConnectionListener listener) {
    eldDeviceConnectionListeners.remove(listener);
  }

  public void removeGroup() {
    // Leaves foreground state and removes the notification; the service itself keeps running.
    stopForeground(true);
  }

  /**
   * called on connection status
   */
  public interface ELDDeviceConnectionListener {
    /**
     * Receives the device address once a connection is established.
     */
    void connect(String deviceAddress);

    void error(int errorCode);
  }

  private void notifyConnectionListenersConnect(String deviceAddress) {
    // Listeners are called in insertion order. Adding or removing a listener inside a callback
    // throws ConcurrentModificationException.
    for (ELDDeviceConnectionListener listener : eldDeviceConnectionListeners) {
      if (listener != null) {
        listener.connect(deviceAddress);
      }
    }
  }
}
