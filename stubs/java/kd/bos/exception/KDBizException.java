/*
 * Stand-in for the kd.bos platform: a business error shown to the user.
 */
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(new ErrorCode("bos.bizException"), message);
    }
}
