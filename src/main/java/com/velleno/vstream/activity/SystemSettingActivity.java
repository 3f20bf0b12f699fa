/*
 * Declares an empty class that extends no Android activity type.
 */
package com.velleno.vstream.activity;

public class SystemSettingActivity {

}
