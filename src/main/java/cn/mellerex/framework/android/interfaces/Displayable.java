/*
 * Single-method contract through which an object returns a string for display.
 */
package cn.mellerex.framework.android.interfaces;

public interface Displayable {
    public String toDisplayString();
}
