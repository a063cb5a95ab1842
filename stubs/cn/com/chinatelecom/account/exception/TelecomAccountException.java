/*
 * Stand-in for the China Telecom (eSurfing) account sign-in (not rebuilt): its error.
 */
package cn.com.chinatelecom.account.exception;

public class TelecomAccountException extends Exception {
    public TelecomAccountException(String message) {
        super(message);
    }
}
