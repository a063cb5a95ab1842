/*
 * Checked base exception for the framework, extending Exception with a no-argument constructor and
 * a message constructor.
 */
package cn.mellerex.framework.android.exception;

public class TAException extends Exception {

    private static final long serialVersionUID = 1L;

    public TAException() {
        super();
    }

    public TAException(String detailMessage) {
        super(detailMessage);
    }

}
