/*
 * Exports workflow model rows, each with its three linked resource rows, to a JSON file under the
 * user's home directory, and imports such a list back as saved models. On export, exportRecord
 * queries wf_model by id and builds one map per model whose nested resources list comes from
 * getResourceJson. It then serializes all maps and passes the text to writeToDisk. On import,
 * importJson reads the list through readFromDisk, fills a ModelEntityImpl per map with
 * setModelEntity and picks each resource's data with getResourceEntity. It then replaces any model
 * with the same key, saves, and rewrites the map's ids with updateModelMapIds.
 */
package kd.bos.workflow.design.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.util.JSONUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntityImpl;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

import org.apache.commons.io.FilenameUtils;

public class WFModelManagerUtil {

	/**
	 * Every caught IOException in this class is logged here with its stack trace instead of being
	 * rethrown.
	 */
	private static Log logger = LogFactory.getLog(WFModelManagerUtil.class);
	
	/**
	 * Returns the written file's path, or an empty string when ids is null or empty or no wf_model
	 * row matches them. The path is still returned when writeToDisk logs a failure, because that
	 * method does not report it.
	 */
	public static String exportRecord(String[] ids) {
		String jsonName = "";
		if (ids == null || ids.length < 1) {
			return jsonName;
		}
		List<Map<String, Object>> jsons =  new ArrayList<>();
		ORM orm = ORM.create();
		String fields = "id,key,name,description,orgunitid,entrabill,categoryid,version,deploymentid,bpmnxmlid,pngid,graphid"
				+ ",entrabillid,operation,parentprocid,type,creatorid,createdate,modifierid,modifydate";
		QFilter filter = new QFilter("id", "in", ids);
		QFilter[] qFilters={filter};
		// Collects each model key followed by '_': keys "a" and "b" give "a_b_", and the trailing
		// underscore is cut off when the path is formed.
		StringBuffer fileName = new StringBuffer();
		try (DataSet modelDs = orm.queryDataSet("WfModleTest_wf_model", "wf_model", fields, qFilters, null)) {
			Iterator<Row> iter = modelDs.iterator();
			String fname;
			while (iter.hasNext()) {
				Row row = iter.next();
				fname = row.getString("key");
				// A blank key still contributes a name segment, so every exported row adds to the
				// file name.
				fname = StringUtils.isBlank(fname) ? "processWithoutName" : fname;
				fileName.append(fname).append('_');
				
				// Capacity 21 matches the twenty copied columns plus the resources entry added
				// below.
				Map<String, Object> mdlMap = new HashMap<>(21);
		        mdlMap.put("id", row.getString("id"));
		        mdlMap.put("key", row.getString("key"));
		        mdlMap.put("name", row.getString("name"));
		        mdlMap.put("description", row.getString("description"));
		        mdlMap.put("orgunitid", row.getLong("orgunitid"));
		        mdlMap.put("entraBill", row.getString("entraBill"));
		        mdlMap.put("category", row.getString("categoryid"));
		        mdlMap.put("version", row.getString("version"));
		        mdlMap.put("deploymentId", row.getString("deploymentId"));
		        mdlMap.put("bpmnxmlid", row.getString("bpmnxmlid"));
		        mdlMap.put("pngid", row.getString("pngid"));
		        mdlMap.put("graphid", row.getString("graphid"));
		        mdlMap.put("entrabillid", row.getString("entrabillid"));
		        mdlMap.put("operation", row.getString("operation"));
		        mdlMap.put("parentprocid", row.getString("parentprocid"));
		        mdlMap.put("type", row.getString("type"));
		        mdlMap.put("creatorid", row.getLong("creatorid"));
		        mdlMap.put("modifierid", row.getLong("modifierid"));
		        mdlMap.put("createdate", row.getDate("createdate"));
		        mdlMap.put("modifydate", row.getDate("modifydate"));

		        // Entries are always added in the order bpmnxmlid, pngid, graphid. An entry is
		        // null for a blank id, or an empty map when no wf_resource row has that id, so
		        // importers must tolerate both.
		        List<Map<String, Object>> resources = new ArrayList<>();
		        resources.add(getResourceJson(mdlMap.get("bpmnxmlid").toString()));
		        resources.add(getResourceJson(mdlMap.get("pngid").toString()));
		        resources.add(getResourceJson(mdlMap.get("graphid").toString()));
		        mdlMap.put("resources", resources);
		        jsons.add(mdlMap);
				
				resources = null;
				mdlMap = null;
			}
			
			try {
				String json = JSONUtils.toString(jsons, true);
				// fileName only grows once per row, so a blank name means nothing was read and no
				// file is written.
				if (StringUtils.isNotBlank(fileName)) {
					// FilenameUtils.normalize resolves "." and ".." segments and doubled
					// separators. The directory and its parents are created on first use.
					String directory = FilenameUtils.normalize(System.getProperty("user.home")+"/exportJSON");
					File fileAbovePath = new File(directory);
					if (!fileAbovePath.exists()) {
						fileAbovePath.mkdirs();
					}
					// With home /home/u and keys a and b, this yields /home/u/exportJSON/a_b.json.
					jsonName = FilenameUtils.normalize(directory+"/"+fileName.substring(0, fileName.length()-1)+".json");
					writeToDisk(jsonName, json);
				}
			}
			catch (IOException e) {
				logger.error(WfUtils.getExceptionStacktrace(e));
			}
		}
		return jsonName;
	}
	
