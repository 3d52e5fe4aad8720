package com.dalsabex.prometheus.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of the store: its sku, type and whether it is offered, and the configuration of the
 * card packages it installs. A bundle holds its parts as sub-products.
 */
public class Product {

    private final String id;
    private final int type;
    private final boolean enabled;
    private final ProductConfiguration configuration;
    private final Integer listOrder;

    public Product(List<Product> subProducts, String id, int type, Integer configurationId, boolean enabled, String key,
                   Object reserved, Integer listOrder) throws IllegalAccessException {
        this.id = id;
        this.type = type;
        this.enabled = enabled;
        this.listOrder = listOrder;
        List<ProductConfiguration> subConfigurations = new ArrayList<>();
        if (subProducts != null) {
            for (Product subProduct : subProducts) {
                subConfigurations.add(subProduct.getConfiguration());
            }
        }
        this.configuration = new ProductConfiguration(key, configurationId, subConfigurations);
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ProductConfiguration getConfiguration() {
        return configuration;
    }

    /** The product's place in the shop's list. */
    public Integer getListOrder() {
        return listOrder;
    }
}
