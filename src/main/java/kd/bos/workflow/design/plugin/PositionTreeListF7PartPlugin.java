/*
 * Adjusts a list view through two hooks. Before the columns are built, it clears the hyperlink
 * flag on each non-null column. Every row double-click event is cancelled. FORMID and BILLLISTAP
 * are not read in this class, and afterCreateNewData does nothing.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.workflow.engine.WfUtils;

public class PositionTreeListF7PartPlugin extends AbstractListPlugin{
	
	public static final String FORMID = "wf_positiontreef7_part";
	
	public static final String BILLLISTAP = "billlistap";
	
	@Override
	public void afterCreateNewData(EventObject e) {
	}
	
	@Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<IListColumn> listColumns = args.getListColumns();
        // The loop runs only when the column list passes the non-empty check, and null entries
        // inside the list are skipped.
        if(WfUtils.isNotEmptyForCollection(listColumns)){
        	Iterator<IListColumn> ite = listColumns.iterator();
        	IListColumn column = null;
        	while(ite.hasNext()){
        		column = ite.next();
        		if(null != column){
        			column.setHyperlink(false);
        		}
        	}
        }
    }

    
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
    	//取消列表双击事件
    	evt.setCancel(true);
    }
}
