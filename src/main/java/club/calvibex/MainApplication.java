package club.calvibex;

import android.app.Application;

import in.zeta.apollo.cards.CardsServiceBuilder;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The card SDK reads its settings from the asset cards.json; the CardsSdk module reaches
        // the service through the holder.
        CardsServiceHolder.getInstance().setService(new CardsServiceBuilder(this).build());
    }
}
