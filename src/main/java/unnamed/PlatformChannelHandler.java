/*
 * Routes platform channel traffic for two roles, depending on what target holds: key event replies
 * unpack a handled flag and pass it on, and method calls are dispatched by name. Names in a fixed
 * media list go to the media manager taken from the activity, which handles picking, recording,
 * playback and status. All other names go to activity-level actions such as image picking, custom
 * tab browsing, sharing, token and preference storage, and language. Each branch replies through
 * result, hands result on, or parks it in a pending field until an activity or permission result
 * arrives. Failures become error replies with codes.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.elnobex.app.MainActivity;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformChannelHandler implements ReplyHandler, ChannelCallHandler {

    public final Object target;

    public PlatformChannelHandler(Object target) {
        this.target = target;
    }

    @Override
    public void onKeyEventReply(Object reply) {
        // For key event replies the target is another handler whose own target is the callback
        // that finally receives the flag.
        PlatformChannelHandler handler = (PlatformChannelHandler) this.target;
        JSONObject message = (JSONObject) reply;
        boolean handled = false;
        // A null reply, or one whose handled field is missing or not a boolean, leaves handled
        // false, so the event counts as not handled.
        if (message != null) {
            try {
                handled = message.getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventCallback) handler.target).complete(handled);
    }

    @Override
    public void onMethodCall(KeyValue call, SettingsHolder result) {
        // For method calls the target is the activity; its media controller supplies the manager,
        // and the manager's host activity starts media intents and permission requests.
        MainActivity activity = (MainActivity) this.target;
        ImportJob manager = (ImportJob) activity.mediaController.get();
        Activity host = manager.host;
        String method = (String) call.first;
        String[] mediaMethods = {"pickVideo", "startRecording", "stopRecording", "cancelRecording", "recordingStatus",
                "playVoice", "stopVoice", "voiceStatus", "playVideo", "stopVideo", "discardMedia"};
        // The set holds one entry for each name in
        // mediaMethods. Names in the set go to the media switch below, and all other names go to
        // the switch here.
        LinkedHashSet<String> mediaMethodSet = new LinkedHashSet<>(CollectionHelpers.capacityFor(mediaMethods.length));
        for (int i = 0; i < mediaMethods.length; i++) {
            mediaMethodSet.add(mediaMethods[i]);
        }
        // The set test sends each call down exactly one path; a media name never reaches the
        // activity switch, and the activity switch ends in notImplemented for unknown names.
        if (!mediaMethodSet.contains(method)) {
            try {
                // Each case label is the String hashCode of one method name, and equals then
                // confirms the match; a different name with the same hash breaks out to
                // notImplemented.
                switch (method.hashCode()) {
                    case -1462775786:
                        if (method.equals("pickCover")) {
                            // Only one image pick may wait at a time, because its reply is held in
                            // pendingCallback.
                            if (activity.pendingCallback != null) {
                                result.error("busy", activity.localize("请完成当前图片选择。", "Finish choosing the current image first.", "現在の画像選択を完了してください。"), null);
                                return;
                            }
                            // On API 33 (TIRAMISU) and later the system photo picker is used;
                            // earlier versions use the document picker and also need the OPENABLE
                            // category.
                            Intent pickIntent = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? new Intent("android.intent.action.OPEN_DOCUMENT") : new Intent("android.provider.action.PICK_IMAGES");
                            pickIntent.setType("image/*");
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                pickIntent.addCategory("android.intent.category.OPENABLE");
                            }
                            // A post cover accepts images down to size 1, while any other purpose,
                            // including a missing one, requires 320.
                            activity.minImageSize = Objects.equals(call.get("purpose"), "post") ? 1 : 320;
                            // The reply is stored here and not sent now; it also blocks a second
                            // pickCover until cleared.
                            activity.pendingCallback = result;
                            activity.startActivityForResult(pickIntent, 4101);
                            return;
                        }
                        break;
                    case -1380604278:
                        if (method.equals("browse")) {
                            Uri link = MainActivity.parseSecureUri((String) call.get("url"));
                            // The OR with -16777216 (0xFF000000) sets the alpha byte to full, so
                            // the colour is fully opaque.
                            int colorWithAlpha = Color.rgb(17, 22, 23) | -16777216;
                            // The builder collects custom tab extras: title shown, toolbar and
                            // navigation bar colours in a separate bundle, colour scheme, and a
                            // share menu item; build returns the launch intent and its start
                            // options as a pair.
                            TabsIntentBuilder tabsIntentBuilder = new TabsIntentBuilder();
                            Intent intent = (Intent) tabsIntentBuilder.intent;
                            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                            Bundle bundle = new Bundle();
                            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", colorWithAlpha);
                            bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", colorWithAlpha);
                            tabsIntentBuilder.extras = bundle;
                            intent.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME", 2);
                            tabsIntentBuilder.mode = 1;
                            intent.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", true);
                            KeyValue launch = tabsIntentBuilder.build();
                            Intent tabsIntent = (Intent) launch.first;
                            // The data is set on the built intent, after build, so the parsed link
                            // is what the tab opens.
                            tabsIntent.setData(link);
                            activity.startActivity(tabsIntent, (Bundle) launch.second);
                            result.success(null);
                            return;
                        }
                        break;
                    case -971381445:
                        if (method.equals("savePreferences")) {
                            String value = (String) call.get("value");
                            if (value == null) {
                                throw new IllegalArgumentException();
                            }
                            // A missing value throws and is caught below as a device error;
                            // otherwise the work runs on the executor, and the runnable is given
                            // result to reply with.
                            activity.executor.execute(new MediaImportRunnable(activity, value, result, 2));
                            return;
                        }
                        break;
                    case 109400031:
                        if (method.equals("share")) {
                            Uri link = MainActivity.parseSecureUri((String) call.get("url"));
                            String title = (String) call.get("title");
                            if (title == null) {
                                // Without a title, a fixed default is used for both the subject
                                // and the first line of the text.
                                title = "orbitly";
                            }
                            Intent sendIntent = new Intent("android.intent.action.SEND");
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra("android.intent.extra.SUBJECT", title);
                            // The shared text is the title, a newline, then the link's string
                            // form.
                            sendIntent.putExtra("android.intent.extra.TEXT", title + "\n" + link);
                            // The chooser lets the user pick the target app, under a localized
                            // title; success is sent right after it starts, not when sharing
                            // finishes.
                            activity.startActivity(Intent.createChooser(sendIntent, activity.localize("分享星球", "Share planet", "星を共有")));
                            result.success(null);
                            return;
                        }
                        break;
                    case 173829756:
                        if (method.equals("saveToken")) {
                            String token = (String) call.get("token");
                            SharedPreferences.Editor editor = activity.getPreferences().edit();
                            // A null token signs out by removing the stored session; otherwise
                            // only the encrypted form is written.
                            if (token == null) {
                                editor.remove("session");
                            } else {
                                editor.putString("session", MainActivity.encrypt(token));
                            }
                            // commit writes synchronously and reports the outcome, so the reply
                            // can say whether the session was really saved.
                            if (editor.commit()) {
                                result.success(null);
                                return;
                            }
                            result.error("storage", activity.localize("登录信息保存失败。", "Unable to save sign-in information.", "ログイン情報を保存できません。"), null);
                            return;
                        }
                        break;
                    case 315217458:
                        if (method.equals("loadPreferences")) {
                            result.success(activity.getPreferences().getString("preferences", null));
                            return;
                        }
                        break;
                    case 375730650:
                        if (method.equals("setLanguage")) {
                            String code = (String) call.get("language");
                            Collection<String> supported = Arrays.asList("zh", "en", "ja", "es", "fr", "de", "pt", "ko");
                            // A null or unlisted code, such as "it", throws; the generic catch
                            // turns that into a device error.
                            if (!supported.contains(code)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // apply writes in the background, so success is sent without waiting
                            // for the write.
                            activity.getPreferences().edit().putString("language", code).apply();
                            result.success(null);
                            return;
                        }
                        break;
                    case 1233140062:
                        if (method.equals("initialLink")) {
                            result.success(activity.pendingLink);
                            // The link is handed out once; clearing it means a later call gets
                            // null.
                            activity.pendingLink = null;
                            return;
                        }
                        break;
                    case 1379280051:
                        if (method.equals("loadToken")) {
                            String session = activity.getPreferences().getString("session", null);
                            // The stored session is decrypted before it is returned; if none is
                            // stored, the reply is null.
                            result.success(session == null ? null : MainActivity.decrypt(session));
                            return;
                        }
                        break;
                }
                // Reached when no case matched, or when a hash matched but the name did not.
                result.notImplemented();
                return;
            } catch (ActivityNotFoundException e) {
                // no app can handle the browser or picker intent
                if (method.equals("pickCover")) {
                    // pickCover set pendingCallback before launching, so it must be cleared here
                    // or every later pickCover would fail as busy.
                    activity.pendingCallback = null;
                }
                // This catch sits before the generic one because ActivityNotFoundException is
                // itself an Exception; it covers browse, share and pickCover launches.
                result.error("unavailable", activity.localize("设备没有可用的浏览器或图片选择器。", "No browser or image picker is available on this device.", "利用できるブラウザまたは画像選択アプリがありません。"), null);
                return;
            } catch (Exception e) {
                String message = activity.localize("系统操作未完成，请重试。", "The device could not complete this action. Try again.", "端末で操作を完了できませんでした。再試行してください。");
                result.error("device", message, null);
                return;
            }
        }
        try {
            switch (method) {
                case "playVideo": {
                    Uri uri = manager.parseUri(call);
                    Map params = ImportJob.extractParams(call);
                    String closeLabel = (String) call.get("close_label");
                    if (closeLabel == null) {
                        closeLabel = "Close";
                    }
                    Number expiresIn = (Number) call.get("expires_in_ms");
                    // A missing expiry becomes 0.
                    long expiresInMs = expiresIn != null ? expiresIn.longValue() : 0L;
                    // result goes to the manager, which replies itself, so no reply is sent here.
                    manager.playVideo(uri, params, closeLabel, expiresInMs, result);
                    return;
                }
                case "playVoice":
                    // If parsing or starting playback throws, the catch below stops the voice
                    // player before replying with an error.
                    manager.playVoice(manager.parseUri(call), ImportJob.extractParams(call));
                    result.success(null);
                    return;
                case "pickVideo": {
                    if (manager.pickCallback != null) {
                        // The message starts with media_, so the catch sends media_busy as the
                        // error code.
                        throw new IllegalStateException("media_busy");
                    }
                    // Set before the launch so that the catch can clear it if no picker app
                    // exists; the reply waits for request 4201.
                    manager.pickCallback = result;
                    Intent pickIntent = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? new Intent("android.intent.action.OPEN_DOCUMENT") : new Intent("android.provider.action.PICK_IMAGES");
                    pickIntent.setType("video/*");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        pickIntent.addCategory("android.intent.category.OPENABLE");
                    }
                    host.startActivityForResult(pickIntent, 4201);
                    return;
                }
                case "recordingStatus": {
                    KeyValue[] status = new KeyValue[3];
                    status[0] = new KeyValue("active", Boolean.valueOf(manager.recorder != null));
                    // Elapsed time since the stored start, for example a start of 10000 and a
                    // clock reading of 12500 give 2500; it is 0 when no recorder exists.
                    status[1] = new KeyValue("duration_ms", Long.valueOf(manager.recorder == null ? 0L : SystemClock.elapsedRealtime() - manager.start));
                    status[2] = new KeyValue("media", manager.recordedMedia);
                    // The three pairs become one map reply with keys active, duration_ms and
                    // media.
                    result.success(MapBuilder.buildMap(status));
                    return;
                }
                case "discardMedia": {
                    String path = (String) call.get("path");
                    if (path == null) {
                        throw new IllegalArgumentException();
                    }
                    // The delete result is ignored, so success is sent even if no file was
                    // removed.
                    manager.fileFor(path).delete();
                    result.success(null);
                    return;
                }
                case "stopRecording": {
                    // The file and media fields are cleared after finishing, so a later
                    // recordingStatus reports no media.
                    Map finish = manager.finishRecording();
                    manager.recordingFile = null;
                    manager.recordedMedia = null;
                    result.success(finish);
                    return;
                }
                case "voiceStatus": {
                    KeyValue[] status = new KeyValue[6];
                    status[0] = new KeyValue("active", Boolean.valueOf(manager.player != null));
                    status[1] = new KeyValue("ready", Boolean.valueOf(manager.ready));
                    MediaPlayer mediaPlayer;
                    // Short-circuiting keeps isPlaying from being called on a null player or
                    // before the player is ready.
                    boolean playing = manager.ready && (mediaPlayer = manager.player) != null && mediaPlayer.isPlaying();
                    status[2] = new KeyValue("playing", Boolean.valueOf(playing));
                    Integer position;
                    // Before ready, position is 0; once ready, it is null if the player has gone
                    // and the current position otherwise.
                    if (manager.ready) {
                        MediaPlayer positionPlayer = manager.player;
                        position = positionPlayer != null ? Integer.valueOf(positionPlayer.getCurrentPosition()) : null;
                    } else {
                        position = 0;
                    }
                    status[3] = new KeyValue("position_ms", position);
                    Integer duration;
                    // Duration follows the same rule as position: 0 before ready, and null once
                    // ready if there is no player.
                    if (manager.ready) {
                        MediaPlayer durationPlayer = manager.player;
                        duration = durationPlayer != null ? Integer.valueOf(durationPlayer.getDuration()) : null;
                    } else {
                        duration = 0;
                    }
                    status[4] = new KeyValue("duration_ms", duration);
                    status[5] = new KeyValue("error", manager.voiceError);
                    result.success(MapBuilder.buildMap(status));
                    return;
                }
                case "startRecording":
                    // A pending permission request also counts as busy, because its reply is still
                    // held in permissionCallback.
                    if (manager.recorder != null || manager.permissionCallback != null) {
                        throw new IllegalStateException("media_busy");
                    }
                    // When granted, recording starts and the reply is
                    // sent now. Otherwise the reply is kept until the result for request 4202
                    // arrives.
                    if (host.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                        manager.startRecording();
                        // TRUE tells the caller that recording has started at once rather than
                        // after a permission prompt.
                        result.success(Boolean.TRUE);
                        return;
                    }
                    manager.permissionCallback = result;
                    host.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 4202);
                    return;
                case "cancelRecording":
                    manager.cancelRecording();
                    result.success(null);
                    return;
                case "stopVideo": {
                    Dialog videoDialog = manager.videoDialog;
                    // With no dialog open this does nothing, and success is still sent.
                    if (videoDialog != null) {
                        videoDialog.dismiss();
                    }
                    result.success(null);
                    return;
                }
                case "stopVoice":
                    manager.stopVoice();
                    result.success(null);
                    return;
                default:
                    break;
            }
        } catch (Exception e) {
            // Clearing this call's own video callback lets a later pickVideo start again; a busy
            // call leaves the waiting one in place.
            if (method.equals("pickVideo") && manager.pickCallback == result) {
                manager.pickCallback = null;
            }
            // A failed playVoice may have partly set up the player, so it is stopped to reset
            // playback state.
            if (method.equals("playVoice")) {
                manager.stopVoice();
            }
            // only media_* messages are passed on as error codes
            String message = e.getMessage();
            // For example, IllegalStateException("media_busy") keeps media_busy, while an
            // IllegalArgumentException with no message becomes media_failed.
            if (message == null || !message.startsWith("media_")) {
                message = "media_failed";
            }
            // The same text serves as both the error code and the message.
            result.error(message, message, null);
        }
    }
}
