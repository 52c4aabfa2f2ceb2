/*
 * Declares the app's C2D_MESSAGE permission name as a string constant for code references.
 */
package club.calvibex;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "club.calvibex.permission.C2D_MESSAGE";
    }
}
