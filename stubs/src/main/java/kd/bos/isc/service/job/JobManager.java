// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.isc.service.job;

/**
 * The job manager over the wf_job_inst rows of the store: "state" is failed, waiting, running or cancelled;
 * "priority" counts up; "notified" is the last notification time.
 */
public class JobManager {
    private static kd.bos.dataentity.entity.DynamicObject job(Object id) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_job_inst", id);
        if (row == null) {
            throw new IllegalArgumentException("wf_job_inst " + id + " does not exist");
        }
        return row;
    }
    public <R>R cancel(long p0) {
        job(p0).set("state", "cancelled");
        return null;
    }
    public <R>R priorityUpAndStartImmediately(long p0) {
        kd.bos.dataentity.entity.DynamicObject row = job(p0);
        row.set("priority", row.getInt("priority") + 1);
        return startImmediately(p0);
    }
    /** A failed job waits again (true); any other job stays as it is (false). */
    @SuppressWarnings("unchecked")
    public <R>R resetFailedJob(Object p0) {
        kd.bos.dataentity.entity.DynamicObject row = job(p0);
        boolean failed = "failed".equals(row.getString("state"));
        if (failed) {
            row.set("state", "waiting");
        }
        return (R) Boolean.valueOf(failed);
    }
    public <R>R startImmediately(long p0) {
        job(p0).set("state", "running");
        return null;
    }
    public void notify(long p0) {
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_job_inst", null)) {
            if ("waiting".equals(row.getString("state"))) {
                row.set("notified", p0);
            }
        }
    }
}
