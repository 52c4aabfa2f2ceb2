/*
 * Sets up logging and assembles the Dagger graph that provides a CardsService for the given
 * context.
 */
package `in`.zeta.apollo.cards

import android.content.Context
import `in`.zeta.android.commons.di.DependencyProvider
import `in`.zeta.apollo.cards.di.CardsComponent
import `in`.zeta.apollo.cards.di.CardsModule
import `in`.zeta.apollo.cards.di.DaggerCardsComponent
import `in`.zeta.apollo.core.di.ApolloCoreModule
import `in`.zeta.apollo.sdkauth.di.SdkAuthModule
import `in`.zeta.apollo.userauthmanager.di.UserAuthManagerModule
import timber.log.Timber

/**
 * The builder class for [CardsService].
 *
 */
class CardsServiceBuilder(private val context: Context) {

    private var loggingEnabled = false

    /**
     * To enable or disable the logs coming from Apollo SDK
     */
    fun setLoggingEnabled(loggingEnabled: Boolean) = apply { this.loggingEnabled = loggingEnabled }

    /**
     * To build the service object.
     */
    fun build(): CardsService {
        // Planting a debug tree sends Timber output to logcat; with logging off, no tree is
        // planted here.
        if (loggingEnabled) {
            Timber.plant(Timber.DebugTree())
        }

        // Runs before the component is built, handing this builder to the shared dependency
        // provider.
        DependencyProvider.setDependencyComponent(this)

        // Each call to build creates a new component, so services from separate builds share no
        // component-scoped instances.
        val cardsComponent: CardsComponent = DaggerCardsComponent.builder()
                .cardsModule(CardsModule(context))
                .userAuthManagerModule(UserAuthManagerModule())
                .sdkAuthModule(SdkAuthModule())
                .apolloCoreModule(ApolloCoreModule())
                .build()

        return cardsComponent.cardsService()
    }
}
