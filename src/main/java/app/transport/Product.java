/*
 * An abstract product identified by an Integer id that may be null, built through withProductId.
 */
package app.transport;

public abstract class Product {
    public abstract Integer getProductId();

    public static Product withProductId(Integer productId) {
        return new ProductData(productId);
    }
}
