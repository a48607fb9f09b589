/*
 * Keeps a random UUID in several stores so it can be read back later: the app's private
 * preferences, a hidden file at the external storage root, and a JPEG in the Pictures/gavegame
 * gallery folder whose file name carries the UUID. Each store has its own writer and reader. The
 * class holds no state beyond constants, so callers decide which stores to read and in what order.
 * Gallery lookups go through MediaStore queries on the relative path, one matched by title and one
 * ordered by newest date added.
 */
package init;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.galvolin.utils.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UuidStore {
    public static String logTag = "CommonInfo";

    public static String generateUuid(){
        String uuid = UUID.randomUUID().toString();
        Debug.i(logTag, "new version of uuid generate:  " + uuid);
        return uuid;
    }

    /**
     * Finds the gallery entry titled gavegameUUID and returns the first line of whatever content
     * that entry holds. It returns null when there is no entry, no stream opens, or reading
     * throws.
     */
    public static String readUuidFromMediaStore(Context context) {
        Uri uuidRef = findUuidUri(context);
        if(uuidRef == null){
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        BufferedReader bufferedReader = null;
        InputStream inputStream = null;
        String uuid = null;
        try{
            inputStream = contentResolver.openInputStream(uuidRef);
            if(inputStream == null){
                return null;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            uuid = bufferedReader.readLine();
        } catch (Exception e){
            Debug.w(logTag, "getFromMediaStore, exception: ");
            Debug.w(logTag, e);
        } finally {
            if(bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (IOException e){
                    Debug.w(logTag, e);
                }
            }
            if(inputStream != null){
                try{
                    inputStream.close();
                }catch (IOException e){
                    Debug.w(logTag, e);
                }
            }
        }
        return uuid;
    }

    /**
     * Pictures/gavegame is the folder the save writes into. The queries match it with a trailing
     * separator, the form in which MediaStore keeps relative paths.
     */
    private static final String galleryDirectory = Environment.DIRECTORY_PICTURES +
            File.separator +
            "gavegame";
    /**
     * Writes the GameIcon.jpg asset as a JPEG named <uuid>.jpg into the gallery folder, so only
     * the file name carries the UUID. It returns false on null input, a failed insert, no output
     * stream, or a bitmap that is missing or fails to compress. A failed reset of the pending flag
     * still returns true.
     */
    public static boolean saveUuidToMediaStore(Context context, String uuid){
        if(context == null || uuid == null){
            Log.e(logTag, "Invalid parameters: context=" + context + ", uuid=" + uuid);
            return false;
        }
        Bitmap bitmap = null;
        try (InputStream icon = context.getAssets().open("GameIcon.jpg")) {
            // A failure to load the asset is only logged; bitmap stays null and the save fails
            // later, after the MediaStore record already exists.
            bitmap = BitmapFactory.decodeStream(icon);
        }catch (IOException e){
            Debug.e(logTag, "Failed to load uuid bitmap from assets.");
        }
        ContentValues contentValues = new ContentValues();
        String fileName = uuid + ".jpg";
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, galleryDirectory);
        // IS_PENDING set to 1 hides the new entry from other apps while it is being written; the
        // flag is cleared at the end.
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
        Debug.d(logTag, "Saving uuid to path: " + galleryDirectory);

        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = context.getContentResolver();
        Uri outputUri = contentResolver.insert(collection, contentValues);

        if(outputUri == null){
            Debug.e(logTag, "Failed to create new MediaStore record.");
            return false;
        }

        try (OutputStream outputStream = contentResolver.openOutputStream(outputUri)){
            if(outputStream == null){
                Debug.e(logTag, "Failed to open output stream.");
                return false;
            }

            if(bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)){
                Debug.e(logTag, "Failed to compress bitmap.");
                return false;
            }

            Debug.i(logTag, "Image saved successfully: " + outputUri.toString());
        } catch (IOException e){
            Debug.e(logTag, "Error saving image " + e.getMessage());
            return false;
        }

        contentValues.clear();
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
        if(contentResolver.update(outputUri, contentValues, null, null) <= 0){
            // 这次更新有问题
            Debug.e(logTag, "Failed to update IS_PENDING flag");
        }


        return true;
    }

    /**
     * Overwrites the hidden file with the UUID's bytes in the platform default charset and returns
     * false on any IOException. A null uuid throws.
     */
    public static boolean writeUuidToExternalFile(String uuid){
        try (FileOutputStream fileOutputStream = new FileOutputStream(getUuidFilePath())) {
            fileOutputStream.write(uuid.getBytes());
            return true;
        } catch (IOException e) {
            Debug.w(logTag, e);
        }
        return false;
    }

    public static String getUuidFilePath(){
        File file;
        // Concatenating with an empty string turns the File into its path text.
        String filePath = Environment.getExternalStorageDirectory() + "";
        file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }
        // The leading dot makes the file name hidden; the result is the storage root path plus
        // /._gavegameUUID.
        String fileName = "/._gavegameUUID";
        return filePath + fileName;
    }


    /**
     * Lists the display names of images in Pictures/gavegame/, newest first, and derives a UUID
     * from the newest name. The extension is removed by dropping the last four chars, so a 36-char
     * UUID plus .jpg gives the UUID back. It returns null when nothing was listed, when the newest
     * file is gavegameUUID.jpg, or when the trimmed name is shorter than 36 chars.
     */
    public static String findUuidFromGallery(Context context) {
        List<String> imageList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        String targetPath = Environment.DIRECTORY_PICTURES + "/gavegame/";
        String selection = "relative_path=?";
        String[] selectionArgs = new String[]{targetPath};
        Debug.d(logTag, "Querying files in path: " + targetPath);
        String[] projection = new String[]{
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.RELATIVE_PATH,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.MIME_TYPE
        };
        try (Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
        )) {

            if (cursor != null) {
                Debug.d(logTag, "Specific directory cursor count: " + cursor.getCount());
                int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int relativePathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);

                // Only display names are kept; the other columns are read just for the log line.
                while (cursor.moveToNext()) {
                    String displayName = cursor.getString(displayNameColumn);
                    String relativePath = cursor.getString(relativePathColumn);
                    String filePath = cursor.getString(dataColumn);
                    long id = cursor.getLong(idColumn);
                    String mimeType = cursor.getString(mimeTypeColumn);
                    Debug.d(logTag, String.format(
                            "Found file: %s, relative path: %s, full path: %s, id: %d, mime: %s",
                            displayName, relativePath, filePath, id, mimeType));
                    imageList.add(displayName);
                }
            } else {
                Debug.e(logTag, "Cursor is null");
            }
        } catch (Exception e) {
            Debug.e(logTag, "Error querying files");
        }
        // Only the newest name counts. 36 is the length of a UUID string from generateUuid, and
        // longer trimmed names also pass.
        String candidateId = null;
        if(!imageList.isEmpty() && !imageList.get(0).equals("gavegameUUID.jpg")){
            candidateId = imageList.get(0).substring(0, imageList.get(0).length() - 4);
        }
        // 需要过滤
        if(candidateId != null && candidateId.length() >= 36){
            return candidateId;
        }
        return null;
    }

    /**
     * Returns null if the hidden file cannot be opened or read.
     */
    public static String readUuidFromExternalFile(){
        String uuid = null;
        Log.d(logTag, "尝试读取外部存储，from :" + getUuidFilePath());
        try (InputStream inputStream = new FileInputStream(getUuidFilePath());
             InputStreamReader streamReader = new InputStreamReader(
                    inputStream, StandardCharsets.UTF_8)) {
            // The char buffer is sized by available(), the byte count readable right now, and
            // filled with a single UTF-8 read. For ASCII UUID text, bytes and chars match one to
            // one, so a 36-byte file gives 36 chars.
            char[] inputBuffer = new char[inputStream.available()];
            streamReader.read(inputBuffer);
            uuid = new String(inputBuffer);
        } catch (IOException e) {
            Debug.w(logTag, e);
        }
        return uuid;
    }

    /**
     * Reads the key gavegameUUID from the private preferences file of the same name, giving null
     * if it was never written.
     */
    public static String readUuidFromPreferences(Context context){
        SharedPreferences preferences = context.getSharedPreferences(
                "gavegameUUID", Context.MODE_PRIVATE);
        return preferences.getString("gavegameUUID", null);
    }

    public static void writeUuidToPreferences(Context context, String uuid){
        Debug.i(logTag, "writeUuidToSharedPreferences:  " + uuid);
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "gavegameUUID", Context.MODE_PRIVATE).edit();
        editor.putString("gavegameUUID", uuid);
        // apply() saves asynchronously, so the write is not yet confirmed when this method
        // returns.
        editor.apply();
    }


    /**
     * Returns the content URI of the first image whose relative path is Pictures/gavegame/ and
     * whose title is gavegameUUID, built from its _ID. It returns null when nothing matches or the
     * query throws. The elapsed time is only logged.
     */
    public static Uri findUuidUri(Context context){
        Uri outputUri = null;
        try{
            long startTime = System.nanoTime();
            ContentResolver contentResolver = context.getContentResolver();
            Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = null;
            String selection = MediaStore.Images.Media.RELATIVE_PATH + "=?" + " AND " + MediaStore.Images.Media.TITLE + "=?";
            String[] selectionArgs = {galleryDirectory + File.separator, "gavegameUUID"};
            Debug.d(logTag, selectionArgs[0] + ", " + selectionArgs[1]);
            Cursor cursor = contentResolver.query(collection, projection, selection, selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // 获取文件的 URI
                    outputUri = ContentUris.withAppendedId(collection,
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))
                    );
                }
                cursor.close();
            }
            long endTime = System.nanoTime();
            long duration = (endTime - startTime) / 1000000; // 转换为毫秒

            // 打印执行时间
            Debug.d(logTag, "uri: " + outputUri);
            Debug.d(logTag, "函数执行时间: " + duration + " ms");
        }catch (Exception e){
            Debug.w(e);
        }
        return outputUri;

    }
}
