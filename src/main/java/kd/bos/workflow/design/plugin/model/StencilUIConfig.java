/*
 * Holds one stencil's UI options and its control states for the designer and for the scheme. Each
 * has a common state for all model types plus one state per model type. Loaders fill the per-type
 * states through getDesignerState and getSchemeState, which create them on demand. Readers get the
 * effective state for a model type from the two merge methods.
 */
package kd.bos.workflow.design.plugin.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;


/**
 * UI config of a stencil: options, and control states in the designer and in the scheme, shared
 * and per model type.
 */
public class StencilUIConfig {

    private Map<String, Object> options = new HashMap<>();

    /**
     * May stay null when no common designer state was configured; merge then falls back to the
     * per-type state.
     */
    private StencilCtrlState designer;

    private StencilCtrlState scheme;

    private Map<String, StencilCtrlState> designerStates = new HashMap<>();

    private Map<String, StencilCtrlState> schemeStates = new HashMap<>();

    public Map<String, Object> getOptions() {
        return options;
    }

    public Object getOption(String key) {
        return options.get(key);
    }

    public StencilCtrlState getDesigner() {
        return designer;
    }

    public void setDesigner(StencilCtrlState designer) {
        this.designer = designer;
    }

    public StencilCtrlState getScheme() {
        return scheme;
    }

    public void setScheme(StencilCtrlState scheme) {
        this.scheme = scheme;
    }

    /**
     * Creates and stores an empty state on first access, so a loader can add items to it directly.
     * The read methods below use get and create nothing.
     */
    public StencilCtrlState getDesignerState(String key) {
        return designerStates.computeIfAbsent(key, k -> new StencilCtrlState());
    }

    public StencilCtrlState getSchemeState(String key) {
        return schemeStates.computeIfAbsent(key, k -> new StencilCtrlState());
    }

    /**
     * The shared designer state, with the model type's own items taking precedence.
     */
    public StencilCtrlState getDesignerStencilCtrlState(String modelType) {
        return merge(designer, designerStates.get(modelType));
    }

    /**
     * Builds the scheme state the same way the designer state is built.
     */
    public StencilCtrlState getSchemeStencilCtrlState(String modelType) {
        return merge(scheme, schemeStates.get(modelType));
    }

    /**
     * When only one side exists, that stored object itself is returned, so later changes to the
     * result also change the stored state. A new state is built only when both sides exist. The
     * result is null when neither exists.
     */
    private static StencilCtrlState merge(StencilCtrlState common, StencilCtrlState special) {
        if (special == null) {
            return common;
        }
        if (common == null) {
            return special;
        }
        StencilCtrlState state = new StencilCtrlState();
        merge(state.getHidden(), common.getHidden(), special.getHidden());
        merge(state.getReadonly(), common.getReadonly(), special.getReadonly());
        return state;
    }

    /**
     * Items are keyed by name, so a per-type item replaces the common item of the same name and
     * keeps that item's position. For example, common {a, b} and special {b', c} give {a, b', c}.
     */
    private static void merge(Set<StateItem> target, Set<StateItem> common, Set<StateItem> special) {
        Map<String, StateItem> items = new LinkedHashMap<>();
        for (StateItem item : common) {
            items.put(item.getName(), item);
        }
        for (StateItem item : special) {
            items.put(item.getName(), item);
        }
        target.addAll(items.values());
    }
}
