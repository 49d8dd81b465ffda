package kd.bos.workflow.design.plugin;

import java.io.File;

import kd.bos.stub.store.MemoryStore;

/** Empties the store tables a test data folder fills, so its rows meet no others' and leave none behind. */
final class DataFolder {
    private DataFolder() {
    }

    static void clear(String folder) {
        File[] files = new File("src/test/resources/data/" + folder).listFiles((d, n) -> n.endsWith(".json"));
        for (File f : files == null ? new File[0] : files) {
            MemoryStore.table(f.getName().substring(0, f.getName().length() - 5)).clear();
        }
    }
}
