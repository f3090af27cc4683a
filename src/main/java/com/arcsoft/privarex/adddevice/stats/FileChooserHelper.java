/*
 * Lets a web page take a photo or pick a file, and returns the chosen URIs.
 * requestPermissionAndChoose starts the flow. On API 21 and above it asks for external-storage
 * write permission and, once granted, opens a chooser offering both camera and file picking. Below
 * 21 it opens a plain image picker. Both pickers use request code 16, and the owning Activity must
 * pass its activity-result arguments to handleResult. openCamera remembers photoUri so that a
 * capture result carrying no data can still be resolved.
 */
package com.arcsoft.privarex.adddevice.stats;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.utils.PermissionListener;
import com.arcsoft.privarex.utils.PermissionManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tosee.tocoding.com.en.R;

/**
 * 获取Photo文件的工具类
 */

public class FileChooserHelper
{
    /**
     * Holds the "file:" path of the latest capture file, until it is replaced by the data string
     * of a picker result.
     */
    private String dataString;
    /**
     * Capture target set by openCamera; returned when the camera comes back without data.
     */
    private Uri photoUri;
    private Activity activity;

    public FileChooserHelper(Activity activity)
    {
        this.activity = activity;
    }

    public void requestPermissionAndChoose()
    {
        // On API 21 and above, a denied permission opens nothing, so handleResult is never
        // reached.
        if (Build.VERSION.SDK_INT >= 21)
        {
            PermissionManager.getInstance()
                    .addListener(new PermissionListener()
                    {
                        @Override
                        public void onPermissionResult(String permission, boolean presetting, boolean prepermission)
                        {
                            // The listener removes itself on its first callback, whatever the
                            // outcome, so it fires only once.
                            PermissionManager.getInstance()
                                    .removeListener(this);
                            if (presetting)
                            {
                                openCamera();
                            }
                        }
                    })
                    .requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        else
        {
            openGallery();
        }
    }

    public Uri[] handleResult(int requestCode, int resultCode, Intent data)
    {
        Uri[] results = null;
        // 16 is the request code used by both openGallery and openCamera.
        if (requestCode != 16)
            return null;

        Uri result = null;
        if (data != null && resultCode == Activity.RESULT_OK)
        {
            result = data.getData();
        }
        // On API 21 and above, results come only from extractUris; the single getData URI is used
        // only below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            results = extractUris(requestCode, resultCode, data);
        }
        else if (result != null)
        {
            results = new Uri[]{result};
        }
        return results;
    }

    @TargetApi(16)
    private Uri[] extractUris(int requestCode, int resultCode, Intent data)
    {
        Uri[] results = null;
        // A cancelled or failed result returns null.
        if (resultCode == Activity.RESULT_OK)
        {
            // A capture that wrote to EXTRA_OUTPUT can return no data, so photoUri is used
            // instead. If photoUri is also null, the result is null.
            if (data == null || (data.getData() == null && data.getClipData() == null))
            {
                if (photoUri != null)
                {
                    Logger.info("ChoosePictureUtil", "mPhotoUri = " + photoUri.toString());
                    results = new Uri[]{photoUri};
                }
            }
            else
            {
                dataString = data.getDataString();
                Log.d("ChoosePictureUtil", "dataString = " + dataString);
                ClipData clipData = data.getClipData();
                // A multiple selection arrives as ClipData, one URI per item.
                if (null != clipData)
                {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++)
                    {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        results[i] = uri;
                    }
                }
                if (dataString != null)
                {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        return results;
    }

    private void openGallery()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // Create and start the chooser
        Intent chooser = Intent.createChooser(intent,
                                              activity.getString(R.string.unbinding_image_choose));
        activity.startActivityForResult(chooser, 16);
    }

    private void openCamera()
    {
        // Camera capture
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is offered only if some activity can handle image capture.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null)
        {
            File imageFile = null;
            try
            {
                imageFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", dataString);
            }
            catch (IOException e)
            {
                Logger.info("ChoosePictureUtil",
                            String.format("Image file creation failed : cause = %s", e.getCause()));
            }
            if (imageFile != null)
            {
                // The "file:" path is kept, while photoUri for the same file comes from
                // SystemUtils.
                dataString = "file:" + imageFile.getAbsolutePath();
                photoUri = SystemUtils.getImageUriFromFile(activity, imageFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            else
            {
                // If no file could be made, the camera is dropped and the chooser offers only file
                // picking.
                takePictureIntent = null;
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            contentSelectionIntent.setData(photoUri);
        }

        // Filesystem
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("*/*");

        // Chooser of filesystem options.
        Intent[] initialIntents = takePictureIntent != null ? new Intent[1] : new Intent[0];
        if (takePictureIntent != null)
        {
            initialIntents[0] = takePictureIntent;
        }
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE,
                               activity.getString(R.string.unbinding_image_choose));
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);

        activity.startActivityForResult(chooserIntent, 16);
    }

    private File createImageFile() throws IOException
    {
        // The prefix is a millisecond timestamp plus "_". createTempFile also adds random
        // characters and ".jpg", so names do not collide.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS",
                                                Locale.US).format(new Date()) + "_";
        boolean pathExist = false;
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!folder.exists())
        {
            // If the folder cannot be created, no file is made and the caller treats that as
            // failure.
            pathExist = folder.mkdirs();
        }
        else
        {
            pathExist = true;
        }
        File imageFile = null;
        if (pathExist)
        {
            imageFile = File.createTempFile(timeStamp, ".jpg", folder);
        }
        else
        {
            Logger.info("ChoosePictureUtil", "pathExist false");
        }
        // Null when the Pictures folder could not be created.
        return imageFile;
    }
}
