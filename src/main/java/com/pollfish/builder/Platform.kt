/*
 * Platforms the SDK can be told it runs on; NATIVE is the only value.
 */
package com.pollfish.builder

enum class Platform {
    NATIVE
}
