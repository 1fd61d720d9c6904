/*
 * Builds service URLs by appending fixed paths to the base URL string resource. Nothing is cached,
 * so each call reads the resources again through SysApplication. Several getters return the base
 * URL or the environment unchanged, under other names.
 */
package mobi.quarador.music.standard;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * Every host the app talks to. All of them come from one setting, R.string.server_url, and the
 * environment from R.string.server_environment.
 */
public final class ApiUrls {
    private ApiUrls() {
    }

    public static String getBaseUrl() {
        return SysApplication.getInstance().getString(R.string.server_url);
    }

    public static String getEnvironment() {
        return SysApplication.getInstance().getString(R.string.server_environment);
    }

    /** The fan feed's host; its path adds the service suffix. */
    public static String getServerUrl() {
        return getBaseUrl();
    }

    public static String getServiceSuffix() {
        return getEnvironment();
    }

    public static String getFanfeedHost() {
        return getBaseUrl();
    }

    public static String getMembershipBaseUrl() {
        // No slash is added between the parts, so the base URL is expected to have no trailing
        // one.
        return getBaseUrl() + "/membership";
    }

    /** The EscapeX form API. */
    public static String getApiHost() {
        return getBaseUrl() + "/escapex";
    }

    public static String getConfigUrl() {
        // e.g. base B and environment E give B/config/E/app_config.json; getAdConfigUrl differs
        // only in the file name.
        return getBaseUrl() + "/config/" + getEnvironment() + "/app_config.json";
    }

    public static String getAdConfigUrl() {
        return getBaseUrl() + "/config/" + getEnvironment() + "/app_ad_config.json";
    }

    /** The public address of the S3 bucket the compose screen's photos go to (path-style). */
    public static String getUploadUrl() {
        return getBaseUrl() + "/s3/quarador-notzz";
    }
}
