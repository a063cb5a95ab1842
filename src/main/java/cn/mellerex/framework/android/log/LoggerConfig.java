/*
 * Global debug switch; as a true compile-time constant, every check of it takes the debug path.
 */
package cn.mellerex.framework.android.log;

public class LoggerConfig {
    public static final boolean DEBUG = true;
}
