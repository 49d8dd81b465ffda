// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.LocaleString;



public class ElementType {
    private String id;
    private LocaleString name;
    private String packageName;
    private List<Property> properties = new ArrayList<>();
    private boolean container;
    private boolean inside;

    public String getId() {
        return id;
    }
    public LocaleString getName() {
        return name;
    }
    public String getPackageName() {
        return packageName;
    }
    public java.util.List<Property> getProperties() {
        return properties;
    }
    public boolean isContainer() {
        return container;
    }
    public boolean isInside() {
        return inside;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setName(LocaleString name) {
        this.name = name;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setContainer(boolean container) {
        this.container = container;
    }
    public void setInside(boolean inside) {
        this.inside = inside;
    }
}
