/*
 * Reads the steps file line by line, skipping blanks and # comments. For each step it drives the
 * activity, then settles both executors and the main looper and prints what changed. Open channel
 * calls stay in waiting until their Answer is done. The last picker request code seen is
 * remembered, so later pick and cancel steps answer the right request. The Dart side of the bridge
 * is replaced by a handler that prints each call and succeeds, so link steps are always delivered.
 */
package com.elnobex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ImportJob;

/**
 * The start: launches MainActivity from a link and plays the Dart UI's and the device user's part
 * from a steps file (-Dsteps=FILE, default example/steps.txt). Run it with
 * {@code mvn -q test -Dtest=Example -Dsteps=FILE}. Its name does not end in Test, so the normal
 * test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Directory of the steps file; relative paths in pick steps resolve against it.
     */
    private File folder;
    /**
     * Request code of the latest picker, captured in report. A pick or cancel before any picker
     * starts sends -1.
     */
    private int pickerCode = -1;
    /**
     * Calls not yet answered, mapping each Answer to its method name. Insertion order makes
     * reports print in call order.
     */
    private final Map<AppHarness.Answer, String> waiting = new LinkedHashMap<>();

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        // An empty -Dsteps counts as unset and falls back to the bundled resource.
        File file = steps != null && !steps.isEmpty() ? new File(steps) : new File(Example.class.getResource("/example/steps.txt").toURI());
        folder = file.getAbsoluteFile().getParentFile();
        String link = "https://example.org/planet/7";
        System.out.println("launch MainActivity with " + link);
        controller = AppHarness.launch(link);
        activity = controller.get();
        // Installed before any step, so openLink calls from link steps are logged and answered
        // with success.
        activity.webBridge.dartHandler = (call, result) -> {
            System.out.println("  Dart side <- " + call.first + " " + call.second);
            result.success(null);
        };
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // Every step is followed by settle and report, so work a step queues is finished
                // and printed before the next line is read.
                step(line);
                settle();
                report();
            }
        }
    }

    private void step(String line) throws Exception {
        // The first word names the step. The trimmed rest is its argument, or empty when missing.
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        ShadowActivity shadow = shadowOf(activity);
        switch (parts[0]) {
            case "call": {
                String[] call = rest.split("\\s+", 2);
                // A call step is a method name, optionally followed by one JSON object of
                // arguments; without one the arguments are null.
                Map<String, Object> arguments = call.length > 1 ? toMap(new JSONObject(call[1])) : null;
                // send does not wait, so the Answer is kept and report prints it once it is done.
                waiting.put(AppHarness.send(activity, call[0], arguments), call[0]);
                break;
            }
            case "pick": {
                File picked = new File(rest).isAbsolute() ? new File(rest) : new File(folder, rest);
                Uri uri = Uri.parse("content://example.files/" + picked.getName());
                // A supplier opens the file afresh for each read, so the same URI can be read more
                // than once.
                shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> open(picked));
                activity.onActivityResult(pickerCode, Activity.RESULT_OK, new Intent().setData(uri));
                break;
            }
            case "cancel":
                activity.onActivityResult(pickerCode, Activity.RESULT_CANCELED, null);
                break;
            case "permission": {
                // Answers the most recent permission request, so an earlier step must have caused
                // one.
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                // Any argument other than "granted" denies.
                boolean granted = rest.equals("granted");
                if (granted) {
                    // The grant is recorded on the application before the result is reported, so
                    // later permission checks agree with it.
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                }
                // 0 and -1 are the values of PERMISSION_GRANTED and PERMISSION_DENIED.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted ? 0 : -1});
                break;
            }
            case "link":
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                break;
            case "pause":
                controller.pause();
                break;
            case "destroy":
                controller.destroy();
                break;
            default:
                System.out.println("  unknown step");
        }
    }

    /**
     * Supplier lambdas cannot throw checked exceptions, so a missing file surfaces as
     * UncheckedIOException when the stream is requested.
     */
    private static FileInputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lets the workers finish what they have queued and the main looper run what they posted. */
    private void settle() throws Exception {
        // The media controller has its own executor, separate from the activity's, so both are
        // flushed.
        ImportJob media = (ImportJob) activity.mediaController.get();
        // Three rounds let work pass back and forth: a worker posts to the main looper, which may
        // queue more worker tasks.
        for (int round = 0; round < 3; round++) {
            flush(activity.executor);
            flush(media.executor);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void flush(ExecutorService executor) throws Exception {
        // A shut-down executor accepts no tasks, so it is waited out instead. awaitTermination
        // gives up after ten seconds without throwing.
        if (executor.isShutdown()) {
            executor.awaitTermination(10, TimeUnit.SECONDS);
        } else {
            // Submits an empty task and waits up to ten seconds for it, so work queued ahead has
            // been taken up; a timeout throws.
            executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        }
    }

    private void report() {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult forResult;
        // Drains every started-for-result intent, keeping the last non-negative request code as
        // the picker code.
        while ((forResult = shadow.getNextStartedActivityForResult()) != null) {
            if (forResult.requestCode >= 0) {
                pickerCode = forResult.requestCode;
            }
        }
        Intent started;
        // Plain started activities such as browse and share are printed and drained, so each
        // report shows only what is new.
        while ((started = shadow.getNextStartedActivity()) != null) {
            System.out.println("  started " + describe(started));
        }
        // The explicit iterator lets finished calls be removed while walking the map.
        for (Iterator<Map.Entry<AppHarness.Answer, String>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<AppHarness.Answer, String> entry = it.next();
            if (entry.getKey().done) {
                System.out.println("  " + entry.getValue() + " answered " + describe(entry.getKey()));
                it.remove();
            }
        }
    }

    /**
     * Checks run in order: notImplemented first, then an error code, then the value.
     */
    private static String describe(AppHarness.Answer answer) {
        if (answer.notImplemented) {
            return "notImplemented";
        }
        if (answer.code != null) {
            return "error " + answer.code + ": " + answer.message;
        }
        if (answer.value instanceof byte[]) {
            byte[] bytes = (byte[]) answer.value;
            // A bounds-only decode reads the size without allocating pixels. When the bytes are
            // not an image, outWidth is not positive and only the length is printed.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            return "success: " + bytes.length + " bytes" + (options.outWidth > 0 ? ", image " + options.outWidth + " × " + options.outHeight : "");
        }
        return "success: " + answer.value;
    }

    private static String describe(Intent intent) {
        // String.valueOf prints a null action as "null" instead of failing.
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A TreeSet sorts extra keys so output is stable. Nested intents, such as a chooser's
            // target, are described recursively, and object arrays are spelled out.
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                        : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return text.toString();
    }

    /**
     * Converts a JSONObject into a LinkedHashMap, keeping whatever order keys() yields, with
     * values converted recursively.
     */
    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws Exception {
        // JSONObject.NULL becomes a Java null, so a JSON null argument reaches the channel as
        // null.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toValue(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value;
    }
}
