/*
 * Holds one static, untyped dependency component: the getter returns null until the setter runs,
 * and each set replaces it.
 */
package in.zeta.android.commons.di;

public class DependencyProvider {

    private static Object dependencyComponent;

    public static void setDependencyComponent(Object dependencyComponent) {
        DependencyProvider.dependencyComponent = dependencyComponent;
    }

    public static Object getDependencyComponent() {
        return dependencyComponent;
    }
}
