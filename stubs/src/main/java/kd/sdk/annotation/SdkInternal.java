// Stand-in for the host platform: plain members as the plugins call them.
package kd.sdk.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface SdkInternal {
}
