package kd.bos.workflow.stubtest;

import java.util.HashMap;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;

/** A test-local controller until a controller of the module is in the build. */
@ApiController(value = "test", desc = "echo")
@ApiMapping("/")
public class EchoController {

    @ApiPostMapping(value = "/echo", desc = "echo")
    public CustomApiResult<Map<String, Object>> echo(Map<String, Object> requestBody) {
        if (requestBody.isEmpty()) {
            return CustomApiResult.fail("400", "empty");
        }
        Map<String, Object> data = new HashMap<>(requestBody);
        data.put("size", requestBody.size());
        return CustomApiResult.success(data);
    }
}
