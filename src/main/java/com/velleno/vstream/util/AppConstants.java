/*
 * Holds shared static strings: service endpoints made by appending paths to base URLs read from
 * system properties with built-in defaults, plus preference keys, an intent extra key and mail
 * settings.
 */
package com.velleno.vstream.util;

public class AppConstants {


    /**
     * The derived URLs below are concatenated once, during class initialization, so a system
     * property set after this class loads, or a later change to this field, leaves them unchanged.
     */
    public static String URL_AUTH_API = System.getProperty("url.auth.api", "https://auth.vendor.example/");
    /**
     * Paths are appended with no separator, so any base URL given through the property must end
     * with a slash.
     */
    public static String URL_LOGIN = URL_AUTH_API + "connect/token";
    public static String URL_REGISTER = URL_AUTH_API + "api/Account/Register";
    public static String URL_FORGOT_PASSWORD = URL_AUTH_API + "api/Account/ForgotPassword";
    public static String URL_CHANGE_PASSWORD = URL_AUTH_API + "api/Account/ChangePassword";

    public static String URL_IOT_API = System.getProperty("url.iot.api", "https://iot.vendor.example/");
    public static String URL_IOT_GET_CAMERAS = URL_IOT_API + "Camera";
    public static String URL_IOT_POST_ADD_CAMERAS = URL_IOT_API + "Camera/Add";
    public static String URL_IOT_POST_UPDATE_CAMERAS = URL_IOT_API + "Camera/Update";
    public static String URL_IOT_POST_DELETE_CAMERAS = URL_IOT_API + "Camera/Delete";

    public static String URL_UPDATE_API = System.getProperty("url.update.api", "https://updates.example/");


    public static String PUT_EXTRA_FLAG = "flag";

    public static String PREF_IS_LOGIN = "isLogin";
    public static String PREF_REMEMBER_ME = "remember_me";
    public static String PREF_EXPIRE_IN = "expires_in";
    public static String PREF_OPEN_TIME = "open_time";
    public static String PREF_ACCESS_TOKEN = "access_token";
    public static String PREF_REFRESH_TOKEN = "refresh_token";
    public static String PREF_ACCOUNT = "account";
    public static String PREF_MODIFY_PASSWORD = "modify_password";

    public static String CONF_EMAIL_SENDER = "sender@mail.example";
    public static String CONF_EMAIL_PASSWORD = "YOUR_EMAIL_PASSWORD";
    public static String CONF_SMTP_SERVER = "mail.example";
    public static String CONF_SMTP_PORT = "525";
    public static String CONF_ENCRYPTION = "off";

}
