/*
 * javax.inject scope annotation for marking bindings that share instances within this scope.
 */
package in.zeta.android.commons.util;

import javax.inject.Scope;

@Scope
public @interface ApolloScope {
}
