/*
 * Plain public fields of one purchase, null until assigned.
 */
package mobi.quarador.music.standard.util;

/**
 * A store purchase, as the server credits it.
 */
public class PaymentResult {
    public String orderId;
    public String orderSuffix;
    public String productId;
    public String purchaseToken;
}
