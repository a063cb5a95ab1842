/*
 * Holds the app's custom permission name as a string constant.
 */
package cn.mellerex.mediawifi.android;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.mellerex.mediawifi.android.permission.JPUSH_MESSAGE";
  }
}
