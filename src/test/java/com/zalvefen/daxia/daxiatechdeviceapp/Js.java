package com.zalvefen.daxia.daxiatechdeviceapp;

import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The JS side in tests: starts the app, calls its modules as JS does and collects what reaches JS. */
public class Js {
    public final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    public final ReactContext context = app.getReactNativeHost().getReactContext();
    public final List<Object[]> calls = new ArrayList<>();
    public MainActivity activity;

    public Js() {
        context.setJSReceiver((module, method, args) -> calls.add(args));
    }

    /** The app as it starts: MainApplication, then MainActivity. */
    public static Js start() {
        Js js = new Js();
        js.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return js;
    }

    public Object call(String module, String method, Object... args) {
        Object result = context.callNativeMethod(module, method, args);
        idle();
        return result;
    }

    /** Calls a method whose last argument is a promise or callback, and gives what it got. */
    public Reply ask(String module, String method, Object... args) {
        Reply reply = new Reply();
        Object[] withReply = Arrays.copyOf(args, args.length + 1);
        withReply[args.length] = reply;
        call(module, method, withReply);
        return reply;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of each event of that name that reached JS, in order. */
    public List<Object> events(String name) {
        List<Object> data = new ArrayList<>();
        for (Object[] args : calls) {
            if (args[0].equals(name)) {
                data.add(args[1]);
            }
        }
        return data;
    }

    public Object last(String name) {
        List<Object> data = events(name);
        return data.isEmpty() ? null : data.get(data.size() - 1);
    }

    /** A JS promise or callback: what it was settled with, and how many times. */
    public static class Reply implements Promise, Callback {
        public int settles;
        public Object value;
        public String code;
        public String message;

        @Override
        public void resolve(Object value) {
            settles++;
            this.value = value;
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            settles++;
            this.code = code;
            this.message = message;
        }

        @Override
        public void invoke(Object... args) {
            resolve(args.length == 1 ? args[0] : args);
        }
    }
}
