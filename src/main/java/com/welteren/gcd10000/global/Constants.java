/*
 * Holds shared constants in nested static classes: Action for action strings, DeviceState for
 * integer device states and CommandResult for reply strings. Every Action value is PACKAGE_NAME
 * joined to a suffix. Because that join uses only static final string literals, each value is a
 * compile-time constant that the Java compiler copies into the code using it. Changing a value
 * here therefore takes effect elsewhere only after that code is recompiled.
 */
package com.welteren.gcd10000.global;

/**
 * 静态常量
 */
public class Constants {

	/**
	 * The trailing dot makes every action read like "com.welteren.gcd10000.RET_AUTH". Changing
	 * this value changes every action string below.
	 */
	public static final String PACKAGE_NAME = "com.welteren.gcd10000.";	// 包名
	/**
	 * A sender and a listener match an action only when the two strings are equal. Renaming a
	 * field leaves the value unchanged, but editing a value stops matching with any code that uses
	 * the old string.
	 */
	public static class Action {
		/**
		 * Unlike the reply entries below, its value keeps the ACTION_ prefix from its field name.
		 */
		public static final String ACTION_COUNTRY_CHOOSE = PACKAGE_NAME + "ACTION_COUNTRY_CHOOSE";
		// 设备返回消息的Action常量
		public static final String RET_AUTH = PACKAGE_NAME + "RET_AUTH";
		/**
		 * Each RET_ constant names a reply from a device for one kind of request, and many come in
		 * GET/SET pairs with values matching their field names.
		 */
		public static final String RET_DEVICECAP = PACKAGE_NAME + "RET_DEVICECAP";
		public static final String RET_DEVICEINFO = PACKAGE_NAME + "RET_DEVICEINFO";
        public static final String RET_RESUME_FACTORY = PACKAGE_NAME + "RET_RESUME_FACTORY";
		public static final String RET_GET_DEVICETIME = PACKAGE_NAME + "RET_GET_DEVICETIME";
		public static final String RET_SET_DEVICETIME = PACKAGE_NAME + "RET_SET_DEVICETIME";
		public static final String RET_GET_DEVICEQUALITY = PACKAGE_NAME + "RET_GET_DEVICEQUALITY";
		public static final String RET_SET_DEVICEQUALITY = PACKAGE_NAME + "RET_SET_DEVICEQUALITY";
		public static final String RET_GET_SDCARD_INFO = PACKAGE_NAME + "RET_GET_SDCARD_INFO";
		public static final String RET_GET_SDCARD_FORMATTING_PROCESS = PACKAGE_NAME + "RET_GET_SDCARD_FORMATTING_PROCESS";
		public static final String RET_FORMAT_SDCARD = PACKAGE_NAME + "RET_FORMAT_SDCARD";
		public static final String RET_PLAYBACK_START = PACKAGE_NAME + "RET_PLAYBACK_START";
        public static final String RET_PLAYBACK_PAUSE = PACKAGE_NAME + "RET_PLAYBACK_PAUSE";
		public static final String RET_PLAYBACK_CLOSE = PACKAGE_NAME + "RET_PLAYBACK_CLOSE";
		public static final String RET_PLAYBACK_MANAGE_CHANNEL = PACKAGE_NAME + "RET_PLAYBACK_MANAGE_CHANNEL";
		public static final String RET_PLAYBACK_SEEK = PACKAGE_NAME + "RET_PLAYBACK_SEEK";
		public static final String RET_PLAYBACK_SPEED = PACKAGE_NAME + "RET_PLAYBACK_SPEED";
		public static final String RET_GET_RECORDINFO_BY_DAY = PACKAGE_NAME + "RET_GET_RECORDINFO_BY_DAY";
		public static final String RET_GET_RECORDINFO_BY_MONTH = PACKAGE_NAME + "RET_GET_RECORDINFO_BY_MONTH";
		public static final String RET_ENTER_AP_MODE = PACKAGE_NAME + "RET_ENTER_AP_MODE";
		public static final String RET_GET_AP_LIST = PACKAGE_NAME + "RET_GET_AP_LIST";
		public static final String RET_GET_OSD = PACKAGE_NAME + "RET_GET_OSD";
        public static final String RET_GET_WIFI_INFO = PACKAGE_NAME + "RET_GET_WIFI_INFO";
        public static final String RET_SET_WIFI_INFO = PACKAGE_NAME + "RET_SET_WIFI_INFO";
        /**
         * The field name says NETCARD, but the value ends in "RET_GET_NETWORK_INFO"; listeners
         * match the value, not the field name.
         */
        public static final String RET_GET_NETCARD_INFO = PACKAGE_NAME + "RET_GET_NETWORK_INFO";
		public static final String RET_SET_OSD = PACKAGE_NAME + "RET_SET_OSD";
		public static final String RET_MODIFY_PWD = PACKAGE_NAME + "RET_MODIFY_PWD";
		public static final String RET_GET_DST = PACKAGE_NAME + "RET_GET_DST";
		public static final String RET_SET_DST = PACKAGE_NAME + "RET_SET_DST";
        public static final String RET_GET_NETCFG = PACKAGE_NAME + "RET_GET_NETCFG";
        public static final String RET_SET_NETCFG = PACKAGE_NAME + "RET_SET_NETCFG";

