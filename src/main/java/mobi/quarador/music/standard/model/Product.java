/*
 * Holds a heart pack as the server lists it, later filled in with the store's currency and price.
 * Until setPrice runs, price is null and the screens use defaultPrice. The purchasing flag marks
 * the pack whose purchase flow is running.
 */
package mobi.quarador.music.standard.model;

/**
 * A pack of hearts for sale, as the server's product list gives it, later priced from the store's
 * inventory.
 */
public class Product {
    public String productId;
    /** The server's wording; the store's title replaces it when the store has one. */
    public String title;
    /** The server's price text, for example "USD $0.99", shown until the store's price is known. */
    public String defaultPrice;
    public int hearts;
    /** The store's currency code and localized price. */
    public String currency;
    public String price;
    /** Set while this pack's purchase flow runs. */
    public boolean purchasing;

    /**
     * currency and price start null and are set once the store's details are known.
     */
    public Product(String title, String defaultPrice, String productId, int hearts) {
        this.title = title;
        this.defaultPrice = defaultPrice;
        this.productId = productId;
        this.hearts = hearts;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
