package kd.bos.workflow.util;

public class UserShowFormUtil {
    public static <R>R getUserFilterByCurUserType() {
        return null;
    }
    public static <R>R setUserCustomParams(java.util.Map<String,Object> p0, java.util.List<kd.bos.orm.query.QFilter> p1, kd.bos.form.IFormView p2) {
        return null;
    }
    public static <R>R setUserFormShowParameter(Object p0, java.util.List<kd.bos.orm.query.QFilter> p1, Object p2) {
        return null;
    }
}
