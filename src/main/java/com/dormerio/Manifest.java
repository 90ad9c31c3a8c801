package com.dormerio;

/**
 * Holds the C2D_MESSAGE permission name as a string constant for use in code.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ir.haamim.talavat.permission.C2D_MESSAGE";
    }
}
