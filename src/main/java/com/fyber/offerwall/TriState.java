/*
 * Three-valued boolean: TRUE and FALSE wrap Boolean values, and UNDEFINED holds null.
 */
package com.fyber.offerwall;

import androidx.annotation.Nullable;

public enum TriState{
	TRUE(Boolean.TRUE),
	FALSE(Boolean.FALSE),
	UNDEFINED(null);

	@Nullable
	public final Boolean value;

	TriState(@Nullable Boolean value){
		this.value = value;
	}
}
