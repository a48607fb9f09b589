/*
 * Holds message texts and other strings, such as splash_path_1 and usercenter_web_url_string, as
 * public static String fields. Each field starts out null and any code may overwrite it.
 * VerifyUtil returns these fields directly as its failure results, so they must be filled before
 * validation runs: while a field is still null, a failed check returns null, the same value that
 * signals success. Each field has a TR.string counterpart named tivic_ followed by the same name,
 * such as email_blank and tivic_email_blank.
 */
package com.galvolin.utils;

public class GalvolinString implements NotProguard {

    /**
     * VerifyUtil.validateEmail returns this for null or whitespace-only input.
     * email_format_incorrect below is returned instead when text is present but fails the pattern.
     */
    public static String email_blank;

    public static String email_format_incorrect;

    /**
     * validateMobileNumber returns this under the same blank rule, and returns
     * mobile_format_incorrect when the trimmed text is not 1 followed by ten digits.
     */
    public static String mobile_blank;

    public static String mobile_format_incorrect;


    public static String error_guest_pay_refused;

    public static String exit_title;
    public static String exit_confirm;
    public static String exit_cancel;

    /**
     * validateIdCardNumber returns this for any input that does not match, including an empty
     * string, because that method has no separate blank message.
     */
    public static String id_card_format_error;

    public static String permission_check_failed;

    public static String main_activity;

    public static String splash_duration;

    public static String splash_path_1;
    public static String splash_path_2;
    public static String splash_path_3;
    public static String splash_path_4;
    public static String splash_path_5;


    public static String update;
    public static String update_check_title_failed;
    public static String update_check_title_net_error;
    public static String update_check_content_failed;
    public static String update_check_content_net_error;


    public static String registered_phone_exist;


    public static String hide_permissions;
    public static String hide_privacy;

    public static String please_enter_name;
    public static String please_enter_id_number;

    /**
     * validateUsername returns this when the text is neither a letters-and-digits name nor an
     * eleven-digit number starting with 1.
     */
    public static String username_format_incorrect;
    public static String confirm_password_format_incorrect;
    public static String username_exists;

    /**
     * validateUsername and validatePassword return username_blank and password_blank for null or
     * whitespace-only input, before any pattern is tried.
     */
    public static String username_blank;
    public static String password_blank;
    public static String displayname_blank;
    public static String password_format_incorrect;

    public static String permission_checking;

    public static String usercenter_web_url_string;
    public static String usercenter_web_url_string_debug;

    public static String permission_need_grant;
    public static String permission_need_manual;
    public static String permission_restart;

    public static String update_success_install;


    public static String network_timed_out;
    public static String network_not_available;
    public static String network_login_username_password_error;
    public static String network_account_not_exist;
    public static String network_email_has_been_bound;
    public static String network_mobile_invalid;
    public static String network_phone_number_already_register;
    public static String network_validation_failure;
    public static String network_parameter_error;
    public static String network_unknown_error;
    public static String network_loading_pay;
    public static String network_loading_login;
    public static String network_loading_identify;
    public static String network_loading_loading;
    public static String network_invalid_information_submitted;
    public static String network_invalid_app;
    public static String network_error_handling;
    public static String network_anti_addiction_error;
    public static String network_information_already_exists;
    public static String network_information_not_stored;


    /**
     * These are the two failure results of validateVerificationCode: blank input first, then
     * anything that is not exactly six digits.
     */
    public static String code_blank;
    public static String code_format_incorrect;
    public static String confirm_password_differ;
    public static String confirm_password_blank;

    public static String guest_Login_check_failed;


    public static String guest_bind_mobile_title;
    public static String guest_bind_mobile_text;
    public static String guest_bind_mobile_confirm;
    public static String guest_bind_mobile_cancel;


    public static String usercente_title;
    public static String usercente_message;
    public static String usercente_confirm;
    public static String usercente_cancel;
}
