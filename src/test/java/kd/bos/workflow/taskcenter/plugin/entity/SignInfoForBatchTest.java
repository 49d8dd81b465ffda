package kd.bos.workflow.taskcenter.plugin.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The batch's task ids: the unsigned ones, then those to verify and sign, however often they are asked for. */
class SignInfoForBatchTest {

    @Test
    void taskIdsAskedForTwiceListEachTaskOnce() {
        SignInfoForBatch signInfo = new SignInfoForBatch();
        signInfo.addNoSignTaskIds(1L);
        signInfo.putSignTask("bill2", 2L);
        signInfo.getTaskIds();
        assertEquals(List.of(1L, 2L), signInfo.getTaskIds());
        assertEquals(List.of(1L), signInfo.getNoSignTaskIds());
    }
}
