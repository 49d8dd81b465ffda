// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class Category {
    private String baseType;
    private List<ElementType> elementTypes = new ArrayList<>();
    private String id;
    private LocaleString name;
    private boolean visible;

    public String getBaseType() {
        return baseType;
    }
    public List<ElementType> getElementTypes() {
        return elementTypes;
    }
    public String getId() {
        return id;
    }
    public LocaleString getName() {
        return name;
    }
    public boolean isVisible() {
        return visible;
    }
    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setName(LocaleString name) {
        this.name = name;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
