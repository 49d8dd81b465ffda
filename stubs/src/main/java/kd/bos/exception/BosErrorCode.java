// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class BosErrorCode {
    public static kd.bos.exception.ErrorCode bOS = new kd.bos.exception.ErrorCode("bOS", "%s");
    public static kd.bos.exception.ErrorCode downloadFailed = new kd.bos.exception.ErrorCode("downloadFailed", "%s");
    public static kd.bos.exception.ErrorCode sQL = new kd.bos.exception.ErrorCode("sQL", "%s");
}