        /**
         * Pan-tilt-zoom replies and stream and talk replies are grouped here.
         */
        public static final String RET_PTZ_CAP = PACKAGE_NAME + "RET_PTZ_CAP";
        public static final String RET_OPENSTREAM = PACKAGE_NAME + "RET_OPENSTREAM";
		public static final String RET_CLOSESTREAM = PACKAGE_NAME + "RET_CLOSESTREAM";
		public static final String RET_PTZ_NORMAL = PACKAGE_NAME + "RET_PTZ_NORMAL";
		public static final String RET_PTZ_PRESET = PACKAGE_NAME + "RET_PTZ_PRESET";
		public static final String RET_PTZ_TRACK = PACKAGE_NAME + "RET_PTZ_TRACK";
		public static final String RET_PTZ_CRUISE = PACKAGE_NAME + "RET_PTZ_CRUISE";
		public static final String RET_STOP_TALK = PACKAGE_NAME + "RET_STOP_TALK";
		public static final String RET_SPEAK = PACKAGE_NAME + "RET_SPEAK";

		/**
		 * The upgrade replies cover start, a status query and stop.
		 */
		public static final String RET_SNAPSHOT = PACKAGE_NAME + "RET_SNAPSHOT";
        public static final String RET_START_UPGRADE = PACKAGE_NAME + "RET_START_UPGRADE";
		public static final String RET_GET_UPGRADE_STATUS = PACKAGE_NAME + "RET_GET_UPGRADE_STATUS";
		public static final String RET_STOP_UPGRADE = PACKAGE_NAME + "RET_STOP_UPGRADE";

		/**
		 * These form a GET/SET pair for codec configuration.
		 */
		public static final String RET_GET_CODEC_CFG = PACKAGE_NAME + "RET_GET_CODEC_CFG";
        public static final String RET_SET_CODEC_CFG = PACKAGE_NAME + "RET_SET_CODEC_CFG";

		public static final String RET_REMOTE_REBOOT = PACKAGE_NAME + "RET_REMOTE_REBOOT";
        /**
         * The value has no RET_ prefix and is "com.welteren.gcd10000.TOO_MANY_CLIENT".
         */
        public static final String RET_TOO_MANY_CLIENT = PACKAGE_NAME+"TOO_MANY_CLIENT";
        /**
         * Motion, audio and talk-start replies follow the same prefix pattern as above.
         */
        public static final String RET_GET_MOTION = PACKAGE_NAME + "RET_GET_MOTION";
        public static final String RET_SET_MOTION = PACKAGE_NAME + "RET_SET_MOTION";
        public static final String RET_AUDIOSTART = PACKAGE_NAME + "RET_AUDIOSTART";
        public static final String RET_AUDIOSTOP = PACKAGE_NAME + "RET_AUDIOSTOP";
        public static final String RET_START_TALK = PACKAGE_NAME + "RET_START_TALK";
		public static final String RET_MESSAGE = PACKAGE_NAME + "RET_MESSAGE";
		public static final String RET_GET_MIRROR_MODE = PACKAGE_NAME + "RET_GET_MIRROR_MODE";
		public static final String RET_SET_MIRROR_MODE = PACKAGE_NAME + "RET_SET_MIRROR_MODE";
		public static final String RET_GET_IRCUT_SETTING = PACKAGE_NAME + "RET_GET_IRCUT_SETTING";
		public static final String RET_SET_IRCUT_SETTING = PACKAGE_NAME + "RET_SET_IRCUT_SETTING";
		public static final String RET_GET_RECORD_SCHEDULE = PACKAGE_NAME + "RET_GET_RECORD_SCHEDULE";
		public static final String RET_SET_RECORD_SCHEDULE = PACKAGE_NAME + "RET_SET_RECORD_SCHEDULE";
        /**
         * The value spells FIREWARE exactly as the field name does, so a listener must use that
         * spelling to match.
         */
        public static final String RET_GET_FIREWARE_DESC_LIST = PACKAGE_NAME + "RET_GET_FIREWARE_DESC_LIST";
		public static final String RET_GET_EMAIL_SETTING = PACKAGE_NAME + "RET_GET_EMAIL_SETTING";
		public static final String RET_SET_EMAIL_SETTING = PACKAGE_NAME + "RET_SET_EMAIL_SETTING";

		/**
		 * Apart from RET_SCREENSHOT_BY_HTTP, the values from here on have no RET_ prefix.
		 */
		public final static String GET_FRONT_DEVICE_LIST = PACKAGE_NAME + "GET_FRONT_DEVICE_LIST";	// 获取前台设备列表的Action
		public final static String SET_FRONT_DEVICE_LIST = PACKAGE_NAME + "SET_FRONT_DEVICE_LIST";	// 设置前台设备列表的Action
		public final static String GET_DEVICES_STATE = PACKAGE_NAME + "GET_DEVICES_STATE";
		public final static String GET_FRONT_DEVICE_STATUS_LIST = PACKAGE_NAME + "GET_FRONT_DEVICE_STATUS_LIST";
		public final static String GET_SET_CONFIG_BY_HTTP = PACKAGE_NAME + "GET_SET_CONFIG_BY_HTTP";
		public final static String LOCAL_PLAYBACK_FINISH = PACKAGE_NAME + "LOCAL_PLAYBACK_FINISH";
		public final static String RET_SCREENSHOT_BY_HTTP = PACKAGE_NAME + "RET_SCREENSHOT_BY_HTTP";
	}
	/**
	 * The states are the ints 0, 1 and 2, so code comparing a state must use these exact numbers.
	 */
	public static class DeviceState {
		public static final int ONLINING = 0;	// 正在上线
		public static final int ONLINE = 1;		// 在线
		public static final int OFFLINE = 2;	// 离线
	}
	/**
	 * Both values are "ok", so one string test covers AUTH_SUCCESS and AV_SUCCESS alike. Compare
	 * with equals rather than ==, because a string received at run time is a different object from
	 * this constant.
	 */
	public static class CommandResult {
		public static final String AUTH_SUCCESS = "ok";
		public static final String AV_SUCCESS = "ok";
	}
}
