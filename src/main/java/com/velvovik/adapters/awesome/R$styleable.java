/*
 * No fields or methods; instantiation is blocked by the private constructor.
 */
package com.velvovik.adapters.awesome;

public final class R$styleable {
    private R$styleable() {
    }
}
