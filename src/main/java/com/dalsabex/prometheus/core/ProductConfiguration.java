package com.dalsabex.prometheus.core;

import java.util.List;

/**
 * What one product installs: its key in the imported-products preference, the id of its card
 * package (CardPackage-<id>.json, and the body region it unlocks), and, for a bundle, the
 * configurations of its parts.
 */
public class ProductConfiguration {

    private final String key;
    private final Integer id;
    private final List<ProductConfiguration> subConfigurations;

    public ProductConfiguration(String key, Integer id, List<ProductConfiguration> subConfigurations) {
        this.key = key;
        this.id = id;
        this.subConfigurations = subConfigurations;
    }

    public String getKey() {
        return key;
    }

    public Integer getId() {
        return id;
    }

    public List<ProductConfiguration> getSubConfigurations() {
        return subConfigurations;
    }
}
