package in.zeta.apollo.userauthmanager.di;

/**
 * Lets a root graph hand out the auth-manager subcomponent.
 */
public interface UserAuthManagerComponentRootApp {
    UserAuthManagerComponent getAuthManagerComponent();

}
