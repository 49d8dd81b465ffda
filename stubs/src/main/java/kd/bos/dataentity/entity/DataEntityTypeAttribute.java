// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface DataEntityTypeAttribute {
    String name() default "";
}
