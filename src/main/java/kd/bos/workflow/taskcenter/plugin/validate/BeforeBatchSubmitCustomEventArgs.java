/*
 * Event arguments used before a standard batch submit so extra checks can run. A handler reads a
 * map of object lists keyed by string and can set cancel to true to stop the submit. The cancel
 * flag starts false, and the map starts as an empty HashMap unless the five-argument constructor
 * replaces it.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.events.CustomEventArgs;

/**
 * 处理标准的批量提交时，允许客户在批量提交前，进行一些额外的校验
 */
public class BeforeBatchSubmitCustomEventArgs extends CustomEventArgs {
    public static final String PAGECACHEKEYFORSUBMIT ="pagecacheKeyForBatchSubmit";
    private boolean cancel = false;

    public Map<String, List<Object>> getEntityInfos() {
        return entityInfos;
    }

    public void setEntityInfos(Map<String, List<Object>> entityInfos) {
        this.entityInfos = entityInfos;
    }

    /**
     * Package-visible; the setter and constructor store the caller's map object itself, so changes
     * made through the getter reach that same map.
     */
    Map<String, List<Object>> entityInfos = new HashMap<>();

    public BeforeBatchSubmitCustomEventArgs(Object source, String key, String eventName, String eventArgs) {
        super(source, key, eventName, eventArgs);
    }


    /**
     * Stores the given map as is, so passing null makes getEntityInfos return null instead of an
     * empty map.
     */
    public BeforeBatchSubmitCustomEventArgs(Object source, String key, String eventName, String eventArgs,Map<String, List<Object>> entityInfos ) {
        super(source, key, eventName, eventArgs);
        this.entityInfos = entityInfos;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
