package cn.mellerex.framework.android.exception;

/**
 * Thrown when a view or its handler method cannot be bound.
 */
public class ViewException extends TAException {

    private static final long serialVersionUID = 1L;

    public ViewException(String detailMessage) {
        super(detailMessage);
    }
}
