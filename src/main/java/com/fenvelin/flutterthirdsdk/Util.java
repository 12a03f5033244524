/*
 * Static helpers for reading manifest meta-data, registering receivers that are not exported,
 * downloading bitmaps and encoding them as JPEG, and debug logging. getMetaValue supplies the QQ
 * app id for SDK creation and for the broadcast action names. registerReceiver backs the one-shot
 * result receivers. getBitmapAsync runs getBitmap on a worker thread and hands the result to the
 * main thread.
 */
package com.fenvelin.flutterthirdsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
    /**
     * Logs each entry as key=value at debug level; a null bundle logs nothing.
     */
    public static void printBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            Log.d("printBundle",key + "=" + (value == null ? "null" : value.toString()));
        }
    }

    /**
     * Both methods default to no-ops, so a subclass overrides only what it needs.
     */
    public static abstract class DataCallBack<T>{
        void onError(Exception e){}
        void onCallback(T t){}
    }

    /**
     * The download runs on a new thread, and the handler moves the outcome onto the main looper.
     * what -1 carries the Bitmap, and 0 carries the IOException. Because the callback is raw,
     * onCallback receives a plain Object, which may be null when the stream could not be decoded.
     */
    public static void getBitmapAsync(final String imageUri, final DataCallBack dataCallBack) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any code other than -1 is treated as a failure whose obj is the Exception.
                if (msg.what != -1) {
                    dataCallBack.onError((Exception) msg.obj);
                    return;
                }
                dataCallBack.onCallback(msg.obj);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    bitmap = getBitmap(imageUri);
                } catch (IOException e) {
                    Message message = new Message();
                    message.obj = e;
                    message.what = 0;
                    handler.sendMessage(message);
                    return;
                }
                Message message = new Message();
                message.obj = bitmap;
                message.what = -1;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Registers a receiver for this app's own broadcasts. RECEIVER_NOT_EXPORTED exists only from
     * API 33, so older versions use the two-argument overload.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        // The default JPEG quality is 85.
        return bitmap2Bytes(bitmap, 85);
    }

    /**
     * Returns null if compression throws. quality follows the 0–100 range of Bitmap.compress.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, int quality) {

        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG,
                    quality,
                    outputStream);

            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An IOException from connecting or reading reaches the caller. Data that cannot be decoded
     * returns null instead.
     */
    public static Bitmap getBitmap(String imageUri) throws IOException {
        Log.v("Util", "get bitmap:" + imageUri);
        // Get input stream
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();

            // Get bitmap
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            // Logs the decoded in-memory size, not the number of bytes downloaded; a null bitmap
            // logs 0.
            Log.v("Util", "download " + (bitmap == null ? 0 : bitmap.getByteCount()) + " from " + imageUri);
            return bitmap;
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Returns null when either argument is null, the package is not found, or the key is absent. A
     * non-string value is converted with String.valueOf, so a numeric app id that the manifest
     * stores as an Integer, such as 12345, becomes "12345".
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                Object value = metaData.get(metaKey);
                if(value instanceof String){
                    apiKey = (String) value;
                }else if (value != null) {
                    apiKey = String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FlutterThirdsdkPlugin","getMetaValue",e);
        }
        return apiKey;
    }

    public static void log(String msg){
        Log.d("FlutterThirdsdkPlugin",msg);
    }
    public static void log(String msg,Object c){
        // Prefixes the caller's simple class name, so the message reads like
        // "TencentHelperActivity:onCreate".
        Log.d("FlutterThirdsdkPlugin",c.getClass().getSimpleName() + ":" + msg);
    }
}
