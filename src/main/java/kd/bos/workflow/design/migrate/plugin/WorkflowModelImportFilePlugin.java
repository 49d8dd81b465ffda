/*
 * Supplies the process-model variant of the generic import-file plugin. Uploaded files ending in
 * ".process" are deserialized as a DeployModel, and its models become the main records. Each
 * record's type, number, entry bill and name are read through the keys "type", "key", "entrabill",
 * "entrabillid_id" and "name". The import itself goes to the repository service's
 * importMigratedProcess. Each method answers one hook of AbstractWorkflowProcessImportFilePlugin.
 */
package kd.bos.workflow.design.migrate.plugin;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.workflow.bpmn.model.deploy.DeployModel;
import kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData;
import kd.bos.workflow.engine.impexp.model.ImportFileInfo;
import kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData;

public class WorkflowModelImportFilePlugin extends AbstractWorkflowProcessImportFilePlugin<DeployModel> {

    @Override
    protected DcBinder getDCBinder() {
        return DeployModel.getDCBinder();
    }

    @Override
    protected String getFileSuffix() {
        return ".process";
    }

    @Override
    protected DeployModel getDeserializedModel(DcxmlSerializer serializer, String content) {
        // The null second argument is passed straight to the serializer, and the cast assumes the
        // content is a serialized DeployModel; any other root type throws ClassCastException to
        // the caller.
        return (DeployModel) serializer.deserializeFromString(content, null);
    }

    @Override
    protected List<DynamicObject> getMainModels(DeployModel deployModel) {
        return deployModel.getModels();
    }

    @Override
    protected String getEntityNumber() {
        return "wf_model";
    }

    @Override
    protected String getProcTypeField() {
        return "type";
    }

    @Override
    protected String getProcNumberField() {
        return "key";
    }

    @Override
    protected String getProcEntraBillField() {
        return "entrabill";
    }

    @Override
    protected String getEntraBill(DynamicObject mainModel) {
        // Uses the literal "entrabill", the same key that getProcEntraBillField returns, so the
        // two must be changed together.
        return mainModel.getString("entrabill");
    }

    @Override
    protected String getEntraBillId(DynamicObject mainModel) {
        // Reads only the "entrabillid_id" column with no fallback, whereas the scheme variant
        // tries "entrabillid" first.
        return mainModel.getString("entrabillid_id");
    }

    @Override
    protected String getProcessType(DynamicObject mainModel) {
        return mainModel.getString(getProcTypeField());
    }

    @Override
    protected String getProcessName(DynamicObject mainModel) {
        return mainModel.getString("name");
    }

    @Override
    protected String getProcessNumber(DynamicObject mainModel) {
        return mainModel.getString(getProcNumberField());
    }

    @Override
    protected void importMigratedData(List<ImportFileInfo> fileInfos, IDInconsistentBaseData idInconsistentBaseData,
                                      NumberInconsistentBaseData numberInconsistentBaseData, Set<String> existingProcNumbers) {
        // All files from one upload are handed over in one call, with the caller's id and number
        // choices passed unchanged; no mutex lock is taken here, unlike the scheme import.
        getRepositoryService().importMigratedProcess(fileInfos, idInconsistentBaseData, numberInconsistentBaseData,
                existingProcNumbers);
    }

    @Override
    protected String getPromptWhenProcExists() {
        // Confirmation text for numbers that already exist: it warns that continuing overwrites
        // the processes with the same number.
        return ResManager.loadKDString("当前环境中存在编码相同的流程，如继续导入，将覆盖相同流程，是否继续导入？",
                "WorkflowModelImportFilePlugin_1", "bos-wf-formplugin",
                new Object[0]);
    }
}
