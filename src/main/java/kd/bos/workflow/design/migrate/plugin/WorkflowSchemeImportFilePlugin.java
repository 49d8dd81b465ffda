/*
 * Supplies the scheme variant of the generic import-file plugin. Files ending in ".scheme"
 * deserialize to an ExportScheme, and its process definitions become the main records. Importing
 * first takes a publish-or-import mutex lock for each process number, in file order. Only when
 * every lock is obtained does it call importMigratedSchemes with the view's app id. The locks that
 * were taken are released in a finally block. The success tip overrides the base text and says
 * imported processes start disabled.
 */
package kd.bos.workflow.design.migrate.plugin;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.workflow.bpmn.model.deploy.ExportScheme;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData;
import kd.bos.workflow.engine.impexp.model.ImportFileInfo;
import kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.management.batchsetting.MutexResult;

/**
 * 流程方案导入插件
 */
public class WorkflowSchemeImportFilePlugin extends AbstractWorkflowProcessImportFilePlugin<ExportScheme> {

    @Override
    protected DcBinder getDCBinder() {
        return ExportScheme.getDCBinder();
    }

    @Override
    protected String getFileSuffix() {
        return ".scheme";
    }

    @Override
    protected ExportScheme getDeserializedModel(DcxmlSerializer serializer, String content) {
        // The cast assumes the content's root object is an ExportScheme; any other type throws
        // ClassCastException.
        return (ExportScheme) serializer.deserializeFromString(content, null);
    }

    @Override
    protected List<DynamicObject> getMainModels(ExportScheme exportScheme) {
        return exportScheme.getProcessDefinitions();
    }

    @Override
    protected String getEntityNumber() {
        return "wf_processdefinition";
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
    protected String getEntraBill(DynamicObject processDefinition) {
        return processDefinition.getString(getProcEntraBillField());
    }

    @Override
    protected String getEntraBillId(DynamicObject processDefinition) {
        String entraBillId = processDefinition.getString("entrabillid");
        // Prefers "entrabillid" and falls back to "entrabillid_id" when WfUtils.isEmpty reports
        // the first as empty. For example, an empty "entrabillid" and "entrabillid_id" = "123"
        // returns "123".
        return WfUtils.isEmpty(entraBillId) ? processDefinition.getString("entrabillid_id") : entraBillId;
    }

    @Override
    protected String getProcessType(DynamicObject processDefinition) {
        return processDefinition.getString(getProcTypeField());
    }

    @Override
    protected String getProcessName(DynamicObject processDefinition) {
        return processDefinition.getString("name");
    }

    @Override
    protected String getProcessNumber(DynamicObject processDefinition) {
        return processDefinition.getString(getProcNumberField());
    }

    @Override
    protected void importMigratedData(List<ImportFileInfo> fileInfos, IDInconsistentBaseData idInconsistentBaseData,
                                      NumberInconsistentBaseData numberInconsistentBaseData, Set<String> existingProcNumbers) {
        // The app id comes from the form's show parameter and is passed through to the repository
        // import.
        String appId = getView().getFormShowParameter().getAppId();
        // Holds only the numbers whose lock was obtained, so the finally block releases exactly
        // those and never a lock held by someone else.
        Set<String> procNumbers = new HashSet<String>(fileInfos.size());
        try {
            // 提交的时候需要校验锁（被其他用户锁住时不能操作）
            for (ImportFileInfo fi : fileInfos) {
                String procNumber = fi.getProcNumber();
                // On the first lock that fails, a notification is shown for 5000 ms and the method
                // returns without importing; the locks already taken are released by finally.
                String tip = requireMutexLock(fi.getProcName(), procNumber);
                if (tip != null) {
                    getView().showTipNotification(tip, 5000);
                    return;
                }
                // The HashSet merges repeated numbers, so a number appearing in two file infos is
                // released only once.
                procNumbers.add(procNumber);
            }
            // Reached only when every file's lock was obtained.
            getRepositoryService().importMigratedSchemes(fileInfos, idInconsistentBaseData, numberInconsistentBaseData,
                    existingProcNumbers, appId);
        } finally {
            // Runs even if the repository import throws, so the locks never outlive this call.
            releaseMutexLock(procNumbers);
        }
    }

    /**
     * 获取锁
     * 
     * @return 获取失败时的提示信息，成功时为null
     */
    private String requireMutexLock(String processName, String procNumber) {
        // Acquired under the "import" operation, and released under the same operation in
        // releaseMutexLock.
        MutexResult mutexLockResult = BpmnModelUtil.requirePublishOrImportProcessMutexLock("import", procNumber);
        if (!mutexLockResult.isSuccess()) {
            // Formats the process as "name(number)" for the message, alongside the user name
            // returned in the lock result.
            String procNameNo = String.format("%s(%s)", processName, procNumber);
            return String.format(ResManager.loadKDString("“%1$s”正在发布或导入流程“%2$s”，请稍后再试或联系管理员。",
                "WorkflowSchemeImportFilePlugin_1",
                    "bos-wf-formplugin", new Object[0]),
                    mutexLockResult.getUserName(), procNameNo);
        }
        return null;
    }

    private void releaseMutexLock(Set<String> procNumbers) {
        for (String procNumber : procNumbers) {
            BpmnModelUtil.releasePublishOrImportProcessMutexLock("import", procNumber);
        }
    }

    @Override
    protected String getPromptWhenProcExists() {
        // Confirmation text for numbers that already exist: it says continuing creates a new
        // version of the process rather than overwriting it.
        return ResManager.loadKDString("当前环境中存在编码相同的流程，如继续导入，将创建新版本流程，是否继续导入？",
            "WorkflowSchemeImportFilePlugin_2",
                "bos-wf-formplugin", new Object[0]);
    }

    @Override
    protected String getImportSuccessTips() {
        // Shown by the progress page on success in place of the base class's tip.
        return ResManager.loadKDString("导入成功的流程，默认为禁用态，如需启用，请手动调整。",
            "WorkflowSchemeImportFilePlugin_3",
                "bos-wf-formplugin", new Object[0]);
    }
}
