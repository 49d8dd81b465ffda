package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

public class AIParticipantModel implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, not null, so a new model can be iterated safely. setParticipants
     * may still replace it with null.
     */
    private List<AIParticipantEntry> participants = new ArrayList<>(8);

    private boolean skipWhenNoPart;

    private boolean allowNoPart;

    private boolean allowSetNext;

    /**
     * @return the participants
     */
    public List<AIParticipantEntry> getParticipants() {
        // Returns the list itself, so adding to it changes this model directly.
        return this.participants;
    }

    /**
     * @param participants the participants to set
     */
    public void setParticipants(List<AIParticipantEntry> participants) {
        this.participants = participants;
    }

    /**
     * @return the skipWhenNoPart
     */
    public boolean isSkipWhenNoPart() {
        return this.skipWhenNoPart;
    }

    /**
     * @param skipWhenNoPart the skipWhenNoPart to set
     */
    public void setSkipWhenNoPart(boolean skipWhenNoPart) {
        this.skipWhenNoPart = skipWhenNoPart;
    }

    /**
     * @return the allowNoPart
     */
    public boolean isAllowNoPart() {
        return this.allowNoPart;
    }

    /**
     * @param allowNoPart the allowNoPart to set
     */
    public void setAllowNoPart(boolean allowNoPart) {
        this.allowNoPart = allowNoPart;
    }

    /**
     * @return the allowSetNext
     */
    public boolean isAllowSetNext() {
        return this.allowSetNext;
    }

    /**
     * @param allowSetNext the allowSetNext to set
     */
    public void setAllowSetNext(boolean allowSetNext) {
        this.allowSetNext = allowSetNext;
    }

}
