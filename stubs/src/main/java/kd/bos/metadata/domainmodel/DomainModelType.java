// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;

public class DomainModelType {
    private List<Category> categories = new ArrayList<>();
    private String id;

    public List<Category> getCategories() {
        return categories;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
}
