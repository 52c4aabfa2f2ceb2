/*
 * Hands React Native one native module, a ZetaCardSdkModule built on the given context, and no
 * JavaScript modules or view managers.
 */
package club.calvibex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the CardsSdk native module with React Native.
 */
public class ZetaCardSdkPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module, so each caller, such as the tests' cardsSdk(), gets its
        // own instance over the context it passes.
        return Collections.<NativeModule>singletonList(new ZetaCardSdkModule(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
