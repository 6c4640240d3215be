/*
 * Stateless checks of typed input: email syntax, password characters and length, and comment
 * length.
 */
package com.arcsoft.snsalbum.utils;

import android.util.Patterns;

/**
 * Checks of what the user types in the account and share screens.
 */
public class StringUtils {

    private static final int PASSWORD_VALID = 0;
    private static final int PASSWORD_INVALID = 1;
    private static final int PASSWORD_TOO_SHORT = 2;
    private static final int PASSWORD_TOO_LONG = 3;

    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 16;

    /**
     * The most a shared comment may hold, the SNS limit of 140 characters.
     */
    private static final int COMMENT_MAX_LENGTH = 140;

    public static boolean isValidEmail(String email) {
        // The whole string must match the platform's email pattern; null gives false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns PASSWORD_INVALID when the password is null or holds anything but visible ASCII
     * (spaces included), else PASSWORD_TOO_SHORT below 6 characters, PASSWORD_TOO_LONG above 16,
     * and PASSWORD_VALID otherwise.
     */
    public static int isValidPassword(String password) {
        if (password == null) {
            return PASSWORD_INVALID;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // This excludes space, control characters, DEL and everything beyond ASCII. The
            // character check runs before the length checks, so "ab cd" is PASSWORD_INVALID rather
            // than PASSWORD_TOO_SHORT.
            if (c <= ' ' || c > '~') {
                return PASSWORD_INVALID;
            }
        }
        if (password.length() < PASSWORD_MIN_LENGTH) {
            return PASSWORD_TOO_SHORT;
        }
        if (password.length() > PASSWORD_MAX_LENGTH) {
            return PASSWORD_TOO_LONG;
        }
        return PASSWORD_VALID;
    }

    /**
     * An empty comment is allowed; a longer one than COMMENT_MAX_LENGTH is not.
     */
    public static boolean isValidComment(String comment) {
        // Counts UTF-16 units, so a character outside the BMP counts as two.
        return comment == null || comment.length() <= COMMENT_MAX_LENGTH;
    }
}
