// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.script.annotations;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface KSObject {
}
