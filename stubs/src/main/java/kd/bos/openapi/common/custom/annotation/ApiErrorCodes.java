// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.openapi.common.custom.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface ApiErrorCodes {
    String desc() default "";
    ApiErrorCode[] value() default {};
}
