/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.zq.xiaobing;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zq.xiaobing.permission.C2D_MESSAGE";
    }

}
