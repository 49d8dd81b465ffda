package kd.bos.workflow.aimodeling.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kd.bos.workflow.aimodeling.FunctionEnum;

/**
 * 函数参数描述注解
 *
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FunctionParameterDescription {

    /**
     * 参数类函数类型枚举
     *
     * @return 参数函数类型
     */
    FunctionEnum value();
}
