/*
 * Restricts a list to rows whose userid is the current user, newest "time" first, and installs a
 * data provider whose overrides return the base results unchanged.
 */
package kd.bos.workflow.taskcenter.plugin;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class WfParticipantQueryPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The user filter is added to the existing filters, so other conditions still apply.
        e.getQFilters().add(new QFilter("userid", "=", RequestContext.get().getCurrUserId()));
        e.setOrderBy("time desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args){
        super.beforeCreateListDataProvider(args);
        // Each override only delegates to super, so paging and counts behave like the default
        // provider.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection data =  super.getData(start, limit);
                return data;
            }

            @Override
            public int getRealCount() {
                return super.getRealCount();

            }

            @Override
            public int getMaxCount() {
                return super.getMaxCount();
            }
        });

    }
}
