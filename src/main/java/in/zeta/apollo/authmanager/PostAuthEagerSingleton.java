/*
 * Declares one callback, onAuthenticated, for objects that act after authentication.
 */
package in.zeta.apollo.authmanager;

public interface PostAuthEagerSingleton {
    void onAuthenticated();
}
