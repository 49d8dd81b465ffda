/*
 * Stores one subject with a PC text in two languages and a mobile text in zh_CN only, then
 * extracts words for both languages. The result holds one file per subject row, with the row id as
 * file code. Each text field becomes one word keyed id.customSubjectPC.noJSON or
 * id.customSubjectMob.noJSON, PC first. The expression ${billno} is masked as #0#.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.i18n.api.model.dto.extract.ExtractFileEntity;
import kd.bos.i18n.api.model.dto.extract.ExtractFileResult;
import kd.bos.i18n.api.model.dto.extract.ExtractProcessParam;
import kd.bos.stub.store.MemoryStore;

/** The translation framework extracts the words of the stored bill subjects, attribute expressions masked. */
class BillSubjectTranslateProcessorTest {

    @Test
    void extractsSubjectWordsPerLanguage() {
        // The store is emptied so 7101 is the only subject row, which makes a single result file
        // certain.
        MemoryStore.clear();
        MemoryStore.save("wf_billsubjectmodel", MemoryStore.fromJson("wf_billsubjectmodel", JSON.parseObject(
            "{\"id\":7101,\"billSubject\":{\"zh_CN\":\"请假 ${billno}\",\"en_US\":\"Leave ${billno}\"},"
                + "\"billSubjectMob\":{\"zh_CN\":\"请假\"}}")));
        ExtractProcessParam param = new ExtractProcessParam();
        param.setLangs(Arrays.asList("zh_CN", "en_US"));

        List<ExtractFileResult> results = new BillSubjectTranslateProcessor().extractProcess(param);

        assertEquals(1, results.size());
        ExtractFileEntity file = results.get(0).getExtractFileEntity();
        assertEquals("7101", file.getFileCode());
        assertEquals("7101.customSubjectPC.noJSON", file.getExtractWordEntities().get(0).getWordKey());
        // "Leave ${billno}" comes out as "Leave #0#", with the expression masked by its index.
        assertEquals("Leave #0#", file.getExtractWordEntities().get(0).getLangText().get("en_US"));
        // The mobile word is extracted even though it has only zh_CN text.
        assertEquals("7101.customSubjectMob.noJSON", file.getExtractWordEntities().get(1).getWordKey());
    }
}
