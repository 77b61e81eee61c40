/*
 * Declares no members; its private constructor prevents any instantiation.
 */
package com.velvovik.adapters.adcolony;

public final class R$color {
    private R$color() {
    }
}
