// Stand-in for React Native's ReactContext: holds the registered native modules and the current
// activity, and carries every call that native code makes into JS to the JS side's receiver.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    /** The JS side: whatever listens there (the start's example, a test). */
    public interface JSReceiver {
        void onJSCall(String module, String method, Object[] args);
    }

    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private JSReceiver mJSReceiver;
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void setJSReceiver(JSReceiver receiver) {
        mJSReceiver = receiver;
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Unlike React Native, which routes the call through the JS bridge and throws while no
        // React instance is set up, this proxy hands the call to the receiver and silently drops
        // it while none is set.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    if (mJSReceiver != null) {
                        mJSReceiver.onJSCall(jsInterface.getSimpleName(), method.getName(), args);
                    }
                    return null;
                });
    }

    /** AppRegistry.runApplication on the JS side, with the activity's launch options. */
    public void runApplication(String appKey, WritableMap launchOptions) {
        if (mJSReceiver != null) {
            mJSReceiver.onJSCall("AppRegistry", "runApplication", new Object[]{appKey, launchOptions});
        }
    }

    public void registerNativeModule(NativeModule module) {
        // A later module with the same getName() silently replaces the earlier one here, whereas
        // React Native rejects duplicate names unless the module allows overriding.
        mNativeModules.put(module.getName(), module);
    }

    public Collection<NativeModule> getNativeModules() {
        return mNativeModules.values();
    }

    public NativeModule getNativeModule(String name) {
        return mNativeModules.get(name);
    }

    /**
     * What NativeModules.module.method(args) does in JS: calls that module's @ReactMethod. Only a
     * blocking synchronous method's return value reaches JS.
     */
    public Object callNativeMethod(String module, String method, Object... args) {
        NativeModule nativeModule = mNativeModules.get(module);
        if (nativeModule == null) {
            throw new IllegalArgumentException("no native module " + module);
        }
        for (Method m : nativeModule.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)
                    && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    Object result = m.invoke(nativeModule, args);
                    return m.getAnnotation(ReactMethod.class).isBlockingSynchronousMethod() ? result : null;
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + module + "." + method);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostPause(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }
}
