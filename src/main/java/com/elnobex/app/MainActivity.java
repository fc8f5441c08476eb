/*
 * Bridges the host activity to a WebBridge whose handler is a PlatformChannelHandler, and routes
 * picker and permission results either to the ImportJob media helper or to an ImageCompressor. It
 * also offers static helpers for AES-GCM string encryption with an Android keystore key, for HTTPS
 * link checking, and a built-in message translation table. A link from the launch or new intent is
 * kept in pendingLink and, once the bridge exists, is sent out through an "openLink" call. Pending
 * callbacks live in fields that are cleared before they are answered, and onDestroy answers the
 * ImportJob callbacks still pending, then shuts down both executors.
 */
package com.elnobex.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.widget.VideoView;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import unnamed.MetadataParsers;
import unnamed.KeyValue;
import unnamed.HostActivity;
import unnamed.LazyValue;
import unnamed.ImageCompressor;
import unnamed.ProviderFactory;
import unnamed.MediaImportRunnable;
import unnamed.ImportJob;
import unnamed.MapBuilder;
import unnamed.WebBridge;
import unnamed.SettingsHolder;
import unnamed.OpenLinkCallback;
import unnamed.PlatformChannelHandler;

public final class MainActivity extends HostActivity
{

    /**
     * Created in onCreate only after super.onCreate, so it is null before that, which is why
     * onNewIntent and onDestroy check it before use.
     */
    public WebBridge webBridge;
    /**
     * Source of the ImportJob that onActivityResult, onDestroy, onPause and
     * onRequestPermissionsResult each cast get() to; picker callbacks, recording and playback
     * state all sit on that object.
     */
    public final LazyValue mediaController;
    /**
     * Data string of the latest launch or new intent, overwritten each time onCreate or
     * onNewIntent runs, with null when the intent carries no data.
     */
    public String pendingLink;
    /**
     * Single worker thread, so ImageCompressor tasks from the image picker run one after another
     * off the main thread; onDestroy shuts it down.
     */
    public final ExecutorService executor;
    /**
     * Smallest accepted side in pixels, passed to ImageCompressor; 320 matches the "at least 320 ×
     * 320 pixels" message in every table, so change both together.
     */
    public int minImageSize;
    /**
     * Callback for the image picker (request 4101); when it is null a 4101 result is dropped, and
     * onActivityResult clears it before answering.
     */
    public SettingsHolder pendingCallback;
    /**
     * Supplies the SharedPreferences returned by getPreferences, whose "language" key localize
     * reads first.
     */
    public final LazyValue preferences;
    public static final int DEFAULT_CODE = 0;
    /**
     * Language code to a map from an English message to its translation; localize uses its second
     * argument as the key into the inner map.
     */
    public final Map translations;

