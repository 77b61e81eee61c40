/*
 * Final, memberless class; its private constructor keeps other classes from creating instances.
 */
package com.velvovik.adapters.ironsource;

public final class R$color {
    private R$color() {
    }
}
