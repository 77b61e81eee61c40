/*
 * Declares an empty final class with no fields or methods.
 */
package com.pollfish.internal.data.api.schema;

public final class a_2 {}
