package com.hello.hellochat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.hello.hellochat.activities.LoginActivity;
import com.hello.hellochat.activities.MainActivity;
import com.hello.hellochat.constant.AppConst;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, which a device does and Robolectric does not: pending results, running started services,
 * following started activities, and the matching-server stand-in on this machine.
 */
public class Host {
    private static final String PENDING_RESULT = "host.PENDING_RESULT";
    private static final List<ActivityController<?>> launched = new ArrayList<>();
    private static Process server;

    /** Activity.createPendingResult: a PendingIntent whose send reaches the activity's onActivityResult. */
    @Implements(Activity.class)
    public static class PendingResultActivity extends ShadowActivity {
        @RealObject private Activity activity;

        @Implementation
        protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
            return PendingIntent.getBroadcast(activity, requestCode, new Intent(data).addCategory(PENDING_RESULT),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    @Implements(PendingIntent.class)
    public static class PendingResultIntent extends ShadowPendingIntent {
        @Implementation
        protected void send(Context context, int code, Intent intent) throws PendingIntent.CanceledException {
            if (!getSavedIntent().hasCategory(PENDING_RESULT)) {
                super.send(context, code, intent);
                return;
            }
            Activity activity = (Activity) getSavedContext();
            ((ShadowActivity) Shadow.extract(activity)).callOnActivityResult(getRequestCode(), code, intent);
        }
    }

    /** Starts the matching-server stand-in on loopback and points the app at it. */
    public static void startServer(String latestVersion) throws Exception {
        server = new ProcessBuilder("node", "stubs/server/server.js", "0", latestVersion)
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        AppConst.SERVER_URL = "http://127.0.0.1:" + line.substring("listening ".length()) + "/";
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller;
    }

    /** Starts what the activity started last, as the device would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** A new device signs up a man as the app does and reaches MainActivity. */
    public static ActivityController<MainActivity> signUp() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null).get();
        login.findViewById(R.id.gender_malebtn).performClick();
        runServices();
        return follow(login);
    }

    /** Waits until MainActivity's matching socket is connected. */
    public static void waitForSocket(MainActivity main) throws Exception {
        idleUntil(() -> ReflectionHelpers.getField(main, "mSocket") != null
                && ((Socket) ReflectionHelpers.getField(main, "mSocket")).connected());
    }

    /** Another device asks the server for a match: a woman who takes anyone; what it is told lands in news. */
    public static void partnerMatches(List<String> news, String appName, int userId) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket partner = IO.socket(AppConst.SERVER_URL, options);
        partner.on("news", args -> news.add(args[0].toString()));
        partner.emit("match", new JSONObject().put("matchType", "0").put("gender", "W")
                .put("appName", appName).put("userId", userId));
        partner.connect();
        Thread.sleep(500);
    }

    /** Runs the services the app has started. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** Lets the main thread run what other threads hand it until done, for at most 20 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Closes what a run left open: its activities, and so their sockets, and the server. */
    public static void stop() {
        for (ActivityController<?> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already past that state
            }
        }
        launched.clear();
        if (server != null) {
            server.destroy();
        }
    }
}
