/*
 * Checked exception for a file that already exists; it carries only a message, passed up to
 * TAException.
 */
package cn.mellerex.framework.android.exception;

public class FileAlreadyExistException extends TAException {

    private static final long serialVersionUID = 1L;

    public FileAlreadyExistException(String detailMessage) {
        super(detailMessage);
    }
}
