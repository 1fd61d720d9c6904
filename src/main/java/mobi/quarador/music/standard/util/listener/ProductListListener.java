/*
 * The two outcomes of one product-list request: the parsed Product list, or onFailed with no
 * detail given.
 */
package mobi.quarador.music.standard.util.listener;

import java.util.List;

import mobi.quarador.music.standard.model.Product;

/**
 * Hears the server's product list: the parsed products, or that it could not be had.
 */
public interface ProductListListener {
    void onProductsLoaded(List<Product> products);

    void onFailed();
}
