/*
 * Random numbers from a new java.util.Random on each call, and four-digit PINs from SecureRandom.
 */
package in.zeta.android.commons.util;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtil {

    public static long getRandomLong() {
        final Random random = new Random();
        return random.nextLong();
    }

    public static int getRandomInt() {
        final Random random = new Random();
        return random.nextInt();
    }

    public static long getRandomPositiveLong() {
        return Math.abs(getRandomLong());
    }

    public static String getRandomFourDigitPin() {
        int min = 1000;
        int max = 9000;

        // nextInt(9000) gives 0 to 8999, and adding 1000 gives 1000 to 9999, so the PIN always has
        // four digits.
        return String.valueOf(new SecureRandom().nextInt(max) + min);
    }

}
