package kd.bos.workflow.aimodeling.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AI函数名称注解
 *
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AIFunctionName {

    /**
     * 函数名称
     *
     * @return 函数名称值
     */
    String value();
}
