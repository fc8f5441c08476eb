/*
 * Drives MainActivity under Robolectric. launch builds the activity and runs it through setup;
 * send and call hand method calls straight to the bridge's handler; await pumps the main looper
 * until the answer records done. writeMp4 creates small MP4 headers for use as test input.
 */
package com.elnobex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import devicestubs.AndroidKeyStoreProvider;
import devicestubs.Mp4MediaDecoder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.KeyValue;
import unnamed.SettingsHolder;

/**
 * Does the Dart UI's part for the tests and the example: launches MainActivity as Android would,
 * with the device stand-ins installed, and sends method calls to the handler on its WebBridge.
 */
public final class AppHarness {
    private AppHarness() {
    }

    /** One method call's answer. */
    public static final class Answer implements SettingsHolder {
        /**
         * Set by whichever of the three answers arrives; await stops when it is set.
         */
        public boolean done;
        public boolean notImplemented;
        public Object value;
        public String code;
        public String message;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            done = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            done = true;
        }
    }

    public static ActivityController<MainActivity> launch(String link) {
        // Installed first, since setup runs the activity through create, start and resume before
        // returning the controller.
        AndroidKeyStoreProvider.install();
        Mp4MediaDecoder.install();
        // With a null link, the intent has no data.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Sends the call without waiting for its answer. */
    public static Answer send(MainActivity activity, String method, Map<String, Object> arguments) {
        Answer answer = new Answer();
        // The answer may already be done on return, or only after main-looper tasks or worker
        // threads have run.
        activity.webBridge.handler.onMethodCall(new KeyValue(method, arguments), answer);
        return answer;
    }

    public static Answer call(MainActivity activity, String method, Map<String, Object> arguments) {
        return await(send(activity, method, arguments));
    }

    /** Runs the main looper while worker threads finish, until the answer comes or 10 s pass. */
    public static Answer await(Answer answer) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs everything posted to the main looper, including answers that workers
            // posted back.
            shadowOf(Looper.getMainLooper()).idle();
            // After the deadline, the answer is returned unfinished, so callers should check done.
            if (answer.done || System.currentTimeMillis() > deadline) {
                return answer;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns whatever has arrived so far.
                Thread.currentThread().interrupt();
                return answer;
            }
        }
    }

    /** Writes the header of an MP4 file: its movie box with mvhd and one video track's tkhd. */
    public static File writeMp4(File file, long durationMs, int width, int height) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // An ftyp box of 16 bytes: the size, the type, the major brand isom and a zero minor
            // version.
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0);
            // The moov size is 216: its own 8-byte header, mvhd of 108, and trak's 8-byte header
            // plus tkhd of 92.
            out.writeInt(8 + 108 + 8 + 92);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            // mvhd adds up to 108: 8 header bytes, 12 zero bytes for version, flags and times,
            // then timescale, duration and 80 more bytes.
            out.write(new byte[12]);
            // A timescale of 1000 makes the duration count in milliseconds.
            out.writeInt(1000);
            out.writeInt((int) durationMs);
            out.write(new byte[80]);
            out.writeInt(8 + 92);
            out.writeBytes("trak");
            out.writeInt(92);
            out.writeBytes("tkhd");
            // tkhd adds up to 92: 8 header bytes, 76 zero bytes, then width and height.
            out.write(new byte[76]);
            // Width and height are stored as 16.16 fixed point, so 640 becomes 640 << 16.
            out.writeInt(width << 16);
            out.writeInt(height << 16);
        }
        return file;
    }
}
