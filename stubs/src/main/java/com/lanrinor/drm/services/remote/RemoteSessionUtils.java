// Stand-in for the device-management platform's class of the same name: helpers for remote-access
// sessions (random secret values).
package com.lanrinor.drm.services.remote;

import java.security.SecureRandom;

public final class RemoteSessionUtils {
    private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
    private static final int LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private RemoteSessionUtils() {
    }

    /** A new random password of letters and digits. */
    public static String generateRandomPassword() {
        StringBuilder password = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            password.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return password.toString();
    }
}
