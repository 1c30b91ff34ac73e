/*
 * Implements Product by holding the id. Equality compares ids with any Product implementation, not
 * only ProductData.
 */
package app.transport;

final class ProductData extends Product {
    private final Integer productId;

    ProductData(Integer productId) {
        this.productId = productId;
    }

    @Override
    public Integer getProductId() {
        return productId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Product) {
            Integer otherId = ((Product) obj).getProductId();
            // Two null ids count as equal, matching hashCode, which maps null to 0.
            if (productId == null) {
                return otherId == null;
            }
            return productId.equals(otherId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0 ^ 1000003, which is 1000003.
        return (productId == null ? 0 : productId.hashCode()) ^ 1000003;
    }

    @Override
    public String toString() {
        return "ProductData{productId=" + productId + "}";
    }
}
