/*
 * Checks user-entered text against fixed patterns. Each validator returns null when the text
 * passes, or a GalvolinString message field when it fails. Every validator except
 * validateIdCardNumber tests for blank input before the pattern, and notEmpty exposes that same
 * blank test as a boolean.
 */
package com.galvolin.utils;

import java.util.regex.Pattern;

public class VerifyUtil {
    public static String validateUsername(String username) {
        if (username == null || username.trim().equals(""))
            return GalvolinString.username_blank;
        // Accepts ASCII letters and digits containing at least one letter, for example abc, a1 or
        // 1a. This pattern sees the untrimmed text, so "abc " fails it.
        if (Pattern.compile("(^[0-9]+[a-zA-Z]+[a-zA-Z0-9]*$)|(^[a-zA-Z]+[0-9]+[a-zA-Z0-9]*$)|^[a-zA-Z]+$")
                .matcher(username).matches()) {
            return null;
        } else if (Pattern.compile("^1[0-9]{10}$").matcher(username.trim()).matches()) {
            return null;
        } else {
            return GalvolinString.username_format_incorrect;
        }
    }

    public static boolean notEmpty(String str) {
        return str != null && !str.trim().equals("");
    }

    public static String validatePassword(String password) {
        if (password == null || password.trim().equals(""))
            return GalvolinString.password_blank;
        // Accepts 6 to 32 ASCII letters or digits with no trimming: abc12 fails, abc123 passes,
        // and any space or symbol fails.
        boolean match = Pattern.compile("^[0-9A-Za-z]{6,32}$").matcher(password).matches();
        System.out.println(match + "verify password : ");
        if (match) {
            return null;
        } else {
            return GalvolinString.password_format_incorrect;
        }
    }

    public static String validateIdCardNumber(String code) {
        // Accepts exactly 18 digits, or 17 digits followed by an uppercase X; a lowercase x fails.
        // Pattern.matcher throws NullPointerException on null input.
        if (Pattern.compile("^(\\d{18}|\\d{17}X)$").matcher(code).matches()) {
            return null;
        }

        return GalvolinString.id_card_format_error;
    }

    public static String validateEmail(String email) {
        if (email == null || email.trim().equals(""))
            return GalvolinString.email_blank;
        if (Pattern.compile("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$").matcher(email).matches()) {
            return null;
        } else {
            return GalvolinString.email_format_incorrect;
        }
    }

    /**
     * 验证验证码格式
     */
    public static String validateVerificationCode(String verificationCode) {
        if (verificationCode == null || verificationCode.trim().equals(""))
            return GalvolinString.code_blank;
        // Accepts exactly six digits with no trimming, so a code with spaces around it or only
        // five digits gets code_format_incorrect.
        if (Pattern.compile("^\\d{6}$").matcher(verificationCode).matches()) {
            return null;
        } else {
            return GalvolinString.code_format_incorrect;
        }
    }

    public static String validateMobileNumber(String number) {
        if (number == null || number.trim().equals(""))
            return GalvolinString.mobile_blank;
        if (Pattern.compile("^1[0-9]{10}$").matcher(number.trim()).matches()) {
            return null;
        } else {
            return GalvolinString.mobile_format_incorrect;
        }
    }

}