    public MainActivity()
    {
        super();
        mediaController = new LazyValue(new ProviderFactory(this, 0));
        minImageSize = 320;
        executor = Executors.newSingleThreadExecutor();
        preferences = new LazyValue(new ProviderFactory(this, 1));
        // The five tables below repeat the same 11 English keys, so a new message must be added to
        // every table or localize finds no entry for that language.
        KeyValue[] entriesEs = new KeyValue[11];
        entriesEs[0] = new KeyValue("Unable to save data. Check available storage.", "No se pudieron guardar los datos. Comprueba el almacenamiento disponible.");
        entriesEs[1] = new KeyValue("Unable to save sign-in information.", "No se pudo guardar la información de inicio de sesión.");
        entriesEs[2] = new KeyValue("Share planet", "Compartir planeta");
        entriesEs[3] = new KeyValue("Finish choosing the current image first.", "Termina primero la selección de imagen actual.");
        entriesEs[4] = new KeyValue("No browser or image picker is available on this device.", "No hay ningún navegador o selector de imágenes disponible.");
        entriesEs[5] = new KeyValue("The device could not complete this action. Try again.", "El dispositivo no pudo completar esta acción. Inténtalo de nuevo.");
        entriesEs[6] = new KeyValue("Image exceeds 25 MB. Compress it first.", "La imagen supera los 25 MB. Comprímela primero.");
        entriesEs[7] = new KeyValue("Choose an image at least 320 × 320 pixels.", "Elige una imagen de al menos 320 × 320 píxeles.");
        entriesEs[8] = new KeyValue("Unable to read this image.", "No se pudo leer esta imagen.");
        entriesEs[9] = new KeyValue("Image still exceeds 8 MB. Choose a smaller image.", "La imagen sigue superando los 8 MB. Elige una más pequeña.");
        entriesEs[10] = new KeyValue("Unable to process this image. Choose another one.", "No se pudo procesar esta imagen. Elige otra.");
        @SuppressWarnings("unchecked")
        Map es = MapBuilder.buildMap(entriesEs);
        KeyValue esEntry = new KeyValue("es", es);
        KeyValue[] entriesFr = new KeyValue[11];
        entriesFr[0] = new KeyValue("Unable to save data. Check available storage.", "Impossible d’enregistrer les données. Vérifiez l’espace disponible.");
        entriesFr[1] = new KeyValue("Unable to save sign-in information.", "Impossible d’enregistrer les informations de connexion.");
        entriesFr[2] = new KeyValue("Share planet", "Partager la planète");
        entriesFr[3] = new KeyValue("Finish choosing the current image first.", "Terminez d’abord la sélection de l’image en cours.");
        entriesFr[4] = new KeyValue("No browser or image picker is available on this device.", "Aucun navigateur ni sélecteur d’images n’est disponible.");
        entriesFr[5] = new KeyValue("The device could not complete this action. Try again.", "L’appareil n’a pas pu effectuer cette action. Réessayez.");
        entriesFr[6] = new KeyValue("Image exceeds 25 MB. Compress it first.", "L’image dépasse 25 Mo. Compressez-la d’abord.");
        entriesFr[7] = new KeyValue("Choose an image at least 320 × 320 pixels.", "Choisissez une image d’au moins 320 × 320 pixels.");
        entriesFr[8] = new KeyValue("Unable to read this image.", "Impossible de lire cette image.");
        entriesFr[9] = new KeyValue("Image still exceeds 8 MB. Choose a smaller image.", "L’image dépasse encore 8 Mo. Choisissez-en une plus petite.");
        entriesFr[10] = new KeyValue("Unable to process this image. Choose another one.", "Impossible de traiter cette image. Choisissez-en une autre.");
        @SuppressWarnings("unchecked")
        Map fr = MapBuilder.buildMap(entriesFr);
        KeyValue frEntry = new KeyValue("fr", fr);
        KeyValue[] entriesDe = new KeyValue[11];
        entriesDe[0] = new KeyValue("Unable to save data. Check available storage.", "Daten konnten nicht gespeichert werden. Prüfe den freien Speicher.");
        entriesDe[1] = new KeyValue("Unable to save sign-in information.", "Anmeldedaten konnten nicht gespeichert werden.");
        entriesDe[2] = new KeyValue("Share planet", "Planet teilen");
        entriesDe[3] = new KeyValue("Finish choosing the current image first.", "Beende zuerst die aktuelle Bildauswahl.");
        entriesDe[4] = new KeyValue("No browser or image picker is available on this device.", "Kein Browser oder Bildauswahldialog verfügbar.");
        entriesDe[5] = new KeyValue("The device could not complete this action. Try again.", "Das Gerät konnte diese Aktion nicht ausführen. Bitte erneut versuchen.");
        entriesDe[6] = new KeyValue("Image exceeds 25 MB. Compress it first.", "Das Bild ist größer als 25 MB. Komprimiere es zuerst.");
        entriesDe[7] = new KeyValue("Choose an image at least 320 × 320 pixels.", "Wähle ein Bild mit mindestens 320 × 320 Pixeln.");
        entriesDe[8] = new KeyValue("Unable to read this image.", "Dieses Bild konnte nicht gelesen werden.");
        entriesDe[9] = new KeyValue("Image still exceeds 8 MB. Choose a smaller image.", "Das Bild ist weiterhin größer als 8 MB. Wähle ein kleineres.");
        entriesDe[10] = new KeyValue("Unable to process this image. Choose another one.", "Dieses Bild konnte nicht verarbeitet werden. Wähle ein anderes.");
        @SuppressWarnings("unchecked")
        Map de = MapBuilder.buildMap(entriesDe);
        KeyValue deEntry = new KeyValue("de", de);
        KeyValue[] entriesPt = new KeyValue[11];
        entriesPt[0] = new KeyValue("Unable to save data. Check available storage.", "Não foi possível salvar os dados. Verifique o espaço disponível.");
        entriesPt[1] = new KeyValue("Unable to save sign-in information.", "Não foi possível salvar as informações de login.");
        entriesPt[2] = new KeyValue("Share planet", "Compartilhar planeta");
        entriesPt[3] = new KeyValue("Finish choosing the current image first.", "Conclua primeiro a seleção da imagem atual.");
        entriesPt[4] = new KeyValue("No browser or image picker is available on this device.", "Nenhum navegador ou seletor de imagens está disponível.");
        entriesPt[5] = new KeyValue("The device could not complete this action. Try again.", "O dispositivo não conseguiu concluir esta ação. Tente novamente.");
        entriesPt[6] = new KeyValue("Image exceeds 25 MB. Compress it first.", "A imagem ultrapassa 25 MB. Comprima-a primeiro.");
        entriesPt[7] = new KeyValue("Choose an image at least 320 × 320 pixels.", "Escolha uma imagem de pelo menos 320 × 320 pixels.");
        entriesPt[8] = new KeyValue("Unable to read this image.", "Não foi possível ler esta imagem.");
        entriesPt[9] = new KeyValue("Image still exceeds 8 MB. Choose a smaller image.", "A imagem ainda ultrapassa 8 MB. Escolha uma menor.");
        entriesPt[10] = new KeyValue("Unable to process this image. Choose another one.", "Não foi possível processar esta imagem. Escolha outra.");
        @SuppressWarnings("unchecked")
        Map pt = MapBuilder.buildMap(entriesPt);
        KeyValue ptEntry = new KeyValue("pt", pt);
        KeyValue[] entriesKo = new KeyValue[11];
        entriesKo[0] = new KeyValue("Unable to save data. Check available storage.", "데이터를 저장하지 못했어요. 남은 저장 공간을 확인해 주세요.");
        entriesKo[1] = new KeyValue("Unable to save sign-in information.", "로그인 정보를 저장하지 못했어요.");
        entriesKo[2] = new KeyValue("Share planet", "행성 공유");
        entriesKo[3] = new KeyValue("Finish choosing the current image first.", "현재 이미지 선택을 먼저 완료해 주세요.");
        entriesKo[4] = new KeyValue("No browser or image picker is available on this device.", "사용할 수 있는 브라우저나 이미지 선택기가 없어요.");
        entriesKo[5] = new KeyValue("The device could not complete this action. Try again.", "기기에서 작업을 완료하지 못했어요. 다시 시도해 주세요.");
        entriesKo[6] = new KeyValue("Image exceeds 25 MB. Compress it first.", "이미지가 25MB를 초과해요. 먼저 압축해 주세요.");
        entriesKo[7] = new KeyValue("Choose an image at least 320 × 320 pixels.", "320 × 320픽셀 이상의 이미지를 선택해 주세요.");
        entriesKo[8] = new KeyValue("Unable to read this image.", "이미지를 읽을 수 없어요.");
        entriesKo[9] = new KeyValue("Image still exceeds 8 MB. Choose a smaller image.", "처리 후에도 이미지가 8MB를 초과해요. 더 작은 이미지를 선택해 주세요.");
        entriesKo[10] = new KeyValue("Unable to process this image. Choose another one.", "이미지 처리에 실패했어요. 다른 이미지를 선택해 주세요.");
        @SuppressWarnings("unchecked")
        Map ko = MapBuilder.buildMap(entriesKo);
        KeyValue koEntry = new KeyValue("ko", ko);
        @SuppressWarnings("unchecked")
        Map localized = MapBuilder.buildMap(new KeyValue[]{esEntry, frEntry, deEntry, ptEntry, koEntry});
        translations = localized;
    }

