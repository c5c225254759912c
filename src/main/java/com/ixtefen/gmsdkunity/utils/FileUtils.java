/*
 * Lets a Unity game pick an image or video, turn the picked item or a bundled asset into a file in
 * app storage, and get the results back as JSON. selectImage and selectVideo launch a content
 * picker on the game activity, each with its own request code. The host activity must forward its
 * onActivityResult here; that method resolves the returned URI with getPathFromUri and posts a
 * BaseMediaResult to Unity through sendToUnity. The save helpers write into the app's external
 * files directory and return their BaseMediaResult as a JSON string instead of posting it. Nothing
 * here keeps state between calls, and the game activity comes from SdkUnity.
 */
package com.ixtefen.gmsdkunity.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.Keep;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.model.BaseResult;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@Keep
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Distinct request codes let onActivityResult tell which picker returned, and a result under
     * any other code is dropped.
     */
    public static final int REQUEST_IMAGE_CODE = 0x100011;
    public static final int REQUEST_VIDEO_CODE = 0x109092;

    /**
     * Result sent back to Unity, where data holds a file path, or in compressImage the JSON string
     * returned by saveBytesToAppCache.
     */
    public static class BaseMediaResult extends BaseResult {
        public String data;

    }

    /**
     * Opens the system content picker for one openable image on the game activity. The outcome
     * arrives later through onActivityResult under REQUEST_IMAGE_CODE, so nothing is returned
     * here.
     */
    public static void selectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        SdkUnity.getGameActivity().startActivityForResult(intent, REQUEST_IMAGE_CODE);
    }

    /**
     * Same flow as selectImage for videos, answered under REQUEST_VIDEO_CODE.
     */
    public static void selectVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        SdkUnity.getGameActivity().startActivityForResult(intent, REQUEST_VIDEO_CODE);
    }

    /**
     * Turns a picked content URI into a file path. On Android Q and later it copies the content
     * into the app's files directory and returns the copy's path. Otherwise, or when that copy
     * fails, it falls back to the provider's _data column, or to uri.getPath() when the query
     * returns no cursor. It returns an empty string when no step yields a path.
     */
    @SuppressLint({"Range", "Recycle"})
    @SuppressWarnings({ "ResultOfMethodCallIgnored", "IOStreamConstructor" })
    public static String getPathFromUri(Context context, Uri uri) {
        String realPath = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getName() drops any folders in the display name, so "a/b.png" becomes "b.png". A
                // null name becomes the text "null" through String.valueOf.
                String name = new File(String.valueOf(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)))).getName();
                String destPath = context.getFilesDir().toString() + "/" + name;
                try {
                    File dest = new File(destPath);
                    // Rejects names whose canonical path lands outside the files directory. For
                    // "..", dest resolves to the directory above it, whose parent is not the files
                    // directory, so the IOException leaves realPath empty and the fallback below
                    // runs.
                    File destParent = dest.getCanonicalFile().getParentFile();
                    if (destParent == null || !destParent.equals(context.getFilesDir().getCanonicalFile())) {
                        throw new IOException("Invalid file name: " + name);
                    }
                    // Try-with-resources closes the descriptor and both streams even when the copy
                    // throws, and an existing file of the same name is overwritten.
                    try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                         FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                         FileOutputStream fileOutputStream = new FileOutputStream(dest)) {
                        int bytesRead;
                        byte[] buffer = new byte[1024];
                        while((bytesRead = fileInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, bytesRead);
                        }
                    }

                    // Set only after the whole copy has finished, so a failed copy keeps realPath
                    // empty.
                    realPath = destPath;

                } catch (Exception ex) {
                    ex.printStackTrace();

                } finally {
                    // Closes the cursor on both success and failure, while the branch below closes
                    // a cursor that has no rows.
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }

        // Runs before Q, and on Q and later when the copy did not produce a path.
        if (realPath.isEmpty()) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                // With no cursor, the URI's own path component is returned.
                realPath = uri.getPath();
            } else {
                // DATA is the "_data" column. getColumnIndex gives -1 when the provider lacks it,
                // and realPath then stays empty.
                int idx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                if (cursor.moveToFirst() && idx >= 0) {
                    realPath = cursor.getString(idx);
                }
                cursor.close();
            }
        }

        return realPath;
    }

    /**
     * Reads a whole asset from the game activity's AssetManager into memory, and returns null when
     * the asset cannot be opened or read.
     */
    public static byte[] readAssetFile(String filename) {
        try {

            Context context = SdkUnity.getGameActivity();

            InputStream input;
            input = context.getAssets().open(filename);
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                return output.toByteArray();
            } finally {
                // Closes the asset stream whether the copy succeeds or throws.
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes raw into the app's external files directory under fileName and returns a
     * BaseMediaResult as JSON. It gives resultCode 0 with the absolute path, or PLUGIN_ERROR_CODE
     * with the exception message.
     */
    public static String saveBytesToAppCache(String fileName, byte[] raw) {
        File cacheRootDir = SdkUnity.getGameActivity().getExternalFilesDir(null);
        File cacheFile = new File(cacheRootDir, fileName);
        BaseMediaResult result = new BaseMediaResult();

        // Any previous file of that name is removed first.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
            fileOutputStream.write(raw);
            fileOutputStream.close();
            result.resultCode = 0;
            result.data = cacheFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            result.resultCode = BaseResult.PLUGIN_ERROR_CODE;
            result.message = e.getMessage();
        }

        return new Gson().toJson(result);
    }

    /**
     * Copies the asset at fileName to the same relative path under the external files directory
     * and returns the same JSON shape as saveBytesToAppCache. A fileName with folders, such as
     * "img/a.png", needs those folders to exist there already; otherwise FileOutputStream throws
     * and the error result is returned.
     */
    public static String saveAssetsToAppFileCache(String fileName) {
        new StringBuilder().append("saveAssetsToAppFileCache() called with: fileName = [").append(fileName).append("]");

        File cacheRootDir = SdkUnity.getGameActivity().getExternalFilesDir(null);
        SdkUnity.log("@FileUtils.saveAssetsToAppFileCache(): " + "cacheDir: " + cacheRootDir.getAbsolutePath());

        File cacheFile = new File(cacheRootDir, fileName);

        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        AssetManager assManager = SdkUnity.getGameActivity().getAssets();
        BaseMediaResult result = new BaseMediaResult();

        InputStream inputStream;
        FileOutputStream fileOutputStream;

        try {
            inputStream = assManager.open(fileName);
            fileOutputStream = new FileOutputStream(cacheFile);

            int read;
            // A zero-length buffer would make read() return 0 forever
            byte[] buffer = new byte[Math.max(inputStream.available(), 1)];
            // The buffer is sized from available(), so a 4096-byte asset reporting 4096 is read in
            // one pass. The loop still repeats until read() returns -1 in case available()
            // reported less than the full size.
            while ((read = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0 , read);
            }

            inputStream.close();
            fileOutputStream.close();

            result.resultCode = 0;
            result.data = cacheFile.getAbsolutePath();

        } catch(IOException e) {
            e.printStackTrace();
            result.resultCode = BaseResult.PLUGIN_ERROR_CODE;
            result.message = e.getMessage();
        }

        String response = new Gson().toJson(result);
        SdkUnity.log("@FileUtils.saveAssetsToAppFileCache(): " + response);
        return response;
    }

    /**
     * Decodes the image at filePath, re-encodes it with format and a quality of 0 to 100, and
     * saves it under the path's last segment in the external files directory. For example,
     * "/x/photo.png" is saved as "photo.png".
     */
    private static String compressImage(String filePath, Bitmap.CompressFormat format, int quality) {
        BaseMediaResult result = new BaseMediaResult();
        String cacheFileName = filePath.substring(filePath.lastIndexOf("/") + 1);

        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            // decodeStream returns null for data it cannot decode, so compress then throws, and
            // the catch below turns that into PLUGIN_ERROR_CODE.
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);

            ByteArrayOutputStream fileOutputStream = new ByteArrayOutputStream();
            bitmap.compress(format, quality, fileOutputStream);
            byte[] bytes = fileOutputStream.toByteArray();
            fileInputStream.close();

            String cacheFileString = saveBytesToAppCache(cacheFileName, bytes);

            // resultCode is 0 whenever saving returned, because data holds saveBytesToAppCache's
            // whole JSON, including its own resultCode, rather than a plain path.
            result.resultCode = 0;
            result.data = cacheFileString;

        } catch (Exception e) {
            SdkUnity.logError("Exception in compressImage(): " + e.getMessage());

            result.resultCode = BaseResult.PLUGIN_ERROR_CODE;
            result.message = e.getMessage();
        }

        String response = new Gson().toJson(result);
        SdkUnity.log("@FileUtils.compressImage(): " + response);
        return response;
    }

    /**
     * Must be called from the host activity's onActivityResult. A cancelled pick, missing data or
     * a null URI sends nothing to Unity.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                BaseMediaResult result = new BaseMediaResult();
                // Path resolution and any file copy run on the calling thread. resultCode stays 0
                // even when the path comes back empty.
                result.data = getPathFromUri(SdkUnity.getGameActivity(), uri);

                if (requestCode == REQUEST_IMAGE_CODE) {
                    sendToUnity(MsgType.OnSelectImageResult.name(), result);
                } else if (requestCode == REQUEST_VIDEO_CODE) {
                    sendToUnity(MsgType.OnSelectVideoResult.name(), result);
                }
            }
        }
    }

    /**
     * Serializes result with Gson, which leaves out null fields such as an unset message. It
     * delivers the result to the method named methodName on the Unity GameObject named
     * "FileUtils".
     */
    public static void sendToUnity(String methodName, BaseResult result) {
        String message = new Gson().toJson(result);
        SdkUnity.log("@FileUtils.sendToUnity: " + methodName + ", " + message);
        UnityPlayer.UnitySendMessage("FileUtils", methodName, message);
    }
}
