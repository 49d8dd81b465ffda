// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class LoginErrorCode {
    public static kd.bos.exception.ErrorCode loginBizException = new kd.bos.exception.ErrorCode("loginBizException", "%s");
}