    /**
     * Encrypts value as UTF-8 with the session key and returns "<iv>.<ciphertext>", where doFinal
     * appends the GCM tag to the ciphertext, so decrypt gets it in the second part. Each call gets
     * a new IV, so the same text encrypted twice gives different payloads. A null value throws
     * NullPointerException at getBytes.
     */
    public static String encrypt(String value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKey key = getSessionKey();
        // No IV is passed because the key requires randomized encryption: the provider picks the IV
        // and would reject one supplied here.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = cipher.doFinal(bytes);
        // Storing the provider-chosen IV is what lets decrypt rebuild the GCMParameterSpec;
        // without it the ciphertext could not be read back.
        byte[] iv = cipher.getIV();
        // NO_WRAP adds no line breaks. Base64 never produces '.', so the separator splits cleanly.
        return Base64.encodeToString(iv, Base64.NO_WRAP) + "." + Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Reverses encrypt: splits on '.', requires exactly two parts, decodes both from Base64 and
     * decrypts with the session key. For "QUJD.REVG" the loop adds "QUJD", moves start to 5, finds
     * no further '.', then adds "REVG", giving two parts. No dot gives one part and two or more
     * dots give three or more, and both throw IllegalArgumentException before the keystore is
     * opened.
     */
    public static String decrypt(String payload) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // Payload is "<iv>.<ciphertext>", both parts Base64 without wrapping
        String separator = ".";
        int index = payload.indexOf(separator);
        List parts;
        if (index != -1)
        {
            ArrayList pieces = new ArrayList<>(10);
            parts = pieces;
            int start = 0;
            do
            {
                pieces.add(payload.subSequence(start, index).toString());
                start = separator.length() + index;
                index = payload.indexOf(separator, start);
            }
            while (index != -1);
            pieces.add(payload.subSequence(start, payload.length()).toString());
        }
        else
        {
            parts = Collections.singletonList(payload);
        }
        if (parts.size() != 2)
        {
            throw new IllegalArgumentException("Failed requirement.");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKey key = getSessionKey();
        byte[] iv = Base64.decode((String) parts.get(0), Base64.NO_WRAP);
        // 128 is the tag length in bits and must equal the one the payload was made with; a
        // mismatch, or any altered byte in either part, makes doFinal throw AEADBadTagException, a
        // subclass of BadPaddingException.
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        // Here the IV must be supplied, since it comes from the payload.
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        byte[] encrypted = Base64.decode((String) parts.get(1), Base64.NO_WRAP);
        byte[] raw = cipher.doFinal(encrypted);
        return new String(raw, StandardCharsets.UTF_8);
    }

    /**
     * Returns the AES key under alias "elnobex.session" and creates it on first use. An existing
     * key is returned as is, so changes to the spec below only reach devices without a key yet.
     * Renaming or deleting the alias leaves every stored payload undecryptable.
     */
    public static SecretKey getSessionKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException
    {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An unloaded KeyStore throws KeyStoreException on containsAlias, so load runs first; the
        // Android keystore takes no stream or password, hence null.
        keyStore.load(null);
        if (keyStore.containsAlias("elnobex.session"))
        {
            Key key = keyStore.getKey("elnobex.session", null);
            return (SecretKey) key;
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // GCM, NoPadding and required randomized encryption must stay in step with the
        // "AES/GCM/NoPadding" transformation and the IV-less init in encrypt, or cipher.init
        // rejects the key.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("elnobex.session", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding")
                .setRandomizedEncryptionRequired(true)
                .build();
        generator.init(spec);
        return generator.generateKey();
    }

    /**
     * Returns the parsed Uri only for an https link that has a host, that
     * MetadataParsers.isBlockedHost does not reject, and that carries no user info such as a
     * "user@" part before the host. Any other input throws IllegalArgumentException, the null case
     * with no message. The scheme test is exact, so an upper-case "HTTPS" scheme fails too.
     */
    public static Uri parseSecureUri(String link)
    {
        if (link != null)
        {
            Uri uri = Uri.parse(link);
            if (Objects.equals(uri.getScheme(), "https"))
            {
                String host = uri.getHost();
                if (host != null && !MetadataParsers.isBlockedHost(host)
                        && uri.getUserInfo() == null)
                {
                    return uri;
                }
                throw new IllegalArgumentException("Failed requirement.");
            }
            throw new IllegalArgumentException("Failed requirement.");
        }
        throw new IllegalArgumentException();
    }

    public final SharedPreferences getPreferences()
    {
        return (SharedPreferences) this.preferences.get();
    }

    /**
     * Request code 4201 belongs to the ImportJob picker and 4101 to the image picker on this
     * activity. Other codes are ignored. A result other than RESULT_OK, or one without a URI,
     * answers the callback with success(null), not an error.
     */
    @Override
    public final void onActivityResult(int code, int result, Intent data)
    {
        super.onActivityResult(code, result, data);
        // The helper is fetched before the request code is checked, so it is obtained even for
        // results this method then ignores.
        ImportJob media = (ImportJob) this.mediaController.get();
        if (code != 4201)
        {
            if (code != 4101)
            {
                return;
            }
            SettingsHolder callback = this.pendingCallback;
            if (callback == null)
            {
                return;
            }
            // minImageSize is read when the result arrives, not when the picker opened, so a
            // change made in between applies to this image.
            int min = this.minImageSize;
            // Clearing before dispatch means a repeated 4101 result finds null and returns, so
            // this callback is handed on only once.
            this.pendingCallback = null;
            Uri uri = data != null ? data.getData() : null;
            if (result == RESULT_OK && uri != null)
            {
                // Decoding and compression run on this activity's single-thread executor, and
                // ImageCompressor receives the callback together with the URI and minimum size.
                ImageCompressor task = new ImageCompressor(this, uri, min, callback);
                this.executor.execute(task);
            }
            else
            {
                callback.success(null);
            }
        }
        else
        {
            SettingsHolder callback = media.pickCallback;
            if (callback != null)
            {
                // Cleared before the import starts, so onDestroy and a repeated 4201 result find
                // null and cannot answer this callback again.
                media.pickCallback = null;
                Uri uri = data != null ? data.getData() : null;
                if (result == RESULT_OK && uri != null)
                {
                    // Runs on the helper's own executor, not this activity's, which is why
                    // onDestroy shuts that one down separately.
                    MediaImportRunnable task = new MediaImportRunnable(media, uri, callback, 0);
                    media.executor.execute(task);
                }
                else
                {
                    callback.success(null);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle state)
    {
        Intent intent = this.getIntent();
        // Captured before super.onCreate runs; a launch without a data URI leaves null here.
        this.pendingLink = intent != null ? intent.getDataString() : null;
        super.onCreate(state);
        // Until this line webBridge is null, and links arriving before it are kept only in
        // pendingLink.
        this.webBridge = new WebBridge();
        this.webBridge.setHandler(new PlatformChannelHandler(this));
    }

    @Override
    public final void onDestroy()
    {
        ImportJob media = (ImportJob) this.mediaController.get();
        media.destroyed = true;
        media.pausePlayback();
        VideoView video = media.videoView;
        if (video != null)
        {
            video.pause();
        }
        if (media.recorder != null)
        {
            media.stopRecording();
        }
        media.stopRecording();
        Dialog dialog = media.videoDialog;
        if (dialog != null)
        {
            dialog.dismiss();
        }
        // A pending permission request ends with the "media_cancelled" error, while a pending pick
        // below gets success(null), the same answer as a cancelled picker in onActivityResult.
        // Both fields are then nulled, so a late result finds nothing to answer.
        SettingsHolder permissionCallback = media.permissionCallback;
        if (permissionCallback != null)
        {
            permissionCallback.error("media_cancelled", "media_cancelled", null);
        }
        media.permissionCallback = null;
        SettingsHolder pickCallback = media.pickCallback;
        if (pickCallback != null)
        {
            pickCallback.success(null);
        }
        media.pickCallback = null;
        // shutdown lets already queued import tasks finish but accepts no new ones.
        media.executor.shutdown();

        WebBridge bridge = this.webBridge;
        if (bridge != null)
        {
            // Detaching the handler keeps channel calls from reaching the PlatformChannelHandler
            // that was built with this activity once it is destroyed.
            bridge.setHandler(null);
        }
        // The same rule holds here: an ImageCompressor task already queued still runs after this
        // point.
        this.executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch intent.
        this.setIntent(intent);
        String link = intent.getDataString();
        // pendingLink is overwritten even when the new intent has no data, which drops an earlier
        // link.
        this.pendingLink = link;
        if (link == null)
        {
            return;
        }
        WebBridge bridge = this.webBridge;
        if (bridge != null)
        {
            // Sends the link as the "openLink" method with an OpenLinkCallback for this activity;
            // if the bridge does not exist yet, nothing is sent.
            bridge.invoke("openLink", link, new OpenLinkCallback(this));
        }
    }

    @Override
    public final void onPause()
    {
        // Only playback and recording stop here; pending picker and permission callbacks are kept
        // because opening the picker or the permission dialog pauses this activity and their
        // results arrive later.
        ImportJob media = (ImportJob) this.mediaController.get();
        media.pausePlayback();
        VideoView video = media.videoView;
        if (video != null)
        {
            video.pause();
        }
        if (media.recorder != null)
        {
            media.stopRecording();
        }
        super.onPause();
    }

    /**
     * Request code 4202 answers ImportJob's permission request. Only results[0] is checked. An
     * empty array, as delivered when the request is interrupted, counts as denied.
     */
    @Override
    public final void onRequestPermissionsResult(int code, String[] permissions, int[] results)
    {
        super.onRequestPermissionsResult(code, permissions, results);
        ImportJob media = (ImportJob) this.mediaController.get();
        if (code != 4202)
        {
            return;
        }
        SettingsHolder callback = media.permissionCallback;
        if (callback == null)
        {
            return;
        }
        // Cleared before answering, so a repeated 4202 result returns early at the null check.
        media.permissionCallback = null;
        if (results.length == 0 || results[0] != PackageManager.PERMISSION_GRANTED)
        {
            callback.error("media_permission", "media_permission", null);
            return;
        }
        try
        {
            // If starting fails, stopRecording runs before the "media_recording" error is
            // reported.
            media.startRecording();
            callback.success(Boolean.TRUE);
        }
        catch (Exception e)
        {
            media.stopRecording();
            callback.error("media_recording", "media_recording", null);
        }
    }

    /**
     * Chooses text by language, with the "language" preference taking priority over the device
     * locale. zh returns the first argument, ja the third, de, es, fr, ko and pt look the second
     * argument up in translations, and any other code, "en" included, returns the second argument
     * unchanged. A Korean device with no preference gives lang "ko" and the Korean entry for the
     * second argument.
     */
    public final String localize(String es, String fr, String en)
    {
        String lang = this.getPreferences().getString("language", null);
        if (lang == null)
        {
            lang = Locale.getDefault().getLanguage();
        }
        if (lang == null)
        {
            return fr;
        }
        // zh and ja texts are passed in; de, es, fr, ko and pt come from the translation table
        int hash = lang.hashCode();
        // Each case value is String.hashCode of the code it tests, for example "zh" gives 122 × 31
        // + 104 = 3886; the equals check after it keeps a different string with the same hash on
        // the default path.
        switch (hash)
        {
            case 3886:
                if (!lang.equals("zh"))
                {
                    return fr;
                }
                return es;
            case 3428:
                if (!lang.equals("ko"))
                {
                    return fr;
                }
                break;
            case 3588:
                if (!lang.equals("pt"))
                {
                    return fr;
                }
                break;
            case 3383:
                if (!lang.equals("ja"))
                {
                    return fr;
                }
                return en;
            case 3276:
                if (!lang.equals("fr"))
                {
                    return fr;
                }
                break;
            case 3246:
                if (!lang.equals("es"))
                {
                    return fr;
                }
                break;
            case 3201:
                if (!lang.equals("de"))
                {
                    return fr;
                }
                break;
            default:
                return fr;
        }
        @SuppressWarnings("unchecked")
        Map langMap = (Map) MapBuilder.lookup(this.translations, lang);
        @SuppressWarnings("unchecked")
        String result = (String) MapBuilder.lookup(langMap, fr);
        return result;
    }
}
