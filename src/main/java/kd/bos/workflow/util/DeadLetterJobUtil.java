/*
 * Builds the text of a downloadable report for one dead-letter job record. It loads the record by
 * id from wf_deadletterjob together with that entity's property metadata. Each field is then
 * written as a tab-indented line, labelled with the property's localized display name. The lines
 * are grouped into three titled sections, returned as (title, body) tuples in a fixed order:
 * document info, exception summary and exception detail. When no record matches the id, the result
 * is null instead of a list.
 */
package kd.bos.workflow.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeadLetterJobUtil {
    private static final String DEADLETTERJOB = "wf_deadletterjob";
    /**
     * Every field read from the query result below must be listed here, because the query selects
     * only these columns.
     */
    private static final String selectFields = "id, entrabillname, subject, entitynumber, businesskey, elementname, " +
            "elementid, jobhandlertype,processinstanceid, executionid, processdefinitionid, processtype, jobhandlerconfiguration, " +
            "errortype, createdate, roottraceno, solution, errorcode, exceptionstackmessage, exceptionmessage";
    /**
     * Each section body is a run of lines in the form tab, label, full-width colon, quoted value,
     * CRLF.
     */
    public static List<Tuple<String, String>> getDownloadData(long deadletterJobId) {
        List<Tuple<String, String>> downloadData = new ArrayList<>();
        // The metadata supplies only the labels; the values come from the queried row.
        DataEntityPropertyCollection properties = EntityMetadataCache.getDataEntityType(DEADLETTERJOB).getProperties();
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(DEADLETTERJOB, selectFields, new QFilter[]{new QFilter("id", "=",
                deadletterJobId)});
        // Callers must handle a null return when the id matches no record.
        if (ObjectUtils.isEmpty(dynamicObject)) {
            return null;
        }
        StringBuilder entityInfo = new StringBuilder();
        // The label comes from the "errid" property while the value is the record's "id" column,
        // so that property must exist in the entity metadata.
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("errid")).getDisplayName().getLocaleValue(), dynamicObject.get("id")));
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("entrabillname")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "entrabillname")));
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("subject")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "subject")));
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("entitynumber")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "entitynumber")));
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("businesskey")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "businesskey")));
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("elementname")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "elementname")));
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("elementid")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "elementid")));
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("jobhandlertype")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "jobhandlertype")));
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("processinstanceid")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "processinstanceid")));
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("executionid")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "executionid")));
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("processdefinitionid")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "processdefinitionid")));
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("processtype")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "processtype")));
        entityInfo.append(assembly(((IDataEntityProperty) properties.get("jobhandlerconfiguration")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "jobhandlerconfiguration")));
        // The first tuple holds the business and process identifiers of the failed job.
        downloadData.add(new Tuple(ResManager.loadKDString("单据信息", "DeadetterJobUtil_1", "bos-wf-formplugin"),entityInfo.toString()));

        StringBuilder exceptionSummary = new StringBuilder();
        // The date is written with String.valueOf, so its format is whatever the value's toString
        // gives.
        exceptionSummary.append(assembly(((IDataEntityProperty) properties.get("createdate")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "createdate")));
        exceptionSummary.append(assembly(((IDataEntityProperty) properties.get("roottraceno")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "roottraceno")));
        exceptionSummary.append(assembly(((IDataEntityProperty) properties.get("solution")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "solution")));
        // The second tuple holds the creation time, trace number and suggested solution.
        downloadData.add(new Tuple(ResManager.loadKDString("异常概要", "DeadetterJobUtil_2", "bos-wf-formplugin"), exceptionSummary.toString()));

        StringBuilder exceptionDetail = new StringBuilder();
        exceptionDetail.append(assembly(((IDataEntityProperty) properties.get("errorcode")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "errorcode")));
        exceptionDetail.append(assembly(((IDataEntityProperty) properties.get("exceptionstackmessage")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "exceptionstackmessage")));
        exceptionDetail.append(assembly(((IDataEntityProperty) properties.get("exceptionmessage")).getDisplayName().getLocaleValue(), dynamicObject.get(
                "exceptionmessage")));
        // The third tuple holds the error code, stack trace and message, so long stack text ends
        // up inside one quoted value.
        downloadData.add(new Tuple(ResManager.loadKDString("异常详情", "DeadetterJobUtil_3", "bos-wf-formplugin"), exceptionDetail.toString()));

        return downloadData;

    }

    /**
     * Wraps a single text in a leading tab and a trailing CRLF.
     */
    private static String assembly(String text) {
        return "\t" + text + "\r\n";
    }

    /**
     * For example, label "主题" and value "abc" give a tab, then 主题："abc", then CRLF, and an empty
     * value gives "-" inside the quotes.
     */
    private static String assembly(String key, Object value) {
        return "\t" + key + "：\"" + getDynamicObject(value) + "\"" + "\r\n";
    }
    private static String getDynamicObject(Object value) {
        // A null or empty value becomes "-" so that no line is left blank.
        String result = !ObjectUtils.isEmpty(value) ? String.valueOf(value) : "-";
        return  result;
    }

}
