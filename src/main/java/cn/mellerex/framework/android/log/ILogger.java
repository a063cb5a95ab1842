/*
 * Logger contract with one method per level (debug, warn, error, info, verbose), a generic println
 * taking a numeric level, and open and close for its lifecycle.
 */
package cn.mellerex.framework.android.log;

public interface ILogger {

    public void open();

    public void d(String tag, String msg);

    public void w(String tag, String msg);

    public void e(String tag, String msg);

    public void i(String tag, String msg);

    public void v(String tag, String msg);

    public void close();

    public void println(int level, String tag, String msg);

}
