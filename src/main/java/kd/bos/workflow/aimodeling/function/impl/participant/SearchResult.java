/*
 * Immutable result of a participant search in one of three states. The private constructor means
 * instances come only from the three factories. unique fills id, name and number, ambiguous fills
 * only candidates, and notFound leaves every field null. Callers should check the status before
 * reading fields, since the unused ones are null.
 */
package kd.bos.workflow.aimodeling.function.impl.participant;

import com.alibaba.fastjson.JSONArray;

/**
 * search 执行结果，三态机制：
 *   unique    → 精确唯一匹配
 *   ambiguous → 多个候选匹配
 *   not_found → 无匹配
 */
public class SearchResult {

    public enum Status {UNIQUE, AMBIGUOUS, NOT_FOUND}

    private final Status status;
    private final String id;
    private final String name;
    private final String number;
    private final JSONArray candidates;

    private SearchResult(Status status, String id, String name, String number, JSONArray candidates) {
        this.status = status;
        this.id = id;
        this.name = name;
        this.number = number;
        this.candidates = candidates;
    }

    /**
     * Candidates stay null here, so code reading getCandidates on a unique result has to handle
     * null.
     */
    public static SearchResult unique(String id, String name, String number) {
        return new SearchResult(Status.UNIQUE, id, name, number, null);
    }

    /**
     * The candidate array is stored as passed, without copying or checking for empty.
     */
    public static SearchResult ambiguous(JSONArray candidates) {
        return new SearchResult(Status.AMBIGUOUS, null, null, null, candidates);
    }

    public static SearchResult notFound() {
        return new SearchResult(Status.NOT_FOUND, null, null, null, null);
    }

    public Status getStatus() { return status; }
    public boolean isUnique() { return status == Status.UNIQUE; }
    public boolean isAmbiguous() { return status == Status.AMBIGUOUS; }
    public boolean isNotFound() { return status == Status.NOT_FOUND; }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getNumber() { return number; }
    public JSONArray getCandidates() { return candidates; }
}
