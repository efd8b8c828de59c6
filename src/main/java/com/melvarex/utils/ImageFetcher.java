/*
 * Keeps one downloaded copy of a network image per URL and timestamp as a file under files/images.
 * The constructor fixes the file name from a hash of the URL, the timestamp and an extension
 * matching the format, so the path is known before the file exists. loadImage, on one thread
 * shared by all instances, skips work when that file is present; otherwise it downloads and
 * decodes the image, re-compresses it into a ".tmp" file, renames it into place, and then deletes
 * the same URL's files with other names. isImageDownloaded tells whether the path holds a file
 * yet.
 */
package com.melvarex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads an image once per URL and timestamp into the app's files folder (covered by the
 * FileProvider's "files" path), re-encoded in the given format. A newer timestamp replaces the file
 * of an older one.
 */
public class ImageFetcher {

    private static final String IMAGES_FOLDER = "images";
    private static final int TIMEOUT_MS = 15000;
    /**
     * Shared by every instance, so downloads run one after another and two fetchers of the same
     * URL can't write the same file at once.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final String imageUrl;
    private final Bitmap.CompressFormat compressFormat;
    private final File folder;
    /**
     * Prefix common to every file of this URL whatever its timestamp; used to find older copies.
     */
    private final String urlKey;
    private final File imageFile;

    public ImageFetcher(Context context, String imageUrl, long timestamp, Bitmap.CompressFormat compressFormat) {
        this.imageUrl = imageUrl;
        this.compressFormat = compressFormat;
        folder = new File(context.getFilesDir(), IMAGES_FOLDER);
        urlKey = hash(imageUrl);
        // Any format other than PNG or JPEG is given ".webp".
        String extension = compressFormat == Bitmap.CompressFormat.PNG ? ".png"
                : compressFormat == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        // The name is the 24-character hash, "_", the timestamp and the extension, e.g. hash +
        // "_42.png" for timestamp 42.
        imageFile = new File(folder, urlKey + "_" + timestamp + extension);
    }

    public String getImageFilePath() {
        return imageFile.getAbsolutePath();
    }

    public boolean isImageDownloaded() {
        return imageFile.isFile();
    }

    /**
     * Downloads the image on a background thread; files of the same URL with another timestamp are
     * deleted once the new one is written.
     */
    public void loadImage() {
        executor.execute(() -> {
            // Checked again on the executor thread, since an earlier queued call for the same URL
            // and timestamp may have written the file by now.
            if (isImageDownloaded()) return;
            Bitmap bitmap = download();
            // Gives up when nothing was decoded or the folder can't be created.
            if (bitmap == null || (!folder.isDirectory() && !folder.mkdirs())) return;
            File temporary = new File(folder, imageFile.getName() + ".tmp");
            try (OutputStream out = new FileOutputStream(temporary)) {
                // Quality 100; the value is ignored for lossless PNG.
                if (!bitmap.compress(compressFormat, 100, out)) return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Older copies are removed only after the new file is in place, so a failed download
            // leaves the previous copy usable.
            if (temporary.renameTo(imageFile)) {
                // Every other name with this URL's prefix matches, including a leftover ".tmp" of
                // another timestamp.
                File[] files = folder.listFiles((dir, name) -> name.startsWith(urlKey + "_") && !name.equals(imageFile.getName()));
                if (files != null) {
                    for (File old : files) {
                        old.delete();
                    }
                }
            }
        });
    }

    private Bitmap download() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                // Any status other than 200 gives no image.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream returns null for data it can't decode, which loadImage treats
                    // like a failed download.
                    return BitmapFactory.decodeStream(in);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String hash(String text) {
        try {
            // String.valueOf turns a null URL into "null" instead of throwing.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Only the first 12 of the 32 digest bytes are kept, each as two hex digits (0x0a
            // becomes "0a"), giving a 24-character name.
            for (int i = 0; i < 12; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
