/*
 * No fields or methods; instantiation is blocked by the private constructor.
 */
package com.velvovik.adapters.applovin;

public final class R$menu {
    private R$menu() {
    }
}
