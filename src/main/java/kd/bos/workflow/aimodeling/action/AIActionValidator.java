/*
 * Collects readable error messages for a batch of parsed actions and returns an empty list when
 * all of them pass. validate rejects a null or empty batch outright and reports null entries by
 * index. It runs validateSingle on each of the rest, which combines the action's own validate
 * result with a type check on added node definitions. Messages carry the zero-based action index
 * only when the batch holds more than one action.
 */
package kd.bos.workflow.aimodeling.action;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.model.AIFlowNode;

/**
 * Validates parsed AI actions.
 */
public class AIActionValidator {

    /**
     * Validates a list of actions.
     *
     * @param commands actions to validate
     * @return error messages; empty when validation passes
     */
    public List<String> validate(List<AIAction> commands) {
        List<String> errors = new ArrayList<>(8);

        if (commands == null || commands.isEmpty()) {
            errors.add(ResManager.loadKDString("\u6307\u4ee4\u5217\u8868\u4e0d\u80fd\u4e3a\u7a7a", "AIActionValidator_1", "bos-wf-formplugin"));
            return errors;
        }

        for (int i = 0; i < commands.size(); i++) {
            AIAction command = commands.get(i);

            if (command == null) {
                errors.add(String.format(ResManager.loadKDString("\u6307\u4ee4[%d]: \u6307\u4ee4\u5bf9\u8c61\u4e0d\u80fd\u4e3a\u7a7a", "AIActionValidator_2", "bos-wf-formplugin"), i));
                continue;
            }


            List<String> subErrors = validateSingle(command);
            for(String err: subErrors){
                // A single action's errors pass through without a prefix; in a larger batch, an
                // error in the third action is formatted with index 2.
                if (commands.size() == 1) {
                    errors.add(err);
                } else {
                    errors.add(String.format(ResManager.loadKDString("\u6307\u4ee4[%1$d]: %2$s", "AIActionValidator_3", "bos-wf-formplugin"), i, err));
                }
            }
        }

        return errors;
    }



    /**
     * Validates a single action.
     */
    private List<String> validateSingle(AIAction command) {
        List<String> errors = new ArrayList<>(8);

        // the action's own validation
        String validationError = command.validate();
        // A null result from validate means the action itself found nothing wrong.
        if (validationError != null) {
            errors.add(validationError);
        }

        // type-specific checks
        if (command instanceof AIAddNodeAction) {
            validateAddNodeDeep((AIAddNodeAction) command, errors);
        }

        return errors;
    }

    /**
     * Checks that an added node definition carries a type.
     */
    private void validateAddNodeDeep(AIAddNodeAction command, List<String> errors) {
        AIFlowNode nodeDef = command.getNodeDef();
        // A missing nodeDef passes this check. Only a present definition with a null or empty type
        // is reported, which happens when the nodeDef JSON had no type, because parsenodeDef
        // copies the type verbatim.
        if (nodeDef != null) {
            String nodeType = nodeDef.getType();
            if (nodeType == null || nodeType.isEmpty()) {
                errors.add(ResManager.loadKDString("nodeDefinition.type\u4e0d\u80fd\u4e3a\u7a7a", "AIActionValidator_4", "bos-wf-formplugin"));
            }
        }
    }

}
