/*
 * Dagger subcomponent that exposes the auth manager and its store, drawing its bindings from the
 * parent graph.
 */
package in.zeta.apollo.userauthmanager.di;

import dagger.Subcomponent;

import in.zeta.apollo.userauthmanager.UserAuthManager;
import in.zeta.apollo.userauthmanager.UserAuthManagerStore;

@Subcomponent
public interface UserAuthManagerComponent {
    UserAuthManager authManager();
    UserAuthManagerStore authManagerStore();

}
