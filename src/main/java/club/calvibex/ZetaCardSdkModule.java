/*
 * Exposes logout, PIN setting and card lookup to React Native JavaScript under the module name
 * CardsSdk. Each method fetches the service from CardsServiceHolder, so setService must have run
 * first. Each method reports back through one of two JavaScript callbacks, one for success and one
 * for error. Card details arrive asynchronously and are turned into JSON before being passed on.
 */
package club.calvibex;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;

public class ZetaCardSdkModule extends ReactContextBaseJavaModule {
    private static ReactApplicationContext reactContext;

    ZetaCardSdkModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods by this name, so renaming it breaks callers.
        return "CardsSdk";
    }

    @ReactMethod
    public static void logout(Callback callback, Callback errorCallback) {
        try {
            // If no service was set, getService returns null and this call throws; the catch then
            // sends the exception message to errorCallback.
            CardsServiceHolder.getInstance().getService().logout();
            callback.invoke("Log out successful");
        } catch (Exception e) {
            errorCallback.invoke(e.getMessage());
        }
    }

    @ReactMethod
    public static void setCardPin(String tenantToken, String newPin, String cardId, Callback callback, Callback errorCallback) {
        try {
            CardsServiceHolder.getInstance().getService()
                    .setPin(tenantToken, newPin, cardId, (response, throwable) -> {
                        // Failure is signalled only by throwable; a null throwable counts as
                        // success and the response is not read.
                        if (throwable == null) {
                            System.out.println("Pin setup success");
                            callback.invoke("Success");
                        } else {
                            errorCallback.invoke(throwable.toString());
                        }
                    });
        } catch (Exception e) {
            errorCallback.invoke(e.getMessage());
        }
    }

    @ReactMethod
    public static void getCardDetails(String tenantToken, String cardId, Callback callback, Callback errorCallback) {
        System.out.println("TENANT: " + tenantToken);
        System.out.println("CARDID: " + cardId);

        try {
            CardsServiceHolder.getInstance().getService()
                    .getCard(tenantToken, cardId, (response, throwable) -> {
                        if (throwable == null) {
                            if (response != null) {

                                // Gson serializes the response so JavaScript receives a plain
                                // string it can parse.
                                String data = new Gson().toJson(response);
                                System.out.println("+----------+-----------+");
                                System.out.println("+----------+-----------+");
                                callback.invoke(data);

                            } else {
                                // A null response without an error is still reported as a failure.
                                errorCallback.invoke("There is no response received");
                            }
                        } else {
                            errorCallback.invoke(throwable.toString());
                        }
                    });
        } catch (Exception e) {
            errorCallback.invoke(e.getMessage());
        }
    }
}
