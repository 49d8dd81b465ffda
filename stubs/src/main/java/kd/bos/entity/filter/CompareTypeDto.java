// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

public class CompareTypeDto {
    public CompareTypeDto() {
    }
    public CompareTypeDto(String p0, kd.bos.dataentity.entity.LocaleString p1, boolean p2, String p3, int p4, int p5, boolean p6, boolean p7, boolean p8, boolean p9) {
    }
    public <R>R getId() {
        return null;
    }
    public <R>R setBetween(boolean p0) {
        return null;
    }
    public <R>R setFieldCompare(boolean p0) {
        return null;
    }
    public <R>R setGroupId(Object p0) {
        return null;
    }
    public <R>R setId(Object p0) {
        return null;
    }
    public <R>R setInputCtlType(Object p0) {
        return null;
    }
    public <R>R setMulti(boolean p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setNeedInput(boolean p0) {
        return null;
    }
    public <R>R setValue(Object p0) {
        return null;
    }
    public <R>R setVisible(boolean p0) {
        return null;
    }
}
