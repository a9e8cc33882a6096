/*
 * Exposes file operations to JavaScript as a React Native native module: listing system ringtones,
 * copying or downloading audio into a recordFile folder under the app's internal files directory,
 * listing that folder and deleting paths. Save and download both rebuild the folder, then pass the
 * caller's file name through resolveInDir so the result stays inside it, and write the bytes in
 * 1024-byte chunks. Failures in either go through reject, which turns a FileNotFoundException into
 * an ENOENT rejection and anything else into a rejection carrying only the exception message.
 * Results reach JS as promises, except the ringtone list, which goes to a callback.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.fileutil;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FileUtilModule extends ReactContextBaseJavaModule{
    private ReactContext mContext;
    public FileUtilModule (ReactApplicationContext context) {
        super(context);
        mContext = context;
    }
    /**
     * Reads every ringtone title from the manager's cursor first, then pairs each title with the
     * URI the manager gives for the same cursor position, so list index i is also the cursor row.
     */
    @ReactMethod
    public void getRingtoneTitleList(Callback callback){
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        List<String> titles = new ArrayList<String>();
        RingtoneManager rm = new RingtoneManager(mContext);
        //设置获取铃声的类型    
        rm.setType(RingtoneManager.TYPE_RINGTONE);
        //得到cursor
        Cursor cursor = rm.getCursor();
        if(cursor.moveToFirst()) {
            do {
                String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                titles.add(title);
            } while (cursor.moveToNext());
        }
        WritableArray titleList = new WritableNativeArray();
        for (int i = 0; i < titles.size(); i++) {
            WritableMap map = new WritableNativeMap();
            Uri uri = rm.getRingtoneUri(i);
            // When the manager returns no URI for a row, a fixed internal media URI is used so
            // every entry still carries a uri key.
            String uriString = uri == null ? "content://media/internal/audio/media/108" : uri.toString();
            map.putString("uri", uriString);
            map.putString("title", titles.get(i));
            titleList.pushMap(map);    
        }
        // The callback is invoked once with an array of {uri, title} maps, which is empty when
        // there are no ringtones.
        callback.invoke(titleList);

    }

    /**
     * JS reaches this module as NativeModules.FileUtilModule.
     */
    @Override
    public String getName() {
        return "FileUtilModule";
    }

    /**
     * Copies the file at filepath into recordFile under fileName and resolves with null once the
     * copy finishes.
     */
    @ReactMethod
    public void saveFileToSdCard(String filepath, String fileName, Promise promise) {
        Log.e("filepath", filepath);
        Log.e("fileName", fileName);
        try {

            String dirUrl = getReactApplicationContext().getFilesDir().getAbsolutePath() + "/recordFile/";
            File dir = new File(dirUrl);
            Log.e("1111","1111");
            Log.e("2222000",dirUrl);
            if (!dir.exists()) {
                Log.e("2222",dirUrl);
                //创建目录
                dir.mkdir();
            }else{
                dir.delete();
                //创建目录
                dir.mkdir();
            }
            // resolveInDir runs before any byte is copied, so a name that points outside the
            // folder throws IOException and is rejected without writing anything.
            Log.e("3333","3333");

            // 复制到应用内部目录
            copyFiles(filepath, resolveInDir(dirUrl, fileName).getPath());
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            reject(promise, filepath, e);
        }
    }

    /**
     * Resolves with one map per entry in recordFile: mtime in epoch milliseconds, name, absolute
     * path, size in bytes, and type 1 for a directory or 0 for a file. A missing folder is created
     * and yields an empty array.
     */
    @ReactMethod
    public void readDir(Promise promise) {
        String filePath=getReactApplicationContext().getFilesDir().getAbsolutePath() + "/recordFile/";
        try {
            WritableArray fileArr = Arguments.createArray();
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdir();
                promise.resolve(fileArr);
                return;
            }
            File files[] = dir.listFiles();

            if (dir.length() == 0) {
                promise.resolve(fileArr);
            } else {
                for (File f : files) {
                    WritableMap fileMap = Arguments.createMap();
                    // lastModified returns a long, and WritableMap has no long setter, so the
                    // value travels as a double.
                    fileMap.putDouble("mtime", f.lastModified());
                    fileMap.putString("name", f.getName());
                    fileMap.putString("path", f.getAbsolutePath());
                    fileMap.putInt("size", (int) f.length());
                    fileMap.putInt("type", f.isDirectory() ? 1 : 0);
                    fileArr.pushMap(fileMap);
                }
                promise.resolve(fileArr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reject(promise, filePath, e);
        }
    }

    /**
     * Deletes a file, or deletes a directory depth-first, with each child removed by a recursive
     * call before the directory itself, because File.delete fails on a non-empty directory. Both
     * outcomes resolve with a status string, so callers tell them apart by text rather than by
     * rejection.
     */
    @ReactMethod
    public void deleteFile(String filePathName,Promise promise){
        File myFile = new File(filePathName);
        if (myFile.exists()) {
            if(myFile.isFile()){
                myFile.delete();
            }else if(myFile.isDirectory()){
                File files[]=myFile.listFiles();
                for(int i=0;i<files.length;i++){
                    this.deleteFile(files[i].getPath(),null);
                }
            }
            myFile.delete();
            // Children are deleted with no promise, so the caller's promise settles once.
            if (promise != null) {
                promise.resolve("文件已删除");
            }
        } else {
            promise.resolve("文件不存在");
        }
    }

    /**
     * Copies filepath to destPath byte for byte; FileOutputStream truncates the target, so
     * existing content is replaced, and try-with-resources closes both streams even when a read or
     * write throws.
     */
    private void copyFiles(String filepath, String destPath) throws IOException {
        Log.e("filepath1111",filepath);
        Log.e("destPath1111",destPath);
        File destFile = new File(destPath);
        if (!destFile.exists()) {
            Log.e("4444","4444");
            destFile.createNewFile();
        }

        Log.e("5555","5555");
        try (InputStream is = new FileInputStream(filepath);
             FileOutputStream fos = new FileOutputStream(destPath)) {
            Log.e("6666","6666");
            Log.e("7777","7777");
            byte[] buf = new byte[1024];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = is.read(buf)) > 0) {
                fos.write(buf, 0, read);
            }
            fos.flush();
        }
    }

    /**
     * Canonicalizes the folder and the joined path, resolving .. segments and symbolic links, then
     * requires the result to sit strictly inside the folder. With the folder
     * /data/files/recordFile, the name a.mp3 gives /data/files/recordFile/a.mp3 and passes, while
     * ../a.mp3 gives /data/files/a.mp3 and throws.
     */
    private File resolveInDir(String dirUrl, String fileName) throws IOException {
        File dir = new File(dirUrl).getCanonicalFile();
        File target = new File(dir, fileName).getCanonicalFile();
        // The appended separator stops a sibling such as recordFile2/x from passing the prefix
        // test.
        if (!target.getPath().startsWith(dir.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target;
    }

    /**
     * Maps a FileNotFoundException to code ENOENT with a Node-style message naming the path; any
     * other exception rejects with a null code and its own message.
     */
    private void reject(Promise promise, String filepath, Exception ex) {
        if (ex instanceof FileNotFoundException) {
            rejectFileNotFound(promise, filepath);
            return;
        }

        promise.reject(null, ex.getMessage());
    }
    private void rejectFileNotFound(Promise promise, String filepath) {
        promise.reject("ENOENT", "ENOENT: no such file or directory, open '" + filepath + "'");
    }

    /**
     * Runs the whole download on the calling native module thread. Resolves with the saved file's
     * path; a failure rejects as saveFileToSdCard does.
     */
    @ReactMethod
    public void DownloadVoiceThread (String url,String fileName, Promise promise) throws MalformedURLException {
        String dirUrl = getReactApplicationContext().getFilesDir().getAbsolutePath() + "/recordFile/";
        HttpURLConnection urlConn = null;
        try {
            URL targetURL = new URL(url);
            urlConn = (HttpURLConnection) targetURL.openConnection();
            File dir = new File(dirUrl);
            Log.i("文件地址",dirUrl);
            // The response stream opens before the folder is touched, so a failed request leaves
            // the folder unchanged. A 404 response reaches reject as a FileNotFoundException and
            // is reported as ENOENT, naming the URL.
            InputStream inputStream = urlConn.getInputStream();
            if (!dir.exists()) {
                //创建目录
                dir.mkdir();
            }else{
                dir.delete();
                //创建目录
                dir.mkdir();
            }
            // The name is checked against the folder before the output file is opened.
            String filename = resolveInDir(dirUrl, fileName).getPath();
            //写入文件
            try (FileOutputStream fos = new FileOutputStream(filename)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    fos.flush();
                }
            }
            System.out.println("success");
            promise.resolve(filename);
        }catch(Exception e){
            System.out.println(e.toString());
            e.printStackTrace();
            reject(promise, url, e);
        }finally{
            // Closes the response stream and frees the connection.
            if (urlConn != null) {
                urlConn.disconnect();
            }
            System.out.println("success");
        }
    }
}
