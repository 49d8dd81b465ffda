package kd.bos.workflow.management.plugin.scheme;

public class SelectedScheme {
    public SelectedScheme() {
    }
    public SelectedScheme(int p0, Long p1, String p2) {
    }
    public <R>R getIndex() {
        return null;
    }
    public <R>R getSchemeId() {
        return null;
    }
    public <R>R getSchemeName() {
        return null;
    }
}
