/*
 * Holds the app's custom permission name as a string constant.
 */
package com.ralrinix;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.ralrinix.permission.C2D_MESSAGE";
    }
}
