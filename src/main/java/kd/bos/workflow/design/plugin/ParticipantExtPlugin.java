/*
 * On new data, loads the extension participant model configs from the repository. It groups them
 * into a map keyed by application id, leaving out the config with the fixed id and configs whose
 * application is disabled. The grouping rule is the same one the type picker uses to build its
 * extension tab.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.servicehelper.smc.ManageServiceHelper;
import kd.bos.workflow.engine.impl.persistence.entity.config.ParticipantModelCfgEntity;

public class ParticipantExtPlugin extends AbstractWorkflowPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);


        Map<String, List<ParticipantModelCfgEntity>> extendMap = new HashMap<String, List<ParticipantModelCfgEntity>>();
        initExtendData(extendMap, false);


    }


    /**
     * Returns true as soon as the repository has any extension config, even if every config is
     * then filtered out; with onlyForQuery true, the grouping step is skipped.
     */
    private Boolean initExtendData(Map<String, List<ParticipantModelCfgEntity>> extendMap, boolean onlyForQuery) {
        // check and get
        Boolean isExtendVisible = false;
        List<ParticipantModelCfgEntity> extendCfgs = super.getRepositoryService().getExtendParticipantModelCfgs();
        if (0 != extendCfgs.size()) {
            isExtendVisible = true;

            // group by application id
            if (!onlyForQuery) {
                String key = null;
                List<ParticipantModelCfgEntity> entities = null;
                Long noCodeParticipantCfgId = 1731293124317199360L;// 无代码参与者类型
                Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
                for (ParticipantModelCfgEntity entity : extendCfgs) {
                    if (!(noCodeParticipantCfgId.equals(entity.getId()) ||
                            disabledAppIds.contains(entity.getApplicationId()))) {
                        key = entity.getApplicationId();
                        entities = extendMap.get(key);
                        // A new list is made the first time an application id appears, and later
                        // configs with that id are appended to the same list.
                        if (entities == null) {
                            entities = new ArrayList<ParticipantModelCfgEntity>();
                        }
                        entities.add(entity);
                        extendMap.put(key, entities);
                    }
                }
            }
        }

        return isExtendVisible;
    }


}
