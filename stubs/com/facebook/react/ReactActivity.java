// Stand-in for React Native's ReactActivity: starts the host, runs the main component with the
// activity's launch options, and is the host's current activity while resumed.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;

public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    protected Bundle getLaunchOptions() {
        return null;
    }

    private ReactContext getReactContext() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getReactContext().runApplication(getMainComponentName(), Arguments.fromBundle(getLaunchOptions()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactContext().onHostResume(this);
    }

    @Override
    protected void onPause() {
        getReactContext().onHostPause(this);
        super.onPause();
    }
}
