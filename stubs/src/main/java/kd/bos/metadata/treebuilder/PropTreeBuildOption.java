// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.treebuilder;

public class PropTreeBuildOption {
    public <R>R addInvalidClassTypes(Object p0) {
        return null;
    }
    public <R>R setIncludeEntryEntityAsKeyPrefix(boolean p0) {
        return null;
    }
    public <R>R setIncludePKField(boolean p0) {
        return null;
    }
    public <R>R setOnlyPhysicsField(boolean p0) {
        return null;
    }
    public <R>R setTestIncludeFiledNumber(boolean p0) {
        return null;
    }
}
