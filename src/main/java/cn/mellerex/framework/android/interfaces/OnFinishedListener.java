/*
 * Callback invoked when work finishes, receiving the outcome as a JSON string.
 */
package cn.mellerex.framework.android.interfaces;

public interface OnFinishedListener {
    public void onFinished(String json);
}
