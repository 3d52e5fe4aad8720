/*
 * Serializable pin group with name, description, uuid, version and ordinal. PinGroupTree matches
 * pins and selection by that ordinal. defaultGroup starts false.
 */
package com.dalsabex.prometheus.core.model;

import java.io.Serializable;

public class PinGroup implements Serializable {

    public boolean defaultGroup;

    public String description;

    public Integer ordinal;

    public String name;

    public String uuid;

    public Integer version;

    @Override
    public String toString() {
        return "LKAPinGroup [ordinal=" + this.ordinal + ", name=" + this.name + ", description=" + this.description + ", uuid=" + this.uuid
                + ", version=" + this.version + ", defaultGroup=" + this.defaultGroup + "]";
    }
}
