/*
 * Carries an import file's location and name details, inherited from ImportFileInfo, together with
 * the DeployModel to use for it.
 */
package kd.bos.workflow.design.plugin.model;

import kd.bos.workflow.bpmn.model.deploy.DeployModel;
import kd.bos.workflow.engine.impexp.model.ImportFileInfo;

public class ImportDataInfo  extends ImportFileInfo{
    
    private DeployModel deployModel;

    public ImportDataInfo() {
        super();
    }

    public ImportDataInfo(String zipFileUrl, String zipFileName, String fileName, DeployModel deployModel) {
        // The fourth parent argument is passed as null; the deploy model is held only in this
        // subclass.
        super(zipFileUrl, zipFileName, fileName, null);
        this.deployModel = deployModel;
    }

    public DeployModel getDeployModel() {
        return deployModel;
    }

    public void setDeployModel(DeployModel deployModel) {
        this.deployModel = deployModel;
    }
}
