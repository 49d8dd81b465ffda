package kd.bos.workflow.aimodeling.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 函数参数注解
 *
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FunctionParameter {

    /**
     * 参数描述
     *
     * @return 描述值
     */
    String value() default "";

    /**
     * 参数是否必填
     *
     * @return 是否必填
     */
    boolean required() default false;
}
