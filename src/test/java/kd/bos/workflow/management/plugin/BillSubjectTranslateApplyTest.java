/*
 * Feeds the translation processor one English word for stored subject 7102 and checks what it
 * writes back. The word key has the form id.customSubjectPC.noJSON, and the file code is the row
 * id. The placeholder #0# in the translated text is replaced with the expression it masked in the
 * stored text, "${billno}". The result reports the file code with status "0000", and the stored
 * billSubject gains an en_US entry.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.i18n.api.model.dto.apply.ApplyFileEntity;
import kd.bos.i18n.api.model.dto.apply.ApplyFileResult;
import kd.bos.i18n.api.model.dto.apply.ApplyProcessParam;
import kd.bos.i18n.api.model.dto.apply.ApplyWordEntity;
import kd.bos.stub.store.MemoryStore;

/** The translation framework writes a translated word back into the stored bill subject, attribute expressions restored. */
class BillSubjectTranslateApplyTest {

    @Test
    void appliesTranslatedSubjectWithExpressionsRestored() {
        // The whole store is emptied first, so 7102 is the only subject row the processor can
        // find.
        MemoryStore.clear();
        MemoryStore.save("wf_billsubjectmodel", MemoryStore.fromJson("wf_billsubjectmodel", JSON.parseObject(
            "{\"id\":7102,\"billSubject\":{\"zh_CN\":\"请假 ${billno}\"},\"billSubjectName\":{\"zh_CN\":\"请假 ${billno}\"}}")));
        ApplyWordEntity word = new ApplyWordEntity();
        word.setWordKey("7102.customSubjectPC.noJSON");
        word.setLang("en_US");
        word.setLangText("Leave #0#");
        ApplyFileEntity file = new ApplyFileEntity();
        file.setFileCode("7102");
        file.setApplyWordEntities(Collections.singletonList(word));
        ApplyProcessParam param = new ApplyProcessParam();
        param.setApplyFileEntities(Collections.singletonList(file));

        BillSubjectTranslateProcessor processor = new BillSubjectTranslateProcessor();
        List<ApplyFileResult> results = processor.applyProcess(param);

        // File code and status are joined into one string, so a single comparison checks both.
        assertEquals("7102:0000", results.get(0).getFileCode() + ":" + results.get(0).getStatus());
        ILocaleString stored = (ILocaleString) MemoryStore.findById("wf_billsubjectmodel", 7102L).get("billSubject");
        // Reading en_US from the stored locale value confirms the write-back went to the row and
        // was not only reported.
        assertEquals("Leave ${billno}", stored.get("en_US"));
    }
}