	/**
	 * Queries a single wf_resource row. Returns null for a blank id, an empty map when no row has
	 * the id, and otherwise the six columns, with generated kept in whatever type the row returns.
	 */
	private static Map<String, Object> getResourceJson(String id) {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		ORM orm = ORM.create();
		String fields = "id,name,deploymentid,content,generated,data";
		QFilter filter = new QFilter("id", "=", new String[] {id});
		QFilter[] qFilters = {filter};
        Map<String, Object> resourceMap = new HashMap<>();
        try (DataSet rsDs = orm.queryDataSet("WfModleTest_wf_resource", "wf_resource", fields, qFilters, null)) {
        	Iterator<Row> iter = rsDs.iterator();
			if (iter.hasNext())  { 
				Row row = iter.next();
				resourceMap.put("id", row.getString("id"));
	        	resourceMap.put("content", row.getString("content"));
	        	resourceMap.put("data", row.getString("data"));
	        	resourceMap.put("name", row.getString("name"));
	        	resourceMap.put("deploymentid", row.getString("deploymentid"));
	        	resourceMap.put("generated", row.get("generated"));
			}
        }
		return resourceMap;
	}

	/**
	 * Files.newOutputStream with no options creates the file or truncates an existing one. The
	 * JSON is written as UTF-8, blank JSON writes nothing, and failures are logged, never thrown.
	 */
	private static void writeToDisk(String path, String json) {
		if (StringUtils.isBlank(json)) {
			return;
		}
		
		OutputStream fos = null;
		try {
			// the full path is used
			fos = Files.newOutputStream(Paths.get(path));
			fos.write(json.getBytes(StandardCharsets.UTF_8));
			fos.close();
		}
		catch (IOException e) {
			logger.error(WfUtils.getExceptionStacktrace(e));
		}
		finally {
			if(fos != null) {
				try {
					fos.close();
				}
				catch (IOException e) {
					logger.error(WfUtils.getExceptionStacktrace(e));
				}
			}
		}
	}

	/**
	 * fileName is resolved as a classpath resource by readFromDisk, not as a file-system path.
	 * Each item is saved in turn, and the same list is returned with its ids rewritten to those of
	 * the saved entities.
	 */
	public static List<Map<String, Object>> importJson(String fileName) {
		List<Map<String, Object>> jsonItems = readFromDisk(fileName); 
		try {  
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			for(Map<String, Object> mdlMap :jsonItems) {
				ModelEntityImpl modelEntity = new ModelEntityImpl();
				setModelEntity(modelEntity, mdlMap);
				
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> resourceList = (List<Map<String, Object>>) mdlMap.get("resources");
				
				// The keys take data by id: svg_xml gets the pngid resource, graph_json the
				// bpmnxmlid resource and graph_xml the graphid resource.
				Map<String, Object> resources = new HashMap<>();
		        resources.put("svg_xml", getResourceEntity(mdlMap.get("pngid").toString(), resourceList));
		        resources.put("graph_json", getResourceEntity(mdlMap.get("bpmnxmlid").toString(), resourceList));
		        resources.put("graph_xml", getResourceEntity(mdlMap.get("graphid").toString(), resourceList));

		        //delete exist model
				QFilter qFilter = new QFilter("key", "=", modelEntity.getKey());
				// Only the first model found with this key is deleted, so the import replaces it
				// with the entity saved next.
				List<ModelEntity> models = wfService.getRepositoryService().findModelsByFilters(new QFilter[]{qFilter});
				if (models != null && models.size() > 0) {
					wfService.getRepositoryService().deleteModel(models.get(0).getId());
				}
				wfService.getRepositoryService().saveModel(modelEntity, resources);
				// Runs after saveModel so the ids copied back are the ones the entity holds once
				// saved.
				updateModelMapIds(mdlMap, modelEntity);
			}
			
			return jsonItems;
        } catch (Exception e) {  
            throw e;
        }
	}

	/**
	 * Each non-null resource's id is remapped: one equal to the old bpmnxmlid becomes the entity's
	 * BPMNXMLID, one equal to the old pngid becomes its PNGID, and any other becomes its GraphId.
	 * With old ids 1, 2, 3, the resource with id "3" matches neither, so it takes the graph id.
	 */
	private static void updateModelMapIds(Map<String, Object> mdlMap, ModelEntityImpl entity) {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> resourceList = (List<Map<String, Object>>) mdlMap.get("resources");
		String oldJsonId = mdlMap.get("bpmnxmlid").toString();
		String oldPngId = mdlMap.get("pngid").toString();
		String id = null;
		for (Map<String, Object> resource : resourceList) {
			if (resource == null || resource.get("id") == null) {
				continue;
			}
			id = resource.get("id").toString();
			resource.put("id", oldJsonId.equals(id) ? entity.getBPMNXMLID() :
				(oldPngId.equals(id) ? entity.getPNGID() : entity.getGraphId()));
		}
		mdlMap.put("id", entity.getId());
		mdlMap.put("bpmnxmlid", entity.getBPMNXMLID());
		mdlMap.put("pngid", entity.getPNGID());
		mdlMap.put("graphid", entity.getGraphId());
	}

