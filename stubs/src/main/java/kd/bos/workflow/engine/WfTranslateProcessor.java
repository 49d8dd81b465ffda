// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfTranslateProcessor {
    public java.util.List<kd.bos.i18n.api.model.dto.apply.ApplyFileResult> applyProcess(kd.bos.i18n.api.model.dto.apply.ApplyProcessParam applyProcessParam) {
        return null;
    }
    public java.util.List<kd.bos.i18n.api.model.dto.build.BuildFileResult> buildProcess(kd.bos.i18n.api.model.dto.build.BuildProcessParam buildProcessParam) {
        return null;
    }
    public <R>R dataLogError() {
        return null;
    }
    public <R>R expLogError(Exception p0) {
        return null;
    }
    public java.util.List<kd.bos.i18n.api.model.dto.extract.ExtractFileResult> extractProcess(kd.bos.i18n.api.model.dto.extract.ExtractProcessParam extractProcessParam) {
        return null;
    }
    public <R>R getMD5(String p0) {
        return null;
    }
    public <R>R getRouteKey() {
        return null;
    }
    public <R>R getTime() {
        return null;
    }
    public <R>R handleExecuteFileResult(java.util.List<kd.bos.i18n.api.model.dto.apply.ApplyFileResult> p0, String p1, String p2, Exception p3, java.util.StringJoiner p4, String p5) {
        return null;
    }
    public <R>R handleExecuteFileResult(java.util.List<kd.bos.i18n.api.model.dto.apply.ApplyFileResult> p0, String p1, String p2, java.util.StringJoiner p3, String p4) {
        return null;
    }
    public <R>R handlePatternQuote(String p0) {
        return null;
    }
    public <R>R handleSingleQuotationMark(String p0) {
        return null;
    }
    public boolean isJSONArray(String p0) {
        return false;
    }
    public <R>R paramLogError(String p0) {
        return null;
    }
    public <R>R printWarnLog(String p0) {
        return null;
    }
    public <R>R replaceAttrExprGetMap(String p0) {
        return null;
    }
    public <R>R replaceBackAttrExpr(String p0, String p1) {
        return null;
    }
}
