/*
 * Tests the speech module's synthesis, voice-understanding and wake-up paths by advancing the main
 * looper for set spans and reading the events the module sends to JS. Each engine must be
 * initialised first; a start before init is expected to produce no events. Event order is checked
 * from js.calls, whose entries carry the event name first. The After method releases both engines
 * so that none keeps running into the next test.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module;

import com.zalvefen.daxia.daxiatechdeviceapp.Js;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private final Js js = Js.start();

    /**
     * Runs the main-looper tasks due within the next ms milliseconds of simulated time, which is
     * how the engines' posted steps advance.
     */
    private static void run(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Event names in the order the module sent them, taken from the first argument of each
     * recorded call.
     */
    private List<Object> eventNames() {
        List<Object> names = new ArrayList<>();
        for (Object[] args : js.calls) {
            names.add(args[0]);
        }
        return names;
    }

    @After
    public void releaseEngines() {
        js.call("XunfeiModule", "uninitTTSEngine");
        js.call("XunfeiModule", "uninitNlpEngine");
    }

    @Test
    public void ttsSpeaksToCompletionWithGrowingPercents() {
        js.call("XunfeiModule", "startTTSSpeaking", "hello");
        run(2000);
        // Speaking before initTTSEngine is expected to do nothing.
        assertTrue(js.events("onStartPlaying").isEmpty());
        js.call("XunfeiModule", "initTTSEngine");
        js.call("XunfeiModule", "startTTSSpeaking", "ab");
        run(2000);
        // The first entry is recorded before any speech; after it come one start, four buffer
        // steps and one completion.
        assertEquals(Arrays.asList("DaxiaTechDeviceApp", "onStartPlaying", "onBufferPlay", "onBufferPlay",
                "onBufferPlay", "onBufferPlay", "onPlayComplete"), eventNames());
        Map<?, ?> first = (Map<?, ?>) js.events("onBufferPlay").get(0);
        // Buffering is expected to start at 50 and end with both percents at 100.
        assertEquals(50, first.get("bufferPercent"));
        Map<?, ?> last = (Map<?, ?>) js.last("onBufferPlay");
        assertEquals(100, last.get("bufferPercent"));
        assertEquals(100, last.get("playPercent"));
    }

    @Test
    public void ttsPausesResumesAndStopsWithoutCompletion() {
        js.call("XunfeiModule", "initTTSEngine");
        js.call("XunfeiModule", "startTTSSpeaking", "a longer text");
        run(300);
        js.call("XunfeiModule", "pauseTTSSpeaking");
        // Count taken at the moment of pausing; the next 2000 ms must add no buffer events.
        int played = js.events("onBufferPlay").size();
        run(2000);
        assertEquals(played, js.events("onBufferPlay").size());
        js.call("XunfeiModule", "resumeTTSSpeaking");
        run(300);
        js.call("XunfeiModule", "stopTTSSpeaking");
        // Stopping ends playback, so even 3000 ms more gives no completion event.
        run(3000);
        assertEquals(1, js.events("onPausePlaying").size());
        assertEquals(1, js.events("onResumePlaying").size());
        assertTrue(js.events("onBufferPlay").size() > played);
        assertTrue(js.events("onPlayComplete").isEmpty());
    }

    @Test
    public void nlpReportsRecordingAndItsResult() throws Exception {
        js.call("XunfeiModule", "startVoiceNlp");
        run(1000);
        // Without initNlpEngine the start adds nothing to the single call already recorded.
        assertEquals(1, js.calls.size());
        js.call("XunfeiModule", "initNlpEngine");
        js.call("XunfeiModule", "startVoiceNlp");
        run(1000);
        assertEquals(Arrays.asList("DaxiaTechDeviceApp", "onStartRecording", "onVolumeChanged", "onStopRecording",
                "onNlpResult"), eventNames());
        // The result arrives as a JSON string, parsed here to check two of its fields.
        JSONObject result = new JSONObject((String) js.last("onNlpResult"));
        assertEquals("main", result.getString("scene"));
        assertEquals("3.0", result.getString("nlp_version"));
    }

    @Test
    public void nlpStoppedAndCancelledGivesNoResult() {
        js.call("XunfeiModule", "initNlpEngine");
        js.call("XunfeiModule", "startVoiceNlp");
        run(100);
        // Stopping 100 ms in still reports the end of recording but must drop the result.
        js.call("XunfeiModule", "stopVoiceNlp");
        run(1000);
        assertEquals(1, js.events("onStopRecording").size());
        assertTrue(js.events("onNlpResult").isEmpty());
    }

    @Test
    public void wakeupReportsWithItsThreshold() throws Exception {
        js.call("XunfeiModule", "initWakeupTools");
        js.call("XunfeiModule", "startWakeupListening");
        run(1000);
        // The wake-up event is a JSON string whose ivw_threshold is expected to be "0:10".
        assertEquals("0:10", new JSONObject((String) js.last("onWakeup")).getString("ivw_threshold"));
        // Stops listening and tears the module down so nothing stays active after the test.
        js.call("XunfeiModule", "stopWakeupListening");
        js.call("XunfeiModule", "onDestroy");
    }
}
