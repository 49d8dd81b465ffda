/*
 * Builds a horizontal bar chart of the five business-flow process definitions with the most
 * historical process instances. getData first counts instances per definition key, then loads each
 * key's localized name, and finally sorts by count and keeps five entries keyed as "name.key".
 * drawChart splits those keys back into labels and codes, reverses every list, and feeds them to
 * the tooltip, axis and series helpers. The helpers read the customchart field rather than a
 * parameter, so drawChart must store the chart before calling them.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.Position;
import kd.bos.workflow.engine.WfMultiLangUtils;

public class BarChartHelper {
	
	
	/**
	 * Algo key passed to DB.queryDataSet for both queries in getData.
	 */
	private static final String ALGOKEY = "bpm.apphome.queryData";
	
	/**
	 * 当前传入图表实例
	 */
	private BarChart customchart;
    
    
    public BarChart getCustomchart() {
		return customchart;
	}

	public void setCustomchart(BarChart customchart) {
		this.customchart = customchart;
	}
	
	/****
	 * 描述: 画自定义图表
	 * @param customchart 当前chart实例, 
	 * @return void, 无返回值
	 */
    void drawChart(BarChart customchart) {
    	
    	// Clears the chart on every call, so each draw starts empty.
    	customchart.clearData();
    	// Must run before createCategoryAxis, createValueAxis and createBarSeries, which all use
    	// this field.
    	setCustomchart(customchart);
    	Map<String, Number> testdata = getData();
    	List<String> keys = new ArrayList<String>(testdata.size());
    	List<Number> values = new ArrayList<Number>(testdata.size());
    	List<String> numbers = new ArrayList<String>(testdata.size());
    	for (Iterator<Map.Entry<String, Number>> iterator = testdata.entrySet().iterator(); iterator.hasNext();) { 
    		Map.Entry<String, Number> entry = iterator.next(); 
    		// Keys arrive as "name.code" from getTopMapNumber, so part 0 is the name and part 1
    		// the code; for example "Purchase.P001" gives Purchase and P001.
    		String name = entry.getKey().split("\\.")[0];
    		String number = entry.getKey().split("\\.")[1];
    		// Names longer than 10 characters are cut to their first 9 characters; a name of
    		// exactly 10 characters is kept whole.
    		if(name.length() > 10) {
    			keys.add(name.substring(0,9));
    		}else {
    			keys.add(name);
    		}
    		values.add(entry.getValue());
    		numbers.add(number);
    	}
    	// Reversing keys and values together keeps them aligned index by index and turns the
    	// descending count order into ascending order.
    	Collections.reverse(keys);
    	Collections.reverse(values);
    	List<String> numberOrder = new ArrayList<String>(numbers.size());
    	// Walks the codes backwards so the tooltip texts follow the same reversed order as the
    	// categories.
    	for(int i = numbers.size()-1; i>=0; i--) {
    		numberOrder.add(String.format(ResManager.loadKDString("流程编码：%s", "BarChartHelper_2", "bos-wf-formplugin", new Object[0]), numbers.get(i)));
    	}
    	Collections.reverse(numbers);
    	
    	
    	/**自定义tooltip*/
	    customToolTip(customchart, numberOrder);
		/**设置类别轴*/
		createCategoryAxis(ResManager.loadKDString("类别", "BarChartHelper_0", "bos-wf-formplugin", new Object[0]), keys);
		/**设置值轴*/
	    createValueAxis(ResManager.loadKDString("值", "BarChartHelper_1", "bos-wf-formplugin", new Object[0]));
		/**设置第一个柱*/
		createBarSeries("", values, "#40A9FF");

		/**设置边距*/
		customchart.setMargin(Position.right,"30px");
		// Right and top margins leave room around the plot area.
		customchart.setMargin(Position.top,"50px");
		
		Map<String ,Object> textStyle  = new HashMap<>();
		customchart.setLegendPropValue("textStyle",textStyle);
		/**刷新图表*/
		customchart.refresh();
    }
    
    /****
	 * 描述: 自定义tooltip
	 * @param customchart 当前chart实例, 
	 * numberOrder 编码
	 * @return void, 无返回值
	 */
    private void customToolTip(BarChart customchart, List<String> numberOrder) {
    	/**自定义tooltip*/
    	StringBuilder numbersSb = new StringBuilder();
    	// Wraps each tooltip text in single quotes with a comma, producing JavaScript array items
    	// such as 'text1','text2', for the formatter below.
    	for(int i=0; i<numberOrder.size(); i++) {
    		numbersSb.append("'").append(numberOrder.get(i)).append("'").append(",");
    	}
	    Chart control = customchart;
        List<Object> toolTipFuncPath = new ArrayList<>();
        // JavaScript source in which %s becomes the quoted list; the tooltip shows the entry at
        // the hovered bar's dataIndex, so the list order must match the category order.
        String formatter = "function(params){"+"var param = params[0]; "+"var datas = [%s];"+"return ('' + datas[param.dataIndex]);}";
        control.addTooltip("formatter", String.format(formatter, numbersSb));
        toolTipFuncPath.add("tooltip");
        toolTipFuncPath.add("formatter");
        // Registers the tooltip → formatter path, the path under which the formatter string was
        // just set.
        control.addFuncPath(toolTipFuncPath);
        Map<String ,Object> axisPointType  = new HashMap<String, Object>();
        // A shadow axis pointer highlights the whole hovered category band.
        axisPointType.put("type", "shadow");
        control.addTooltip("axisPointer", axisPointType);
    }
    
    /****
	 * 描述: 设置类别轴
	 * @param name 轴名称, demensions 轴数据
	 * @return 类别轴
	 */
    private Axis createCategoryAxis(String name, List<String> demensions) {
    	Axis axis = null;
    	// Putting categories on the Y axis and values on the X axis makes the bars horizontal.
    	axis = customchart.createYAxis(name,AxisType.category);
    	axis.setCategorys(demensions);
    	Map<String, Object> axisTick = new HashMap<String, Object>();
    	// An interval of 0 draws a tick for every category.
    	axisTick.put("interval", 0);
    	axisTick.put("show", true);
    	axis.setPropValue("axisTick", axisTick);
		setLineColor(axis, "#212121");
		return axis;
    }
    
    /****
	 * 描述: 设置值轴
	 * @param name 轴名称
	 * @return 值轴
	 */
    private Axis createValueAxis(String name) {
    	Axis axis = null;
    	axis = customchart.createXAxis(name, AxisType.value);
    	Map<String, Object> splitLine = new HashMap<String, Object>();
    	Map<String, Object> lineStyle = new HashMap<String, Object>();
    	lineStyle.put("type", "dotted");
    	lineStyle.put("color", "#45cdff");
    	splitLine.put("lineStyle", lineStyle);
    	splitLine.put("show", true);
    	// Dotted split lines are drawn across the value axis.
    	axis.setPropValue("splitLine", splitLine);
    	setLineColor(axis, "#212121");
    	// Tooltips are switched on here, so the hover tooltip depends on this axis being created.
    	customchart.setShowTooltip(true);
		return axis;
    }
    
    /****
	 * 描述: 设置数据柱
	 * @param name 柱名, values 柱数据, color 柱颜色
	 * @return void, 无返回值
	 */
    private void createBarSeries(String name, List<Number> values, String color) {
    	BarSeries barSeries = customchart.createBarSeries(name);
		/**设置柱宽*/
		barSeries.setBarWidth("30px");
		barSeries.setColor(color);
		//设置柱上显示数字并定义位置和颜色
		Label label = barSeries.getLabel();
		label.setColor("#ffffff");
		// Count labels are drawn in white inside each bar.
		label.setPosition(Position.inside);
		barSeries.setLabel(label);
		/**设置动画时长*/
		barSeries.setAnimationDuration(2000);
		// The data array keeps the order of values, which matches the category order.
		barSeries.setData(values.toArray(new Number[0]));
    }
    
    /****
	 * 描述: 设置柱状图轴颜色
	 * @param color 16进制颜色格式
	 * @return void, 无返回值
	 */
    private void setLineColor(Axis axis, String color) {
    	Map<String, Object> axisLineMap = new HashMap<String, Object>();
    	Map<String, Object> lineStyleMap = new HashMap<String, Object>();
    	lineStyleMap.put("color", color);
    	axisLineMap.put("lineStyle", lineStyleMap);
    	axis.setPropValue("axisLine", axisLineMap);
    }

    /****
	 * 描述: 获取流程实例数量
	 * @return 流程实例数量
	 */
    private LinkedHashMap<String, Number> getData() {

    	Map<String, Number> numberAndCount = new LinkedHashMap<>();
    	Map<String, String> numberAndName = new HashMap<>();
    	StringBuilder sb = new StringBuilder();
    	// Counts historical instances per process key, only for definitions whose type is BizFlow.
    	sb.append("select  count(a.fid) instcount , b.fkey from t_wf_hiprocinst as a left join t_wf_procdef as b on a.fprocdefid = b.fid where b.ftype = 'BizFlow' group by b.fkey");
    	
		try (DataSet ds = DB.queryDataSet(ALGOKEY, DBRoute.workflow, sb.toString())) {
			Iterator<Row> iter = ds.iterator();
			while (iter.hasNext()) {
				Row row = iter.next();
				Long count = row.getLong("instcount");
				String number = row.getString("fkey");
				// A LinkedHashMap keeps rows in query order until they are sorted.
				numberAndCount.put(number, count);
			}
		} 
		// The request language selects which localized name row the second query joins.
		String localeLang = RequestContext.get().getLang().toString();
		String name = WfMultiLangUtils.getGeneralLangSQL("wf_processdefinition", "a", "b", "fname", "fname","name");
		// An empty result returns before the second query, so appendIn is never built with zero
		// keys.
		if(numberAndCount.isEmpty()) {
			return new LinkedHashMap<>();
		}
		String[] keys = numberAndCount.keySet().toArray(new String[0]);
		SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select a.fkey ,", new Object[0]).append(name, new Object[0])
                .append(" from t_wf_procdef as a left join t_wf_procdef_l as b on a.fid  = b.fid and b.flocaleid = ?", new Object[]{localeLang})
        .append(" where ", new Object[0]).appendIn(" a.fkey", keys);
        
		try (DataSet ds = DB.queryDataSet(ALGOKEY, DBRoute.workflow, sqlBuilder)) {
			for (Row row : ds) {
				String fkey = row.getString("fkey");
				String fname = row.getString("fname");
				// Only the first non-empty name per key is kept; a later row replaces a stored
				// name only while that name is empty.
				String oldName = numberAndName.get(fkey);
				if(StringUtils.isEmpty(oldName)) {
					numberAndName.put(fkey, fname);
				}
			}
		}
		// Sorts by descending count, then keeps five entries as "name.key".
		Map<String, Number> newMap = sortMapByValue(numberAndCount);
		Map<String, Number> results =  getTopMapNumber(newMap, numberAndName, 5);
        // The cast holds because getTopMapNumber builds a LinkedHashMap.
        return (LinkedHashMap<String, Number>) results;
    }
    
    /*
     * 将map根据value降序
     */
    public Map<String,Number> sortMapByValue(Map<String,Number> oriMap) {
        Map<String,Number> sortedMap = new LinkedHashMap<String,Number>();
        if(oriMap == null || oriMap.isEmpty()) {
            return sortedMap;
        }
        List<Map.Entry<String, Number>> entryList = 
            new ArrayList<Map.Entry<String, Number>>(oriMap.entrySet());
        Collections.sort(entryList, 
            new Comparator<Map.Entry<String, Number>>() {
                public int compare(Map.Entry<String, Number> entry1,
                        Map.Entry<String, Number> entry2) {
                    try {
                    	// Compares counts as ints, descending; for example 7 and 3 give 3 - 7 =
                    	// -4, so 7 comes first. A null value throws, and the catch returns 1.
                    	int value1 = entry1.getValue().intValue() ;
                        int value2 = entry2.getValue().intValue();
                        // Collections.sort is stable, so equal counts keep their query order.
                        return value2 - value1;}
                    catch(Exception e) {
                    	return 1;
                    }
                }
            }
        
        );
        Iterator<Map.Entry<String, Number>> iter = entryList.iterator();
        Map.Entry<String, Number> tmpEntry = null;
        while (iter.hasNext()) {
            tmpEntry = iter.next();
            sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
        }
        return sortedMap;
    }
    
    /**
     * 前几条数据，键为"名称.编码"
     * @param map 编码与数量
     * @param newMap 编码与名称
     * @param num 条数
     * @return 前num条数据
     */
    public static  Map<String, Number> getTopMapNumber(Map<String,Number> map, Map<String, String> newMap, int num){
		//用LinkedHashMap保存遍历顺序
		LinkedHashMap<String,Number> maxMap = new LinkedHashMap<String,Number>();
		//1.利用Map的entrySet()方法转为list集合
		List<Map.Entry<String, Number>> list = new LinkedList<Map.Entry<String,Number>>();
		list.addAll(map.entrySet());
		int count = 0;
		//2.使用迭代器遍历
        Iterator<Map.Entry<String,Number>> ite = list.iterator();
        while(ite.hasNext()){
        	Map.Entry<String,Number> entry = ite.next();
        	// Stops after num entries; a num of 0 yields an empty map.
        	if(count >= num) break;
			StringBuilder sb = new StringBuilder();
			// A key with no loaded name gets "null" as its name part, for example "null.P001".
			sb.append(newMap.get(entry.getKey())).append(".").append(entry.getKey());
			maxMap.put(sb.toString(), entry.getValue());
        	count++;
        }
        return maxMap;
	}
}