	/**
	 * Fills a fresh ResourceEntityImpl from the item whose id equals id, with a later match
	 * overwriting an earlier one. Only the data string is returned. A blank id, or no match,
	 * returns the data of the untouched entity.
	 */
	private static String getResourceEntity(String id, List<Map<String, Object>> resourceList) {
		ResourceEntityImpl resource = new ResourceEntityImpl();
		
		for (Map<String, Object> item : resourceList) {
			if (item != null && item.get("id") != null && StringUtils.isNotBlank(id) && id.equals(item.get("id").toString())) {
				resource.setData((String)item.get("data"));
				resource.setContent(item.get("content") == null ? null : new LocaleString(item.get("content").toString()));
				resource.setName((String)item.get("name"));
				// The language comes from the current request context, so this needs an active
				// RequestContext.
				resource.setCurrentLanguage(RequestContext.get().getLang().toString());
				resource.setDeploymentId(WfUtils.normalizeId(item.get("deploymentid").toString()));
				resource.setDeleted((Boolean)item.get("generated"));
			}
		}
		return resource.getData();
	}

	/**
	 * Copies the parsed map into the entity. Numeric ids go through Number so that either an
	 * Integer or a Long parses.
	 */
	private static void setModelEntity(ModelEntityImpl modelEntity, Map<String, Object> mdlMap) {
		modelEntity.setKey((String)mdlMap.get("key"));
        modelEntity.setName((String)mdlMap.get("name"));
        modelEntity.setDescription((String)mdlMap.get("description"));
        // The parsed JSON may hold this id as an Integer or a Long; it is read as a long.
        long orgunitid = ((Number)mdlMap.get("orgunitid")).longValue();
        modelEntity.setOrgUnitId(orgunitid);
        modelEntity.setEntraBill((String)mdlMap.get("entraBill"));
        
        String entraBillId = (String)mdlMap.get("entrabillid");
        // The application id is derived from the bill id and set as both applicationId and bizApp.
        String appId = WfUtils.getApplicationIdByBillId(entraBillId);
        modelEntity.setApplicationId(appId);
        modelEntity.setBizApp(appId);
        
        // Going through toString lets category arrive as either a number or a numeric string.
        modelEntity.setCategory(Long.valueOf(mdlMap.get("category").toString()));
        modelEntity.setVersion((String)mdlMap.get("version"));
        // The deployment and parent process ids pass through WfUtils.normalizeId before being set.
        modelEntity.setDeploymentId(WfUtils.normalizeId(mdlMap.get("deploymentId").toString()));
        modelEntity.setEntraBillId(entraBillId);
        modelEntity.setOperation((String)mdlMap.get("operation"));
        modelEntity.setParentprocid(WfUtils.normalizeId(mdlMap.get("parentprocid").toString()));
        modelEntity.setType((String)mdlMap.get("type"));
        long creatorid = ((Number)mdlMap.get("creatorid")).longValue();
        modelEntity.setCreatorId(creatorid);
        long modifierid = ((Number)mdlMap.get("modifierid")).longValue();
        modelEntity.setModifierId(modifierid);
        // The dates must arrive as Long millisecond values for new Date(long); an Integer value
        // would fail this cast.
        modelEntity.setCreateDate(new Date((Long)mdlMap.get("createdate")));
        modelEntity.setModifyDate(new Date((Long)mdlMap.get("modifydate")));
	}

	/**
	 * Loads the named resource from the system class loader's classpath. Returns null when the
	 * content is blank or fails to parse as a JSON list.
	 */
	public static List<Map<String, Object>> readFromDisk(String className) {
		InputStream in = null;
		BufferedReader reader = null;
		StringBuilder json = new StringBuilder();
		try
		{
			in = ClassLoader.getSystemResourceAsStream(className);
			reader = new BufferedReader(new InputStreamReader(in));
			String tempString = null;
			while ((tempString = reader.readLine()) != null)
			{
				// Lines are joined with no separator, which leaves JSON structure intact because
				// the breaks between tokens are only whitespace.
				json.append(tempString);
			}
			reader.close();
		}
		catch (IOException e)
		{
			logger.error(WfUtils.getExceptionStacktrace(e));
		}
		finally
		{
			if (reader != null)
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					logger.error(WfUtils.getExceptionStacktrace(e));
				}
		}
		List<Map<String, Object>> jsonItems = null;
		// Parsing is skipped for blank content, so callers must expect null rather than an empty
		// list.
		if (!StringUtils.isBlank(json))
			try
			{
				jsonItems = (List<Map<String, Object>>)JSONUtils.cast(json.toString(), List.class);
			}
			catch (IOException e)
			{
				logger.error(WfUtils.getExceptionStacktrace(e));
			}
		return jsonItems;
	}
}
