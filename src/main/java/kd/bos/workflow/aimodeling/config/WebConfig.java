package kd.bos.workflow.aimodeling.config;

/**
 * Web配置
 *
 *
 */
public class WebConfig {

}
