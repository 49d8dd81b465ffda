package kd.bos.workflow.aimodeling.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AI Schema类型注解
 *
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AISchemaType {

    /**
     * 类型
     *
     * @return 类型值
     */
    Class<?> value();
}
