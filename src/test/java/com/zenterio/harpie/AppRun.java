package com.zenterio.harpie;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.zenterio.harpie.classes.hos.DVIRActivity;
import com.zenterio.harpie.classes.hos.HOSLogin;
import com.zenterio.harpie.services.ELDService;
import com.zenterio.harpie.services.FleetGcmListenerService;
import com.zenterio.harpie.services.FT312UARTService;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.services.USBService;
import com.zenterio.harpie.singleton.Utilities;

import fleetserver.FleetServer;

/**
 * Runs the app as its host does, for the start command and the tests: the replacement fleet servers
 * on this machine with the app's setting pointing at them, the user's part (permissions, typing,
 * tapping), the activities the app starts, and what the screen shows.
 */
public class AppRun {

    /** The threads there were before this run; the others are the app's and the servers'. */
    private final Set<Thread> threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
    public final FleetServer server;
    public final Application app;
    public Activity screen;

    /**
     * The app's own singletons, static fields that outlive one Application: each run starts them
     * anew, as a new process would.
     */
    private static final String[][] SINGLETONS = {
            {"com.zenterio.harpie.sqliteDatabase.SqliteController", "instance", "null"},
            {"com.zenterio.harpie.controller.LogsController", "singleton", "null"},
            {"com.zenterio.harpie.controller.ELDController", "singleton", "null"},
            {"com.zenterio.harpie.fragment.HOSLogsFragment", "singleton", "null"},
            {"com.zenterio.harpie.singleton.TaskUtil", "singleton", "new"},
            {"com.zenterio.harpie.singleton.VehicleUtils", "singleton", "new"},
            {"com.zenterio.harpie.singleton.AssestUtils", "singleton", "new"},
            {"com.zenterio.harpie.singleton.LocationUtils", "singleton", "new"},
            {"com.zenterio.harpie.singleton.InspectionReportUtils", "singleton", "new"},
            {"com.zenterio.harpie.singleton.APICheck", "singleton", "new"},
            {"com.zenterio.harpie.services.LocationService", "currentLocation", "null"},
            {"com.zenterio.harpie.classes.hos.BaseActivity", "asset", "null"},
            {"com.zenterio.harpie.services.ELDService", "monitorThread", "null"},
            {"com.zenterio.harpie.services.ELDService", "btManager", "null"},
    };

