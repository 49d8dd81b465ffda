// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfDBUtils {
    /** Runs the SQL once for each parameter row (p2 rows a batch: all run alike here). */
    public static <R>R executeBatch(String p0, java.util.List<Object[]> p1, int p2) {
        for (Object[] params : p1) {
            kd.bos.db.DB.execute(kd.bos.db.DBRoute.workflow, p0, params);
        }
        return null;
    }
    /** Runs the SQL with its "in (?)" filled by the values, p2 at a time. */
    public static <R>R executeBatchDeleteByIn(String p0, java.util.List<Object> p1, int p2, boolean p3) {
        for (int from = 0; from < p1.size(); from += p2) {
            java.util.List<Object> batch = p1.subList(from, Math.min(p1.size(), from + p2));
            String marks = String.join(",", java.util.Collections.nCopies(batch.size(), "?"));
            kd.bos.db.DB.execute(kd.bos.db.DBRoute.workflow, p0.replace("in (?)", "in (" + marks + ")"), batch.toArray());
        }
        return null;
    }
}
