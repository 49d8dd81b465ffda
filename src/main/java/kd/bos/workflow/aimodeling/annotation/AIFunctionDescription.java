package kd.bos.workflow.aimodeling.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AI函数描述注解
 *
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AIFunctionDescription {

    /**
     * 描述
     *
     * @return 描述值
     */
    String value();
}
