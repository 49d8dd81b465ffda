/*
 * Replaces the list's custom filters with one condition that keeps only rows of type '1', the type
 * the template form sets on save.
 */
package kd.bos.workflow.message.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class ShortMessageTemplateListPlugin extends AbstractListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 只显示类型为 '1' 的短信模板
        List<QFilter> filters = new ArrayList<QFilter>();
        filters.add(new QFilter("type", "=", '1'));
        e.setCustomQFilters(filters);
    }
}
