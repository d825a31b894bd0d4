// Stand-in for the Umeng analytics SDK: nothing is reported.
package com.umeng.analytics;

public class MobclickAgent {
    public static void onProfileSignIn(String id) {
    }
}
