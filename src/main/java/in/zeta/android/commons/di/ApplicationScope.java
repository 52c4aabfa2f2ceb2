/*
 * Declares a JSR-330 scope annotation, kept at runtime, for dependency injection.
 */
package in.zeta.android.commons.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationScope{

}
