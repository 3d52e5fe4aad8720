package com.dalsabex.prometheus.core;

/**
 * The private constructor keeps this holder class from being instantiated.
 */
public final class PrometheusConstants {

    private PrometheusConstants() {
    }

}
