/*
 * Produces a new random UUID as its standard 36-character string.
 */
package com.dalsabex.prometheus.core.ui;

import java.util.UUID;

public class IdGenerator {
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
