package club.calvibex;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays JavaScript's part, which can't run here: with the app started under Robolectric, it takes
 * the CardsSdk module from ZetaCardSdkPackage and, for each line of the calls file named by
 * -Dcalls, calls that @ReactMethod with the line's strings and two Callbacks, then prints the one
 * that fired. A line reads `getCardDetails <tenantToken> <cardId>`,
 * `setCardPin <tenantToken> <newPin> <cardId>` or `logout`; "" is an empty string.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsExample {

    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void run() throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        NativeModule module = new ZetaCardSdkPackage().createNativeModules(context).get(0);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            List<Object> words = new ArrayList<>();
            Matcher matcher = WORD.matcher(line);
            while (matcher.find()) {
                words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
            }
            if (words.isEmpty() || words.get(0).toString().startsWith("#")) {
                continue;
            }
            String name = words.remove(0).toString();
            CompletableFuture<String> fired = new CompletableFuture<>();
            words.add((Callback) args -> fired.complete("callback " + Arrays.toString(args)));
            words.add((Callback) args -> fired.complete("errorCallback " + Arrays.toString(args)));
            System.out.println("> " + module.getName() + "." + name + " " + words.subList(0, words.size() - 2));
            reactMethod(module, name).invoke(module, words.toArray());
            System.out.println("< " + fired.get(30, TimeUnit.SECONDS));
        }
    }

    private static Method reactMethod(NativeModule module, String name) {
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("CardsSdk has no @ReactMethod " + name);
    }
}
