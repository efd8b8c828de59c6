/*
 * Encrypts strings with AES-GCM into files under the app's private "private_data" folder and
 * decrypts them back. Both the blocking and the background save go through writeEncrypted, and
 * reads and writes hold one shared lock, so a read never sees a file while it is being replaced
 * and getKey is never run by two of these paths at once. Each stored file is the random IV
 * followed by the GCM ciphertext with its tag appended, and the reader splits it again at
 * IV_LENGTH. getKey reads the AES key from the no-backup folder, or makes and writes one on first
 * use.
 */
package com.melvarex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Files of the app's private storage, encrypted with AES-GCM. The key is made on the device the first
 * time it is needed (random, kept in the no-backup private folder), so no secret is written in the code.
 */
public class GenericFileUtils {

    private static final String KEY_FILE_NAME = "private_files.key";
    private static final String ENCRYPTED_FOLDER = "private_data";
    /**
     * GCM nonce length in bytes; the reader uses the same value to find where the ciphertext
     * starts, so changing it makes files already saved unreadable.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Tag length in bits; decrypting with a value other than the one used to encrypt fails the tag
     * check, and the file then reads as "".
     */
    private static final int TAG_BITS = 128;

    /**
     * A single thread, so background saves run one at a time in the order they were submitted.
     */
    private static final ExecutorService fileExecutor = Executors.newSingleThreadExecutor();
    /**
     * One lock for every file name, so a save and a read of different files also wait for each
     * other.
     */
    private static final Object lock = new Object();

    public interface FileSavedCallback {
        void onFileSaved(boolean success);
    }

    /**
     * Runs on the caller's thread and may wait for the lock; the result of writeEncrypted is
     * dropped, so a failed save goes unreported here.
     */
    public static void saveEncryptedDataInPrivateStorage(Context context, String fileName, String data) {
        writeEncrypted(context, fileName, data);
    }

    /**
     * Saved on a background thread (one at a time, in call order); the callback, if any, runs on the
     * main thread.
     */
    public static void saveEncryptedDataInPrivateStorageAsynchronously(Context context, String fileName, String data,
                                                                      FileSavedCallback callback) {
        fileExecutor.execute(() -> {
            boolean success = writeEncrypted(context, fileName, data);
            if (callback != null) {
                // The result is handed to the main looper so the callback can touch views; it runs
                // after the lock is released.
                new Handler(Looper.getMainLooper()).post(() -> callback.onFileSaved(success));
            }
        });
    }

    /**
     * The decrypted content of a file saved by saveEncryptedDataInPrivateStorage, or "" when there is none
     * or it can't be read.
     */
    public static String readEncryptedDataFromPrivateStorage(Context context, String fileName) {
        synchronized (lock) {
            File file = new File(new File(context.getFilesDir(), ENCRYPTED_FOLDER), fileName);
            // A missing file, or a folder with that name, reads as "".
            if (!file.isFile()) return "";
            try {
                byte[] stored = Files.readAllBytes(file.toPath());
                // Shorter than the IV means there is no nonce to read; any other malformed length
                // is left to doFinal, which throws and gives "".
                if (stored.length < IV_LENGTH) return "";
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, getKey(context),
                             new GCMParameterSpec(TAG_BITS, Arrays.copyOfRange(stored, 0, IV_LENGTH)));
                // doFinal checks the tag before returning anything, so an altered file or a
                // different key throws a GeneralSecurityException and the result is "".
                byte[] plain = cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
                return new String(plain, StandardCharsets.UTF_8);
            } catch (IOException | GeneralSecurityException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    private static boolean writeEncrypted(Context context, String fileName, String data) {
        synchronized (lock) {
            try {
                byte[] iv = new byte[IV_LENGTH];
                // A new random IV on every save keeps the nonce from repeating under the same key,
                // which GCM depends on.
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new GCMParameterSpec(TAG_BITS, iv));
                byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
                // Stored layout, e.g. for "hi": 2 ciphertext bytes plus a 16-byte tag give 18, so
                // the file holds 12 + 18 = 30 bytes.
                byte[] stored = new byte[IV_LENGTH + encrypted.length];
                System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
                System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);

                File folder = new File(context.getFilesDir(), ENCRYPTED_FOLDER);
                Files.createDirectories(folder.toPath());
                // Written to a ".tmp" sibling first and then renamed, so the real file is replaced
                // whole rather than left half written by a failed write.
                File temporary = new File(folder, fileName + ".tmp");
                Files.write(temporary.toPath(), stored);
                // False when the rename fails; the ".tmp" file is then left in the folder.
                return temporary.renameTo(new File(folder, fileName));
            } catch (IOException | GeneralSecurityException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private static SecretKey getKey(Context context) throws IOException, GeneralSecurityException {
        // Files in the no-backup folder are left out of Android's automatic backup, so the key is
        // not restored onto another device.
        File keyFile = new File(context.getNoBackupFilesDir(), KEY_FILE_NAME);
        if (keyFile.isFile()) {
            // The file's bytes are used as the key as they are; the 32 bytes written below give an
            // AES-256 key.
            return new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES");
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256);
        SecretKey key = keyGenerator.generateKey();
        Files.createDirectories(keyFile.getParentFile().toPath());
        Files.write(keyFile.toPath(), key.getEncoded());
        return key;
    }
}
