// Stand-in for the Umeng share SDK (com.umeng.socialize): hands out share services.
package com.umeng.socialize.controller;

public class UMServiceFactory {

    /** Returns a new, empty share service; the stand-in does not use the descriptor. */
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
