package com.velderia.mod.utility;

import javax.crypto.SecretKey;

/*
 * Decodes nothing. The config address in SplashActivity stays encrypted; decryptMsg hands back
 * the address that the system property "config_url" sets, which points the app at the config
 * server on this machine (README).
 */
public class EncHelper {
    /**
     * Returns null; decryptMsg never reads its key.
     */
    public static SecretKey generateKey() {
        return null;
    }

    /**
     * Both arguments are ignored. With "config_url" unset this returns null.
     */
    public static String decryptMsg(byte[] cipherText, SecretKey secret) {
        return System.getProperty("config_url");
    }
}
