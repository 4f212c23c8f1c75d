/*
 * Declares one custom permission name as a constant in a nested permission class.
 */
package com.zenrinor.abcflashlight;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.superflashlighter.superflashlightmotorola.permission.C2D_MESSAGE";
    }
}
