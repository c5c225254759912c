/*
 * Lets the game pick images or videos through the system picker and share files or text through
 * ShareExecutor. selectImage and selectVideo start a picker with their own request code. The host
 * activity must forward its results to onActivityResult, which resolves the returned URI to a
 * local path and reports it to the game. The share methods wrap their input in a share item and
 * pass it to doShare, which reports the outcome as OnShareCallback. Everything depends on
 * SdkUnity.init having stored the game activity.
 */
package com.ixtefen.gmsdkunity;

import app.share.FileAttachment;
import app.share.MediaFile;
import app.share.MediaItem;
import app.share.SharePreview;

import app.callback.ResultCallback;
import app.callback.Result2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.ixtefen.gmsdkunity.model.BaseResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import sharing.ShareExecutor;

/**
 * this is share delegate helper class
 */
public class ShareDelegate
{
    /**
     * onActivityResult uses these codes to tell which picker returned, and ignores any other code.
     */
    private static final int REQUEST_IMAGE_CODE = 1111;
    private static final int REQUEST_VIDEO_CODE = 1112;

    /**
     * The success data is cast to String and leaves resultCode at its BaseResult default. A
     * failure copies both the error code and the message.
     */
    protected static void doShare(int shareChannel, MediaItem item)
    {
        new ShareExecutor(SdkUnity.getGameActivity()).share(shareChannel, item, new ResultCallback()
        {
            @Override
            public void onResult(Result2 result)
            {
                BaseResult shareResult = new BaseResult();
                if (result.isSuccess())
                {
                    shareResult.message = (String) result.getSuccessData();
                }
                else
                {
                    shareResult.resultCode = result.getFailureError().getCode();
                    shareResult.message = result.getFailureError().getMessage();
                }
                SdkUnity.sendToGame(MsgType.OnShareCallback, shareResult);
            }
        });
    }

    /**
     * Decodes the file, re-encodes it in the given format and quality, and returns the bytes.
     * BitmapFactory returns null for undecodable data, so the resulting exception is caught here
     * and null is returned, as for any other failure.
     */
    private static byte[] getImageBytes(String url, Bitmap.CompressFormat format, int quality)
    {
        try
        {
            FileInputStream file = new FileInputStream(url);
            Bitmap bitmap = BitmapFactory.decodeStream(file);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(format, quality, stream);
            byte[] byteArray = stream.toByteArray();
            file.close();
            return byteArray;
        }
        catch (Exception e)
        {
            SdkUnity.logError("Exception in GetImageBytes(): " + e.getMessage());
            return null;
        }
    }

    /**
     * On API 29 and later, the content is copied into the app files directory and the copy's path
     * is returned. If there is no row or the copy fails, control falls through to a legacy lookup
     * of the DATA column. That lookup returns uri.getPath() when the query yields no cursor, and
     * null when there is no row or no such column.
     */
    @SuppressLint({"Range", "Recycle"})
    public static String getPathFromUri(Context context, Uri uri)
    {
        if (Build.VERSION.SDK_INT >= 29)
        {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                String fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                // keep only the last path segment so the copy stays inside the files directory
                if (fileName != null)
                {
                    fileName = new File(fileName).getName();
                }
                // A display name of "a.png" yields <filesDir>/a.png. FileOutputStream overwrites
                // any earlier file with that name.
                String path = context.getFilesDir().toString() + "/" + fileName;
                try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                     FileInputStream inputStream = new FileInputStream(pfd.getFileDescriptor());
                     FileOutputStream outputStream = new FileOutputStream(new File(path)))
                {
                    int read;
                    byte[] buffers = new byte[1024];
                    // read returns -1 at end of stream. The loop copies 1024-byte chunks until
                    // then.
                    while ((read = inputStream.read(buffers)) > 0)
                    {
                        outputStream.write(buffers, 0, read);
                    }
                    return path;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Runs on both the return and the exception path. After an exception the
                    // method continues to the legacy query below.
                    cursor.close();
                }
            }
            else if (cursor != null)
            {
                cursor.close();
            }
        }

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null)
        {
            return uri.getPath();
        }
        else
        {
            String idx = null;
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (cursor.moveToFirst() && index >= 0)
            {
                idx = cursor.getString(index);
            }
            cursor.close();
            return idx;
        }
    }

    /**
     * Does nothing for a cancelled result, a null intent, a null URI or an unknown request code. A
     * path that cannot be resolved is still sent as null data.
     */
    public static void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        final Activity activity = SdkUnity.getGameActivity();
        if (activity == null)
        {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            final Uri uri = data.getData();

            // Handle the selected file using the URI
            if (uri != null)
            {
                SelectMediaResult result = new SelectMediaResult();
                result.data = getPathFromUri(activity, uri);
                if (requestCode == REQUEST_IMAGE_CODE)
                {
                    SdkUnity.sendToGame(MsgType.OnSelectImageResult, result);
                }
                else if (requestCode == REQUEST_VIDEO_CODE)
                {
                    SdkUnity.sendToGame(MsgType.OnSelectVideoResult, result);
                }
            }
        }
    }

    public static void selectImage()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Restricts the picker to image MIME types, while CATEGORY_OPENABLE asks for URIs that can
        // be opened as streams.
        intent.setType("image/*");
        SdkUnity.getGameActivity().startActivityForResult(intent, REQUEST_IMAGE_CODE);
    }

    public static void selectVideo()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        SdkUnity.getGameActivity().startActivityForResult(intent, REQUEST_VIDEO_CODE);
    }

    public static void shareImageToSystem(String imagePath)
    {
        // All three system share methods pass -1 as the channel.
        doShare(-1, new FileAttachment(imagePath));
    }

    public static void shareTextToSystem(String text, String title, String metaImagePath)
    {
        // Builds a preview from the text and title, with the image at metaImagePath as its
        // attachment.
        SharePreview preview = new SharePreview.Builder()
                .setContent(text)
                .setTitle(title)
                .setPreviewImage(new FileAttachment(metaImagePath))
                .build();
        doShare(-1, preview);
    }

    public static void shareVideoToSystem(String videoPath)
    {
        doShare(-1, new MediaFile(videoPath));
    }

    /**
     * Carries the picked media's local path back to the game in data.
     */
    public static class SelectMediaResult extends BaseResult
    {
        public String data;
    }
}
