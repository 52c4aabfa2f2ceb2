/*
 * Declares how ApolloCore, its config service and two named strings read from that service are
 * built. A config-service request needs an ApolloCore first, and each method returns a new object
 * on every call, so any caching happens in the component that uses the module.
 */
package in.zeta.apollo.core.di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

import in.zeta.apollo.core.ApolloConfigService;
import in.zeta.apollo.core.ApolloConfigServiceImpl;
import in.zeta.apollo.core.ApolloCore;
import in.zeta.apollo.core.ApolloCoreImpl;

import javax.inject.Named;

import static in.zeta.apollo.core.ApolloCoreConstants.APOLLO_CONFIG_FILE_NAME;

/**
 * Module class for providing and initializing ApolloCore
 */
@Module
public class ApolloCoreModule {

    public ApolloCoreModule() {
    }

    @Provides
    @Named("sdkName")
    public String provideSdkName(ApolloConfigService configService) {
        return configService.getSdkName();
    }

    @Provides
    @Named("apolloApiKey")
    public String provideApolloApiKeyName(ApolloConfigService configService) {
        return configService.getApiKey();
    }

    @Provides
    public ApolloConfigService provideApolloConfigService(ApolloCore apolloCore) {
      return new ApolloConfigServiceImpl(apolloCore);
    }

    /**
     * The file name comes from the binding qualified with APOLLO_CONFIG_FILE_NAME, which
     * CardsModule supplies in the cards component.
     */
    @Provides
    public ApolloCore provideApolloCoreService(Context context, Gson gson, @Named(APOLLO_CONFIG_FILE_NAME) String fileName) {
      return new ApolloCoreImpl(context, gson, fileName);
    }

}