    public AppRun() throws IOException {
        for (String[] singleton : SINGLETONS) {
            renew(singleton[0], singleton[1], singleton[2].equals("new"));
        }
        // Timers an earlier run's app started (LocationService's schedule) still sleep in this JVM;
        // on a phone they ended with that app's process, so what they throw now is not this run's.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                thread.setUncaughtExceptionHandler((ended, throwable) -> { });
            }
        }
        // On a phone Retrofit hands its answers to the main thread; it does so when it sees Android.
        System.setProperty("java.vm.name", "Dalvik");
        // The framework's clock (DateUtils.isToday, Handler times) starts near 1970 under the host;
        // a phone's clock shows the time of day, as the app's own code sees it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = new FleetServer(new File("stubs/server/fleet-data.json"), 0, 0).start();
        System.setProperty("fleet.hosts", server.url());
        app = RuntimeEnvironment.getApplication();
        // A phone has its ANDROID_ID from the first boot; the app sends it as its device id.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        for (Class<? extends Service> bound : Arrays.asList(LocationService.class, ELDService.class, USBService.class, FT312UARTService.class)) {
            ServiceController<? extends Service> controller = Robolectric.buildService(bound);
            unbound.put(bound, controller);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, bound),
                    new ComponentName(app, bound), controller.get().onBind(new Intent(app, bound)));
        }
    }

    /** The services the app binds to; the system keeps them while they are bound. */
    private static final List<Class<? extends Service>> BOUND = Arrays.asList(LocationService.class, ELDService.class, USBService.class, FT312UARTService.class);

    /** The services the app binds to, not created yet; as with BIND_AUTO_CREATE the binding creates them. */
    private final Map<Class<?>, ServiceController<? extends Service>> unbound = new HashMap<>();
    public final Map<Class<?>, Service> services = new HashMap<>();
    /** Every service start the app asked for, in order. */
    public final List<Intent> startedServices = new ArrayList<>();

    /** Creates the services an activity binds to before it opens (ELDService binds LocationService). */
    private void createServicesBoundBy(Class<?> activity) {
        List<Class<?>> bound = new ArrayList<>();
        if (com.zenterio.harpie.classes.others.BaseActivity.class.isAssignableFrom(activity)) {
            bound.addAll(Arrays.asList(LocationService.class, ELDService.class, USBService.class, FT312UARTService.class));
        } else if (activity == HOSLogin.class || activity == DVIRActivity.class) {
            bound.add(LocationService.class);
        }
        for (Class<?> type : bound) {
            ServiceController<? extends Service> controller = unbound.remove(type);
            if (controller != null && !services.containsKey(type)) {
                services.put(type, controller.create().get());
            }
        }
        listRunning();
    }

    /** Runs the services the app started, as the system would: created once, then each start command. */
    private void runStartedServices() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            startedServices.add(started);
            Class<? extends Service> type = serviceClass(started);
            Service service = services.get(type);
            if (service != null && !BOUND.contains(type) && shadowOf(service).isStoppedBySelf()) {
                // a started service that stopped itself is destroyed; the next start creates it anew
                service.onDestroy();
                services.remove(type);
                service = null;
            }
            if (service == null) {
                ServiceController<? extends Service> controller = unbound.containsKey(type) ? unbound.remove(type) : Robolectric.buildService(type, started);
                service = controller.create().get();
                services.put(type, service);
            }
            service.onStartCommand(started, 0, 1);
        }
        listRunning();
    }

    /**
     * The system lists the services that run (ActivityManager.getRunningServices), which the app
     * checks before it starts one again.
     */
    private void listRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> type : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, type);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** The user grants every permission the disclosure screen asks for. */
    public AppRun grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        return this;
    }

    /** The push token Firebase gives this install; it hands it to the app once, as the app first starts. */
    public static final String PUSH_TOKEN = "push-token-of-this-install";
    private boolean tokenDelivered;

    /** Firebase delivers a new token as it does on a phone: to the app's messaging service's onNewToken. */
    public AppRun deliverPushToken(String token) {
        FleetGcmListenerService messaging = Robolectric.buildService(FleetGcmListenerService.class).create().get();
        messaging.onNewToken(token);
        return this;
    }

    /** Starts the launcher activity and follows the screens it opens. */
    public AppRun launch() {
        if (!tokenDelivered) {
            tokenDelivered = true;
            deliverPushToken(PUSH_TOKEN);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launcher);
    }

    public AppRun open(Intent intent) {
        createServicesBoundBy(classOf(intent));
        screen = (Activity) Robolectric.buildActivity(classOf(intent), intent).setup().get();
        settle();
        return this;
    }

    /** Runs the main looper and waits for background work until the app is quiet, then follows new screens. */
    public AppRun settle() {
        for (int i = 0; i < 40; i++) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowLooper.idleMainLooper();
            sleep(25);
        }
        Intent next = screen == null ? null : shadowOf(screen).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
            return open(next);
        }
        return this;
    }

    /** Waits up to ten seconds for a condition, running the main looper meanwhile. */
    public boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            sleep(25);
        }
        return condition.getAsBoolean();
    }

    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : screen.findViewById(id);
    }

    /** The text the view with this id shows. */
    public String shown(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public AppRun type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        return this;
    }

    public AppRun tap(String idName) {
        view(idName).performClick();
        return settle();
    }

    /** Posts JSON to the fleet server with this device's credentials, as another device or the dispatcher does. */
    public void post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", Utilities.getInstance().getAuthToken());
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IOException(path + " answered " + connection.getResponseCode());
        }
    }

    /** The texts a person sees: the open dialog's, else the screen's. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Draws the screen into a PNG file. */
    public void picture(File file) throws IOException {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void stop() {
        // The process ends: the services go with it, and so do their timers. A thread of the run
        // still busy (a timer task in its sleep) belongs to the ended process: what it throws later
        // must not reach the crash handler of the next run's application, which ends the JVM.
        for (Service service : services.values()) {
            try {
                service.onDestroy();
            } catch (RuntimeException e) {
                // a service only bound, never started, undoes what it never did: the process is gone anyway
                e.printStackTrace();
            }
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!threadsBefore.contains(thread)) {
                thread.setUncaughtExceptionHandler((ended, thrown) -> thrown.printStackTrace());
            }
        }
        server.stop();
        // The app's process ends here; its crash handler, which exits the process, ends with it and
        // must not end the test run when a thread the app left behind fails later.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Sets a static field to a new instance of its type, or to null for those made on first use. */
    public static void renew(String className, String fieldName, boolean makeNew) {
        try {
            java.lang.reflect.Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            Object fresh = null;
            if (makeNew) {
                java.lang.reflect.Constructor<?> constructor = field.getType().getDeclaredConstructor();
                constructor.setAccessible(true);
                fresh = constructor.newInstance();
            }
            field.set(null, fresh);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown view with this text under the given one, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this type under the given one, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
