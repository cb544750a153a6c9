// Stand-in for the AMap navigation SDK's NaviSetting: keeps the privacy consent flags.
package com.amap.api.navi;

import android.content.Context;

public class NaviSetting {
    private static boolean privacyContains;
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    public static void updatePrivacyShow(Context context, boolean contains, boolean show) {
        privacyContains = contains;
        privacyShown = show;
    }

    public static void updatePrivacyAgree(Context context, boolean agree) {
        privacyAgreed = agree;
    }
}
