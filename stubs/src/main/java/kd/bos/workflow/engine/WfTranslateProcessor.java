// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfTranslateProcessor {
    private static final java.util.regex.Pattern ATTR_EXPR = java.util.regex.Pattern.compile("\\$\\{[^}]*\\}");
    public java.util.List<kd.bos.i18n.api.model.dto.apply.ApplyFileResult> applyProcess(kd.bos.i18n.api.model.dto.apply.ApplyProcessParam applyProcessParam) {
        return null;
    }
    public java.util.List<kd.bos.i18n.api.model.dto.build.BuildFileResult> buildProcess(kd.bos.i18n.api.model.dto.build.BuildProcessParam buildProcessParam) {
        return null;
    }
    public static void dataLogError() {
    }
    public static void expLogError(Exception p0) {
    }
    public java.util.List<kd.bos.i18n.api.model.dto.extract.ExtractFileResult> extractProcess(kd.bos.i18n.api.model.dto.extract.ExtractProcessParam extractProcessParam) {
        return null;
    }
    public static String getMD5(String p0) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(String.valueOf(p0).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis());
    }
    public static void handleExecuteFileResult(java.util.List<?> p0, String p1, String p2, Exception p3, java.util.StringJoiner p4, String p5) {
        p4.add(p1 + ": " + p2 + ", " + p5 + (p3 == null ? "" : ", " + p3.getMessage()));
    }
    public static void handleExecuteFileResult(java.util.List<?> p0, String p1, String p2, java.util.StringJoiner p3, String p4) {
        p3.add(p1 + ": " + p2 + ", " + p4);
    }
    public static String handlePatternQuote(String p0) {
        // Each regex metacharacter behind a backslash: usable both as a pattern and as a replacement.
        return p0 == null ? null : p0.replaceAll("([\\\\$.^|?*+()\\[\\]{}])", "\\\\$1");
    }
    public static String handleSingleQuotationMark(String p0) {
        return p0 == null ? null : p0.replace("'", "''");
    }
    public static boolean isJSONArray(String p0) {
        return p0 != null && p0.trim().startsWith("[");
    }
    public static void paramLogError(String p0) {
    }
    public static void printWarnLog(String p0) {
    }
    /** Replaces each ${...} attribute expression by a placeholder; the map goes from placeholder to expression. */
    public static java.util.Map<String, String> replaceAttrExprGetMap(String p0) {
        java.util.Map<String, String> map = new java.util.LinkedHashMap<>();
        if (p0 == null) {
            return map;
        }
        java.util.regex.Matcher m = ATTR_EXPR.matcher(p0);
        int i = 0;
        while (m.find()) {
            map.put("#" + (i++) + "#", m.group());
        }
        return map;
    }
    public static String replaceBackAttrExpr(String p0, String p1) {
        String text = p1;
        for (java.util.Map.Entry<String, String> e : replaceAttrExprGetMap(p0).entrySet()) {
            text = text == null ? null : text.replace(e.getKey(), e.getValue());
        }
        return text;
    }
}
