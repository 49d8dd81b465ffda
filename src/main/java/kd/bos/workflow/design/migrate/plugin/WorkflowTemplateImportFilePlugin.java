/*
 * Supplies the process-template variant of the generic import-file plugin. Files ending in
 * ".proctpl" deserialize to a ProcTemplateExportModel, and its templates become the main records.
 * Each record is read through the keys "processtype", "number", "entity_id" and "name". The import
 * goes to the repository service's importMigratedProcessTemplate without any mutex locking.
 */
package kd.bos.workflow.design.migrate.plugin;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.workflow.bpmn.model.deploy.ProcTemplateExportModel;
import kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData;
import kd.bos.workflow.engine.impexp.model.ImportFileInfo;
import kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData;

public class WorkflowTemplateImportFilePlugin extends AbstractWorkflowProcessImportFilePlugin<ProcTemplateExportModel> {

    @Override
    protected DcBinder getDCBinder() {
        return ProcTemplateExportModel.getDCBinder();
    }

    @Override
    protected String getFileSuffix() {
        return ".proctpl";
    }

    @Override
    protected ProcTemplateExportModel getDeserializedModel(DcxmlSerializer serializer, String content) {
        // The cast assumes the content's root object is a ProcTemplateExportModel; any other type
        // throws ClassCastException.
        return (ProcTemplateExportModel) serializer.deserializeFromString(content, null);
    }

    @Override
    protected List<DynamicObject> getMainModels(ProcTemplateExportModel templateExportModel) {
        return templateExportModel.getTemplates();
    }

    @Override
    protected String getEntityNumber() {
        return "wf_proctemplate";
    }

    @Override
    protected String getProcTypeField() {
        return "processtype";
    }

    @Override
    protected String getProcNumberField() {
        return "number";
    }

    @Override
    protected String getProcEntraBillField() {
        return "entity";
    }

    @Override
    protected String getEntraBill(DynamicObject template) {
        // Reads the "entity_id" column, the id side of the "entity" field that
        // getProcEntraBillField names, instead of the field itself.
        return template.getString("entity_id");
    }

    @Override
    protected String getEntraBillId(DynamicObject template) {
        // Templates carry no separate entry-bill id, so an empty string is always returned.
        return "";
    }

    @Override
    protected String getProcessType(DynamicObject template) {
        return template.getString(getProcTypeField());
    }

    @Override
    protected String getProcessName(DynamicObject template) {
        return template.getString("name");
    }

    @Override
    protected String getProcessNumber(DynamicObject template) {
        return template.getString(getProcNumberField());
    }

    @Override
    protected void importMigratedData(List<ImportFileInfo> fileInfos, IDInconsistentBaseData idInconsistentBaseData,
                                      NumberInconsistentBaseData numberInconsistentBaseData, Set<String> existingProcNumbers) {
        // All files from one upload are handed over in one call, with the caller's id and number
        // choices passed unchanged.
        getRepositoryService().importMigratedProcessTemplate(fileInfos, idInconsistentBaseData, numberInconsistentBaseData,
                existingProcNumbers);
    }

    @Override
    protected String getPromptWhenProcExists() {
        // Confirmation text for numbers that already exist: it warns that continuing overwrites
        // the templates with the same number.
        return ResManager.loadKDString("当前环境中存在编码相同的流程模板，如继续导入，将覆盖相同模板，是否继续导入？",
            "WorkflowTemplateImportFilePlugin_1",
                "bos-wf-formplugin", new Object[0]);
    }
}
