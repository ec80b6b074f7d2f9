package com.altavel.adsdk;

/**
 * Header key constants; reuse them instead of retyping the literals.
 */
public final class HeadAction {
	public static final String AltavelVersion         = "U-Version";            
	public static final String AltavelPkg             = "U-Pkg";
}
