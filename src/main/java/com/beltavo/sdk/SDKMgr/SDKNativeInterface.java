/*
 * Lets the script side pick an image from the gallery or take a photo, and reports the local file
 * path through the Lua callback "GalleryResult" as {path, err}. OpenGallery and OpenCamera store
 * output_name and start an external activity. The answer arrives later in onActivityResult, which
 * uses the request code to tell the two flows apart. The gallery flow copies the picked content
 * into internal storage through CopyFile. The camera flow reports the camera_pic_path prepared
 * earlier by OpenCamera. Each Open call overwrites these fields, so a second request made before
 * the first result arrives changes where the first result is written or read.
 */
package com.beltavo.sdk.SDKMgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class SDKNativeInterface extends SDKBase {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int OPEN_GALLERY_CODE = 1;
    private static final int OPEN_CAMERA_CODE = 2;

    private static final String IMAGE_TYPE = "image/*";
    /**
     * Set by OpenCamera, because the capture result carries no path. The camera writes into this
     * file through the content URI.
     */
    public Uri camera_pic_uri;
    public String camera_pic_path;
    public String output_name;

    public JSONObject OpenGallery(final JSONObject param) throws Exception {
        // getString throws JSONException when "output_name" is missing, so no picker is launched
        // in that case.
        output_name = param.getString("output_name");
        
        Intent gallery_intent = new Intent(Intent.ACTION_PICK, null);
        gallery_intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
        activity.startActivityForResult(gallery_intent, OPEN_GALLERY_CODE);

        return null;
    }

    public JSONObject OpenCamera(final JSONObject param) throws Exception {
        
        output_name = param.getString("output_name");

        // GetFile deletes any existing file with this name and creates an empty one, so each
        // capture starts from a fresh file.
        File out = GetFile(output_name);
        camera_pic_path = out.getPath();
        camera_pic_uri = GetUri(out);

        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, camera_pic_uri); 
        activity.startActivityForResult(camera_intent, OPEN_CAMERA_CODE);

        return null;
    }

    /**
     * Every outcome of both flows ends here. A success has an empty err, and a failure has an
     * empty path. A JSON or Lua error is passed to CatchError instead of being thrown.
     */
    public void onGalleryResult(String path, String err) {
        try{
            JSONObject data = new JSONObject();
            data.put("path",path);
            data.put("err",err);
            CallLua("GalleryResult", data);
        } catch (Exception e) {
            CatchError("GalleryResult", e);
        }
    }

    /**
     * Streams the picked content into a private internal file named output_name, overwriting any
     * earlier copy. It returns that file's path, for example ".../files/avatar.png" for
     * output_name "avatar.png". On failure it reports the error itself and returns "".
     */
    public String CopyFile(Uri uri) {

            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null instead of throwing, and this branch treats that
            // case the same as a missing image.
            if (in != null) {
                    // 写入文件
                    try (FileOutputStream fos = activity.openFileOutput(output_name, Context.MODE_PRIVATE)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        // read returns -1 at end of stream, so the loop copies chunks of up to
                        // 1024 bytes until the content is used up.
                        while ((length = in.read(buffer)) > 0) {
                            fos.write(buffer, 0, length);
                        }
                    }
            } else {
                onGalleryResult("", "Failed to find the image");
                return "";
            }
                } catch (FileNotFoundException e) {
                    onGalleryResult("", "Failed to find the image");
                    return "";
                } catch (IOException e) {
                    onGalleryResult("", "Failed to copy the image");
                    return "";
                }
            return activity.getFileStreamPath(output_name).getPath();
        }

        /**
         * Uses the app-specific external files directory when external storage is mounted or not
         * removable, and the internal files directory otherwise.
         */
        public String GetFilePath(Context context){
           String cachePath;
           if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                   || !Environment.isExternalStorageRemovable()) {
               cachePath = context.getExternalFilesDir(null).getPath();
           } else {
               cachePath = context.getFilesDir().getPath();
           }
           return cachePath;
        }

        /**
         * Applies the same storage rule as GetFilePath, but to the external or internal cache
         * directory.
         */
        public String GetCachePath(Context context){
            String cachePath;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
            return cachePath;
        }

        /**
         * An IOException while creating the file is only printed, so the caller still receives the
         * File object.
         */
        public File GetFile(String name) {
            String filesPath = GetFilePath(activity);
            File out = new File(filesPath, name);
            try {
                if (out.exists()) {
                    out.delete();
                }
                out.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return out;
        }

        /**
         * The authority must match a declared provider for the directory that GetFilePath returns;
         * otherwise no URI can be built.
         */
        public Uri GetUri(File file){
            return SDKFileProvider.getUriForFile(activity, activity.getApplication().getPackageName() + ".provider", file);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // A cancel is reported as "user cancel" before the request code is checked, so it
            // applies to the gallery and the camera alike.
            if (resultCode == Activity.RESULT_CANCELED) {
                onGalleryResult("", "user cancel");
                return;
            }
            if (requestCode == OPEN_GALLERY_CODE) {
                if (intent == null) {
                    onGalleryResult("", "failed open gallery");
                } else {
                    Uri uri = intent.getData();
                    if (uri == null) {
                        onGalleryResult("", "failed open gallery");
                    } else {
                        String filepath = CopyFile(uri);
                        // A failed copy has already reported its error.
                        if (!filepath.isEmpty()) {
                            onGalleryResult(filepath, "");
                        }
                    }
                }
            } else if (requestCode == OPEN_CAMERA_CODE) {
                // The camera reports only on RESULT_OK. Any other result code besides cancel
                // produces no callback. The value sent is the file path, not the content URI.
                if (resultCode == Activity.RESULT_OK) {
                   onGalleryResult(camera_pic_path, "");
                }
            }
        }
    }
