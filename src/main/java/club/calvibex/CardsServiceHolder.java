/*
 * Holds one shared CardsService behind a lazily created singleton; setService must run before
 * getService returns anything useful.
 */
package club.calvibex;

import in.zeta.apollo.cards.CardsService;

public class CardsServiceHolder {
    private static CardsServiceHolder instance;
    private CardsService cardsService;

    private CardsServiceHolder() {
    }

    public void setService(CardsService cardsService) {
        this.cardsService = cardsService;
    }

    public static CardsServiceHolder getInstance() {
        if (instance == null) instance = new CardsServiceHolder();
        return instance;
    }

    public CardsService getService() {
        // Returns null until setService has been called.
        return cardsService;
    }
}
