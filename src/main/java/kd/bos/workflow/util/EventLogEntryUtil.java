/*
 * Produces report sections for one event log entry, read through LogORM from wf_eventlogentryes.
 * getBasicInfoData and getLogData each query the entry by id on their own and return null when
 * nothing is found. The first yields one "basic info" section of labelled fields. The second
 * yields one "related data" section holding the logdata_tag payload as rendered by
 * ParamsBuildUtil. Empty values and the string "0" print as "-", and the timestamp is printed as
 * yyyy-MM-dd HH:mm:ss.
 */
package kd.bos.workflow.util;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.LogORM;
import kd.bos.orm.query.QFilter;

public class EventLogEntryUtil {
    private static final String EVENTLOGENTRYES = "wf_eventlogentryes";
    /**
     * Both query methods use this list, and the code reads logdata_tag only in getLogData.
     */
    private static final String selectFields = "type, businesskey, processdefinitionid, processinstanceid, taskid, " +
            "timestamp, jobid, jobtype, srcjobid, elementid, billno, traceno, logdata_tag";
    private static final Log logger = LogFactory.getLog(EventLogEntryUtil.class);
    /**
     * Labels come from the entity's property display names, and values are quoted and
     * tab-indented, one per line.
     */
    public static List<Tuple<String, String>> getBasicInfoData(long eventLogEntryId) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(EVENTLOGENTRYES);
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        List<Tuple<String, String>> downloadData = new ArrayList<>();

        DynamicObjectCollection dynamicObjects = LogORM.create().query(EVENTLOGENTRYES, selectFields, new QFilter[]{new QFilter("id", "=",
                eventLogEntryId )},1,0);
        // Callers must handle a null return when no entry matches the id.
        if (ObjectUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        // Only the first row of the result is used.
        DynamicObject dynamicObject = dynamicObjects.get(0);
        StringBuilder basicInfo = new StringBuilder();
        basicInfo.append(assembly(properties.get("type").getDisplayName().getLocaleValue(), dynamicObject.get("type")));
        basicInfo.append(assembly(properties.get("businesskey").getDisplayName().getLocaleValue(), dynamicObject.get(
                "businesskey")));
        basicInfo.append(assembly(properties.get("processdefinitionid").getDisplayName().getLocaleValue(), dynamicObject.get(
                "processdefinitionid")));
        basicInfo.append(assembly(properties.get("processinstanceid").getDisplayName().getLocaleValue(), dynamicObject.get(
                "processinstanceid")));
        basicInfo.append(assembly(properties.get("taskid").getDisplayName().getLocaleValue(), dynamicObject.get(
                "taskid")));
        // The raw value goes through getTimeStamp first, so it prints as a formatted date or as
        // "-".
        basicInfo.append(assembly(properties.get("timestamp").getDisplayName().getLocaleValue(), getTimeStamp(dynamicObject.get(
                "timestamp"))));
        basicInfo.append(assembly(properties.get("jobid").getDisplayName().getLocaleValue(), dynamicObject.get(
                "jobid")));
        basicInfo.append(assembly(properties.get("jobtype").getDisplayName().getLocaleValue(), dynamicObject.get(
                "jobtype")));
        basicInfo.append(assembly(properties.get("srcjobid").getDisplayName().getLocaleValue(), dynamicObject.get(
                "srcjobid")));
        basicInfo.append(assembly(properties.get("elementid").getDisplayName().getLocaleValue(), dynamicObject.get(
                "elementid")));
        basicInfo.append(assembly(properties.get("billno").getDisplayName().getLocaleValue(), dynamicObject.get(
                "billno")));
        basicInfo.append(assembly(properties.get("traceno").getDisplayName().getLocaleValue(), dynamicObject.get(
                "traceno")));
        downloadData.add(new Tuple<>(ResManager.loadKDString("基本信息","EventLogEntryUtil_1", "bos-wf-formplugin"), basicInfo.toString()));
        return downloadData;
    }

    /**
     * Queries the entry again rather than sharing a row with getBasicInfoData, so each method can
     * be called alone.
     */
    public static List<Tuple<String, String>> getLogData(long eventLogEntryId) {
        List<Tuple<String, String>> downloadData = new ArrayList<>();

        DynamicObjectCollection dynamicObjects = LogORM.create().query(EVENTLOGENTRYES, selectFields, new QFilter[]{new QFilter("id", "=",
                eventLogEntryId)}, 1, 0);
        if (ObjectUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        DynamicObject dynamicObject = dynamicObjects.get(0);
        StringBuilder logData = new StringBuilder();
        // A non-string payload, including null, becomes an empty string before conversion.
        String logDataStr = (dynamicObject.get("logdata_tag") instanceof String)? dynamicObject.get("logdata_tag").toString() : "";
        try {
            String jsonStr =  ParamsBuildUtil.jsonToStrForEventLogEntry(logDataStr);
            logData.append(assembly(jsonStr));
        } catch (Exception e) {
            // If conversion throws, the raw payload, or "-" when it is empty, is written instead
            // and the error is logged, so the section is still returned.
            logData.append(assembly(getDynamicObject(dynamicObject.get("logdata_tag"))));
            logger.error(e);
        }
        downloadData.add(new Tuple<>(ResManager.loadKDString("相关数据","EventLogEntryUtil_2", "bos-wf-formplugin"), logData.toString()));

        return downloadData;
    }

    /**
     * Unlike the keyed form, this adds no leading tab and no label, only a trailing CRLF.
     */
    private static String assembly(String text) {
        return text + "\r\n";
    }
    private static String assembly(String key, Object value) {
        return "\t" + key + "：\"" + getDynamicObject(value) + "\"" + "\r\n";
    }

    private static String getDynamicObject(Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return "-";
        }
        String text = String.valueOf(value);
        // A zero is treated as missing, e.g. a taskid of 0 prints as "-" rather than "0".
        if (StringUtils.equals("0", text)) {
            return "-";
        } else {
            return text;
        }
    }

    private static String getTimeStamp(Object timestamp) {
        // Any value that is not a Timestamp, null included, prints as "-".
        Timestamp timeStamp = (timestamp instanceof Timestamp)? (Timestamp)timestamp : null;
        if(ObjectUtils.isEmpty(timeStamp)) {
            return "-";
        }
        LocalDateTime localDateTime = timeStamp.toLocalDateTime();

        // The pattern uses a 24-hour clock, e.g. 2 pm prints as 14:00:00, and the local date-time
        // is formatted without any time zone conversion.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String formattedTime = localDateTime.format(formatter);
        return formattedTime;
    }
}
