// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.archive.service;

public class ArchiveApiService {
    /** The archive databases the MC configured for the entity: the store's archive_database rows with that entitynumber. */
    @SuppressWarnings("unchecked")
    public <R>R getDatabase(String p0) {
        java.util.List<kd.bos.archive.api.dto.McDatabase> databases = new java.util.ArrayList<>();
        for (Object row : kd.bos.stub.store.MemoryStore.find("archive_database",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("entitynumber", "=", p0)})) {
            databases.add(new kd.bos.archive.api.dto.McDatabase());
        }
        return (R) databases;
    }
}
