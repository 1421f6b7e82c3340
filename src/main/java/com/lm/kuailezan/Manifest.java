/*
 * Holds permission name strings for this app as constants under a nested permission class.
 */
package com.lm.kuailezan;

public final class Manifest {

    public static final class permission {

        public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";

        public static final String JPUSH_MESSAGE="com.lm.kuailezan.permission.JPUSH_MESSAGE";
    }
}
