// Part of the iFlytek speech SDK stand-in: voice wake-up. There is no microphone: once its wake-up
// resource is found, listening wakes at once with a result that carries the threshold given.
package com.iflytek.cloud;

import android.content.Context;

import com.iflytek.cloud.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

public class VoiceWakeuper extends SpeechSession {
    private static final int ERROR_NO_RESOURCE = 25000;
    private static VoiceWakeuper sWakeuper;
    private final Context mContext;

    private VoiceWakeuper(Context context) {
        mContext = context;
    }

    public static synchronized VoiceWakeuper createWakeuper(Context context, InitListener listener) {
        if (!SpeechUtility.isCreated()) {
            return null;
        }
        if (sWakeuper == null) {
            sWakeuper = new VoiceWakeuper(context);
        }
        if (listener != null) {
            listener.onInit(0);
        }
        return sWakeuper;
    }

    public static VoiceWakeuper getWakeuper() {
        return sWakeuper;
    }

    public int startListening(WakeuperListener listener) {
        // Only paths made from assets are understood here: any other path, or none, gives null and
        // so ends in the missing-resource error, whereas the real engine can also load a file
        // path.
        String asset = ResourceUtil.assetOf(mParams.get("ivw_res_path"));
        try (InputStream in = mContext.getAssets().open(asset)) {
            String result = new JSONObject().put("sst", "wakeup").put("id", 0)
                    .put("ivw_threshold", mParams.get("ivw_threshold")).toString();
            runSteps(listener::onBeginOfSpeech, () -> listener.onResult(new WakeuperResult(result)));
        } catch (IOException | RuntimeException | JSONException e) {
            runSteps(() -> listener.onError(new SpeechError(ERROR_NO_RESOURCE, "no wake-up resource: " + asset)));
        }
        return 0;
    }

    public void stopListening() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        stopListening();
        synchronized (VoiceWakeuper.class) {
            if (sWakeuper == this) {
                sWakeuper = null;
            }
        }
        return true;
    }
}
