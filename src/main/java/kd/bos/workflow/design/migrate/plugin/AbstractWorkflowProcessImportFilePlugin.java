/*
 * Lets a user upload zip packages of process definition files and checks them before import.
 * Upload and remove events keep two page-cache JSON values up to date: the list of uploaded URLs
 * and a map from URL to zip name. validateAndGetImportDatas opens every cached zip, deserializes
 * each entry through the subclass hooks and stores a per-entry ProcInfo summary under a third
 * cache key. basicValidate and getImportFileInfosFromUrl only read those summaries, so validation
 * has to run before them for an entry to carry process data. Subclasses supply the binder, file
 * suffix, model accessors and query field names, and beforeClosed clears all three cache keys.
 */
package kd.bos.workflow.design.migrate.plugin;

import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData;
import kd.bos.workflow.engine.impexp.model.ImportFileInfo;
import kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;

/**
 * T is the deserialized model type that the subclass produces from one file's text; the base class
 * only passes it back to getMainModels.
 */
public abstract class AbstractWorkflowProcessImportFilePlugin<T> extends AbstractWorkflowPlugin implements UploadListener {

    /**
     * Page-cache key for the JSON list of uploaded zip URLs, in upload order.
     */
    private final static String LIST_FILEURLS = "fileUrls";
    /**
     * Page-cache key for the JSON map from zip URL to the zip's display name; the import and
     * validation loops walk this map, not the list.
     */
    private final static String MAP_FILEURLNAME = "fileUrlName";
    /**
     * Page-cache key for the JSON map from getFilePath keys to ProcInfo JSON strings, filled only
     * by validateAndGetImportDatasFromUrl.
     */
    private final static String MAP_FILEPROCINFO = "fileProcInfo";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The attachment panel sends both upload and remove events to this plugin, which keeps the
        // cached URL list and map in step with what the user sees.
        AttachmentPanel attach = this.getControl("attachmentpanelap");
        attach.addUploadListener(this);
        this.addClickListeners("nextbtn");
    }

    /**
     * 上传了新的文件
     */
    public void upload(UploadEvent evt) {
        // The list and the map are rebuilt from the cache on every event, so each event adds to
        // the earlier state instead of replacing it.
        IPageCache pageCache = this.getPageCache();
        String cachedUrls = pageCache.get(LIST_FILEURLS);
        String cachedUrlNames = pageCache.get(MAP_FILEURLNAME);
        Map<String, String> urlMap = null;
        if (WfUtils.isNotEmpty(cachedUrlNames)) {
            urlMap = (Map<String, String>) SerializationUtils.fromJsonString(cachedUrlNames, Map.class);
        }
        else {
            urlMap = new HashMap<>(16);
        }
        List<String> urls = null;
        if (WfUtils.isNotEmpty(cachedUrls)) {
            urls = (List<String>) SerializationUtils.fromJsonString(cachedUrls, List.class);
        }
        else {
            urls = new ArrayList<>(10);
        }
        // Each uploaded item is a map with "url" and "name" entries. A URL uploaded twice is added
        // to the list twice but keeps a single map entry.
        for (Object fileUrl : evt.getUrls()) {
            Map<String, Object> temp = (Map<String, Object>) fileUrl;
            String url = (String) temp.get("url");
            String name = (String) temp.get("name");
            urls.add(url);
            urlMap.put(url, name);
        }
        // Both values are written back because the deserialized copies are local, and changes
        // would be lost otherwise.
        pageCache.put(LIST_FILEURLS, SerializationUtils.toJsonString(urls));
        pageCache.put(MAP_FILEURLNAME, SerializationUtils.toJsonString(urlMap));
    }

    /**
     * 移除了附件
     */
    public void remove(UploadEvent evt) {
        IPageCache pageCache = this.getPageCache();
        String cachedUrls = pageCache.get(LIST_FILEURLS);
        String cachedUrlNames = pageCache.get(MAP_FILEURLNAME);
        // Nothing changes unless both cached values exist, so a remove event before any upload
        // does nothing.
        if (!WfUtils.isEmpty(cachedUrlNames) && !WfUtils.isEmpty(cachedUrls)) {
            List<String> urls = (List<String>) SerializationUtils.fromJsonString(cachedUrls, List.class);
            Map<String, String> urlMap = (Map<String, String>) SerializationUtils.fromJsonString(cachedUrlNames, Map.class);
            for (Object fileUrl : evt.getUrls()) {
                Map<String, Object> temp = (Map<String, Object>) fileUrl;
                String url = (String) temp.get("url");
                // List.remove(Object) drops only the first matching URL, so a duplicate added by a
                // repeated upload stays in the list.
                urls.remove(url);
                urlMap.remove(url);
            }
            pageCache.put(LIST_FILEURLS, SerializationUtils.toJsonString(urls));
            pageCache.put(MAP_FILEURLNAME, SerializationUtils.toJsonString(urlMap));
        }
    }

    /**
     * 获取已经上传的导入文件
     * @return <code>Map<String, String></code>  Key : URL, Value : 文件名
     */
    protected Map<String, String> getUploadedFileUrlInfo() {
        String cachedUrlInfos = this.getPageCache().get(MAP_FILEURLNAME);
        Map<String, String> urlMap = new HashMap<>();
        if (WfUtils.isNotEmpty(cachedUrlInfos)) {
            urlMap = (Map<String, String>) SerializationUtils.fromJsonString(cachedUrlInfos, Map.class);
        }
        return urlMap;
    }

    /**
     * 获取已经上传的导入文件
     * @return <code>List<String>></code> URL列表
     */
    protected List<String> getUploadedFileUrls() {
        List<String> urls = new ArrayList<>();
        String cachedUrls = this.getPageCache().get(LIST_FILEURLS);
        if (WfUtils.isNotEmpty(cachedUrls)) {
            urls = (List<String>) SerializationUtils.fromJsonString(cachedUrls, List.class);
        }
        return urls;
    }


    /**
     * A null or empty map shows a tip and returns false; the caller then returns an empty list
     * instead of throwing.
     */
    private boolean validateFileUploaded(Map<String, String> urlMap) {
        if (urlMap == null || urlMap.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请上传文件，或等待文件上传完成。",
                    "AbstractWorkflowProcessImportFilePlugin_1",
                    "bos-wf-formplugin", new Object[]{}));
            return false;
        }
        return true;
    }

    /**
     * Parses a new map on every call, so callers change only their own copy unless they write it
     * back under MAP_FILEPROCINFO.
     */
    private Map<String, String> getFileProcInfoMap() {
        Map<String, String> ret = new HashMap<>();
        String fileProcInfo = getPageCache().get(MAP_FILEPROCINFO);
        if (WfUtils.isNotEmpty(fileProcInfo)) {
            ret = JSON.parseObject(fileProcInfo, Map.class);
        }
        return ret;
    }

    /**
     * Builds the cache key for one zip entry from the URL's last segment, including its leading
     * slash, plus the entry name. For example "a/b/x.zip" and "p.xml" give "/x.zip_p.xml". zipUrl
     * must contain a '/', since lastIndexOf returns -1 otherwise and substring(-1) throws.
     */
    private String getFilePath(String zipUrl, String fileName) {
        String url = zipUrl.substring(zipUrl.lastIndexOf('/'));
        return String.format("%s_%s", url, fileName);
    }

    /**
     * 基本校验，校验流程存在与否，流程编码重复性，锁定的单据类型等
     * @param importDatas
     * @return  <code>Map<String, String></code>,  key 流程编码, value 文件所在压缩包名称以及压缩包里的文件。
     */
    protected Map<String, String> basicValidate(List<ImportFileInfo> importDatas) {
        // The checks rely on the ProcInfo summaries stored by an earlier validateAndGetImportDatas
        // call. The result holds only the processes whose number already exists in
        // getEntityNumber() with the same bill and type, mapped to the description of the file
        // that contains them.
        int size = importDatas.size();
        Map<String, String> ret = new HashMap<>(size);
        Map<String, String> entityMap = new HashMap<>(size);
        Map<String, ProcInfo> procNumberMap = new HashMap<>(size);

        Map<String, String> fileProcMap = getFileProcInfoMap();
        String appId = this.getView().getFormShowParameter().getAppId();
        String expectedProcType = null;
        String canNotImportProcType = null;

        // Only the "wf" app restricts the process type, to AuditFlow. In other apps
        // expectedProcType stays null and the type check below is skipped.
        if ("wf".equals(appId)) {
            expectedProcType = ModelType.AuditFlow.name();
            canNotImportProcType = ResManager.loadKDString("业务流",
                    "AbstractWorkflowProcessImportFilePlugin_14",
                    "bos-wf-formplugin", new Object[]{});
        }

        for (ImportFileInfo importData : importDatas) {
            String zipFileName = importData.getZipFileName();
            String zipFileUrl = importData.getZipFileUrl();
            String fileName = importData.getFileName();
            String filePath = getFilePath(zipFileUrl, fileName);
            String fileProcStr = fileProcMap.get(filePath);
            // Entries with no cached summary, for example from a zip that failed validation, are
            // skipped and take part in none of the checks.
            if (WfUtils.isEmpty(fileProcStr)) {
                continue;
            }
            ProcInfo procInfo = JSON.parseObject(fileProcStr, ProcInfo.class);
            String procNumber = procInfo.getProcessNumber();
            // 验证流程编码是否重复
            if (procNumberMap.containsKey(procNumber)) {
                String tip = String.format(ResManager.loadKDString("%1$s 与  %2$s中的%3$s文件中的流程重复。",
                        "AbstractWorkflowProcessImportFilePlugin_2",
                        "bos-wf-formplugin", new Object[]{}),
                        procNumberMap.get(procNumber).fileInfo, zipFileName, fileName);
                throw new KDBizException(tip);
            }
            // 验证是否是指定的流程类型
            if (expectedProcType != null && !expectedProcType.equals(importData.getProcType())) {
                String tip = String.format(ResManager.loadKDString(
                        "%1$s为%2$s，请在%3$s服务中导入。",
                        "AbstractWorkflowProcessImportFilePlugin_3",  "bos-wf-formplugin",
                        new Object[]{}), procInfo.getFileInfo(), canNotImportProcType, canNotImportProcType);
                throw new KDBizException(tip);
            }
            procNumberMap.put(procNumber, procInfo);
            String entrabill = procInfo.getEntrabill();
            String entrabillId = procInfo.getEntrabillId();
            // Maps bill number to bill id. When several files share a bill, the id from the last
            // of them wins.
            entityMap.put(entrabill, entrabillId);
        }

        // 校验单据类型是否存在
        QFilter[] entityFilters = { new QFilter("number", "in", entityMap.keySet()) };
        DynamicObjectCollection entities = QueryServiceHelper.query("bos_formmeta",
                "id,number", entityFilters);
        for (DynamicObject entity : entities) {
            String number = entity.getString("number");
            String id = entity.getString("id");
            String entityId = entityMap.get(number);
            // A form counts as found when its id matches the file's recorded id, or when the
            // recorded id is the empty string, which means a match by number only. A null recorded
            // id is never removed and is reported as missing.
            if (id.equals(entityId) || "".equals(entityId)) {
                entityMap.remove(number);
            }
        }

        // What remains is either missing from bos_formmeta or has a different id. Only the first
        // remaining entry is reported, and HashMap order decides which one that is.
        if (!entityMap.isEmpty()) {
            Map.Entry<String, String> entry = entityMap.entrySet().iterator().next();
            String entityNumber = entry.getKey();
            String entityId = entry.getValue();
            String tips = String.format(ResManager.loadKDString("单据 “%s” 不存在，不能导入。",
                    "AbstractWorkflowProcessImportFilePlugin_0",
                    "bos-wf-formplugin", new Object[] {}), entityNumber);
            // The message names the id as well only when the file recorded a non-empty one.
            if (WfUtils.isNotEmpty(entityId)) {
                tips = String.format(ResManager.loadKDString("ID为“%1$s”的单据 “%2$s” 不存在，不能导入。",
                        "AbstractWorkflowProcessImportFilePlugin_4", "bos-wf-formplugin", new Object[] {}), entityId,
                        entityNumber);
            }
            throw new KDBizException(tips);
        }

        String procTypeField = this.getProcTypeField();
        String procNumberField = this.getProcNumberField();
        String procEntraBillField = this.getProcEntraBillField();
        String fields = String.format("%s,%s,%s", procNumberField, procTypeField, procEntraBillField);

        QFilter[] filters = { new QFilter(procNumberField, "in", procNumberMap.keySet()) };
        ProcInfo procInfo = null;
        // Finds processes that already exist with the same numbers, so that each can be checked
        // for a matching bill and type before it is overwritten.
        DynamicObjectCollection models = QueryServiceHelper.query(this.getEntityNumber(), fields, filters);
        for (DynamicObject model : models) {
            String procType = model.getString(procTypeField);
            String procNumber = model.getString(procNumberField);
            String entityNumber = model.getString(procEntraBillField);
            procInfo = procNumberMap.get(procNumber);
            // 判断单据是否一致
            if (!entityNumber.equals(procInfo.getEntrabill())) {
                throw new KDBizException(String.format(String.format(
                        ResManager.loadKDString("已存在“流程编码”为“%s”的其他单据流程，单据不一致，不能导入。",
                                "AbstractWorkflowProcessImportFilePlugin_5", "bos-wf-formplugin", new Object[] {}),
                        procNumber)));
            }
            // 判断类型是否一致
            if (!procType.equals(procInfo.getProcessType())) {
                // The label is chosen from the existing process's type: AuditFlow selects the
                // first resource string and any other type selects the second.
                String text = ModelType.AuditFlow.name().equals(procType) ?
                        ResManager.loadKDString("业务流",
                                "AbstractWorkflowProcessImportFilePlugin_6",
                                "bos-wf-formplugin", new Object[]{}) :
                        ResManager.loadKDString("审批流",
                                "AbstractWorkflowProcessImportFilePlugin_7",
                                "bos-wf-formplugin", new Object[]{}) ;
                throw new KDBizException(String.format(ResManager.loadKDString("已存在流程编码为“%1$s”的“%2$s”，流程类型不一致，不能导入。",
                        "AbstractWorkflowProcessImportFilePlugin_8",
                        "bos-wf-formplugin", new Object[]{}),procNumber, text));
            }
            // Only existing processes that pass both checks are recorded. New process numbers
            // never appear in the result.
            ret.put(procNumber, procInfo.getFileInfo());
        }
        return ret;
    }

    /**
     * 不作校验获取导入信息的文件
     * @return <code>List<ImportFileInfo></code>
     */
    protected List<ImportFileInfo> getImportFileInfos() throws IOException {
        // Reads every uploaded zip without any checks. The order of the zips follows the HashMap's
        // iteration order, not the upload order.
        List<ImportFileInfo> fileInfos = new ArrayList<>(16);
        Map<String, String> urlMap = getUploadedFileUrlInfo();
        for (Map.Entry<String,String> entry : urlMap.entrySet()) {
            String url = entry.getKey();
            String zipFileName = urlMap.get(url);
            fileInfos.addAll(getImportFileInfosFromUrl(zipFileName, url));
        }
        return fileInfos;
    }

    /**
     * 不作校验，获取流程文件
     *  遍历文件
     * @param zipFileName   压缩包名称
     * @param url           压缩包路径
     * @return <code>List<fileInfos></code>  文件列表
     */
    protected List<ImportFileInfo> getImportFileInfosFromUrl(String zipFileName, String url) throws IOException {

        // The summaries are read once per zip. Entries that have no summary keep only their URL,
        // names and content, and their process fields stay unset.
        Map<String, String> fileProcMap = getFileProcInfoMap();
        List<ImportFileInfo> fileInfos = new ArrayList<>(16);
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        try (InputStream inputStream = cache.getInputStream(url)) {
            // Entry names are decoded as UTF-8. Both streams are closed by try-with-resources even
            // if reading an entry fails.
            try (ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(inputStream), StandardCharsets.UTF_8)) {
                ZipEntry zipEntry = null;
                while ((zipEntry = zipIn.getNextEntry()) != null) {
                    String fileName = zipEntry.getName();
                    // Reading the content consumes the current entry's bytes, which getNextEntry
                    // needs before it can move on.
                    String content = getFileContent(zipIn);
                    ImportFileInfo fileInfo = new ImportFileInfo(url, zipFileName, fileName, content);
                    String filePath = getFilePath(url, fileName);
                    String fileProcStr = fileProcMap.get(filePath);
                    if (WfUtils.isNotEmpty(fileProcStr)) {
                        ProcInfo procInfo = JSON.parseObject(fileProcStr, ProcInfo.class);
                        fileInfo.setProcType(procInfo.getProcessType());
                        fileInfo.setProcName(procInfo.getProcessName());
                        fileInfo.setProcNumber(procInfo.getProcessNumber());
                        fileInfo.setEntraBill(procInfo.getEntrabill());
                    }
                    fileInfos.add(fileInfo);
                }
            }
        }
        return fileInfos;
    }

    /**
     * 拷贝对应的流程文件数据时的校验
     */
    protected List<ImportFileInfo> validateAndGetImportDatas() throws IOException {

        List<ImportFileInfo> importDatas = new ArrayList<>(16);
        Map<String, String> urlMap = this.getUploadedFileUrlInfo();

        // When nothing has been uploaded, the user gets a tip and an empty list comes back, so
        // callers must handle an empty result.
        if (!validateFileUploaded(urlMap)) {
            return importDatas;
        }

        // One serializer, with the collection primary-key setting, is shared by every file in
        // every zip.
        DcxmlSerializer serializer = new DcxmlSerializer(getDCBinder());
        serializer.setColloctionIgnorePKValue(true);

        for (Map.Entry<String,String> entry : urlMap.entrySet()) {
            String url = entry.getKey();
            String zipFileName = urlMap.get(url);
            importDatas.addAll(validateAndGetImportDatasFromUrl(serializer, zipFileName, url));
        }

        return importDatas;
    }

    /**
     * 校验文件中的流程信息
     *
     * @param serializer    序列化工具
     * @param zipFileName   压缩包名称
     * @param url           压缩包路径
     * @return  <code>List<ImportFileInfo></code> 文件列表信息
     */
    private List<ImportFileInfo> validateAndGetImportDatasFromUrl(DcxmlSerializer serializer,
                                                                  String zipFileName, String url) throws IOException {

        Map<String, String> fileProcMap = getFileProcInfoMap();
        List<ImportFileInfo> importDatas = new ArrayList<>(16);
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        // Stays true only when the zip yields no entries at all, which is reported after the loop
        // as an invalid package.
        boolean isZipEntryEmpty = true;

        try (InputStream inputStream = cache.getInputStream(url)) {
            try (ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(inputStream), StandardCharsets.UTF_8)) {
                ZipEntry zipEntry = null;
                while ((zipEntry = zipIn.getNextEntry()) != null) {
                    isZipEntryEmpty = false;
                    String fileName = zipEntry.getName();
                    // 压缩包中的非法文件:  如.java文件等,直接抛出异常
                    if (!isValidFileSuffix(fileName)) {
                        throw new KDBizException(String.format(
                                ResManager.loadKDString("%1$s中的文件%2$s不合法。",
                                        "AbstractWorkflowProcessImportFilePlugin_9",
                                        "bos-wf-formplugin", new Object[] {}), zipFileName, fileName));
                    }
                    String content = getFileContent(zipIn);
                    // 内容为空时抛出异常
                    if (WfUtils.isEmpty(content)) {
                        throw new KDBizException(String.format(
                                ResManager.loadKDString("%1$s的%2$s文件内容不能为空。",
                                        "AbstractWorkflowProcessImportFilePlugin_10",
                                        "bos-wf-formplugin", new Object[] {}), zipFileName, fileName));
                    }
                    // A null result from the subclass counts as a parse failure.
                    T deployModel = getDeserializedModel(serializer, content);
                    if (deployModel == null) {
                        throw new KDBizException(String.format(ResManager.loadKDString(
                                "解析文件“%1$s”出错，请检查此文件是否为有效的%2$s文件。",
                                "AbstractWorkflowProcessImportFilePlugin_11",
                                "bos-wf-formplugin", new Object[] {}), fileName, getFileSuffix()));
                    }
                    List<DynamicObject> models = getMainModels(deployModel);
                    // The first element of getMainModels supplies the bill, id, type, name and
                    // number, so the list must not be empty.
                    DynamicObject mainModel = models.get(0);
                    String entrabill = getEntraBill(mainModel);
                    String entrabillId = getEntraBillId(mainModel);
                    String processType = getProcessType(mainModel);
                    String processName = getProcessName(mainModel);
                    String processNumber = getProcessNumber(mainModel);

                    ImportFileInfo info = new ImportFileInfo(url, zipFileName, fileName, content);
                    info.setEntraBill(entrabill);
                    info.setProcName(processName);
                    info.setProcNumber(processNumber);
                    info.setProcType(processType);
                    importDatas.add(info);

                    // This readable "zip and entry" description is what basicValidate later puts
                    // into its duplicate and type messages.
                    String fileInfo = String.format(
                            ResManager.loadKDString("%1$s中的%2$s文件",
                                    "AbstractWorkflowProcessImportFilePlugin_12",
                                    "bos-wf-formplugin", new Object[] {}), zipFileName, fileName);
                    ProcInfo procInfo = new ProcInfo(entrabill, entrabillId, processName, processNumber,
                            processType, fileInfo);
                    String filePath = getFilePath(url, fileName);
                    // The key is built with getFilePath so that basicValidate and
                    // getImportFileInfosFromUrl find it again from the same URL and entry name.
                    fileProcMap.put(filePath, JSON.toJSONString(procInfo));
                }

                if (isZipEntryEmpty) {
                    throw new KDBizException(String.format(
                            ResManager.loadKDString("“%s”中的流程文件无效，请重新上传。",
                                    "AbstractWorkflowProcessImportFilePlugin_13",
                                    "bos-wf-formplugin", new Object[] {}), zipFileName));
                }
            }
        }
        catch (Exception ex) {
            // Every exception from the block ends here, including the specific KDBizExceptions
            // thrown above and an empty getMainModels list. It is logged, and the user sees one
            // generic message in its place.
            logger.error("文件校验异常:", ex);
            throw new KDBizException(ResManager.loadKDString("存在非法文件，请检查。",
                    "AbstractWorkflowProcessImportFilePlugin_15",
                    "bos-wf-formplugin", new Object[]{}));
        }
        // The summaries are written back only when the whole zip passes. Because the map was read
        // from the cache first, summaries stored for earlier zips are kept.
        getPageCache().put(MAP_FILEPROCINFO, SerializationUtils.toJsonString(fileProcMap));
        return importDatas;
    }

    /**
     * Binder for the DcxmlSerializer that validateAndGetImportDatas creates.
     */
    protected abstract DcBinder getDCBinder();

    /**
     * Required ending of every entry name in an uploaded zip; it also appears in the parse-error
     * message.
     */
    protected abstract String getFileSuffix();

    /**
     * Turns one entry's text into a model; returning null makes validation report the file as
     * unparseable.
     */
    protected abstract T getDeserializedModel(DcxmlSerializer serializer, String content);

    /**
     * Only the first element is read, so implementations must return at least one object.
     */
    protected abstract List<DynamicObject> getMainModels(T deployModel);

    /**
     * Entity queried in basicValidate for processes that already exist.
     */
    protected abstract String getEntityNumber();

    /**
     * The following three field names are used in basicValidate both as the select list and to
     * read each returned row.
     */
    protected abstract String getProcTypeField();

    protected abstract String getProcNumberField();

    protected abstract String getProcEntraBillField();

    /**
     * The following accessors read the values that validation copies into ImportFileInfo and
     * ProcInfo from the first main model.
     */
    protected abstract String getEntraBill(DynamicObject mainModel);

    protected abstract String getEntraBillId(DynamicObject mainModel);

    protected abstract String getProcessType(DynamicObject mainModel);

    protected abstract String getProcessName(DynamicObject mainModel);

    protected abstract String getProcessNumber(DynamicObject mainModel);

    protected abstract void importMigratedData(List<ImportFileInfo> importDatas,
                                               IDInconsistentBaseData idInconsistentData,
                                               NumberInconsistentBaseData numberInconsistentData,
                                               Set<String> names);

    protected abstract String getPromptWhenProcExists();

    /**
     * Empty by default; subclasses may return their own text.
     */
    protected String getImportSuccessTips() {
        return "";
    }

    private boolean isValidFileSuffix(String fileName) {
        // A plain, case-sensitive endsWith test: with suffix S, a name ending in S in another
        // letter case is rejected.
        return fileName.endsWith(getFileSuffix());
    }

    private String getFileContent(ZipInputStream zipIn) throws IOException {
        StringBuilder content = new StringBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = 0;
        // ZipInputStream.read returns -1 at the end of the current entry, so the loop collects
        // exactly one entry's bytes.
        while ((len = zipIn.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        byte[] buff = out.toByteArray();
        // The bytes are decoded as UTF-8 only after the whole entry is buffered, so a multi-byte
        // character split across two 4096-byte reads stays intact.
        content.append(new String(buff, 0, buff.length, StandardCharsets.UTF_8));
        return content.toString();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Clearing all three keys means a reopened form starts with no uploads and no cached
        // summaries.
        getPageCache().remove(MAP_FILEURLNAME);
        getPageCache().remove(LIST_FILEURLS);
        getPageCache().remove(MAP_FILEPROCINFO);
    }

    /**
     * Per-file summary kept as fastjson text in the page cache. The public no-arg constructor and
     * setters let JSON.parseObject rebuild it in basicValidate and getImportFileInfosFromUrl.
     */
    private static class ProcInfo implements Serializable {

        /**
         * Bill number; basicValidate looks it up in bos_formmeta and compares it with the bill of
         * an existing process.
         */
        private String entrabill;
        /**
         * Bill id from the file. An empty string makes basicValidate accept the bill by number
         * alone.
         */
        private String entrabillId;
        private String processName;
        private String processNumber;
        private String processType;
        /**
         * Readable "zip and entry" text used only in error messages.
         */
        private String fileInfo;

        private static final long serialVersionUID = 6198098710976498298L;


        public ProcInfo(){
        }
        protected ProcInfo(String entrabill, String entrabillId,
                           String processName, String processNumber,
                           String processType, String fileInfo){
            this.entrabill = entrabill;
            this.entrabillId = entrabillId;
            this.processName = processName;
            this.processNumber = processNumber;
            this.processType = processType;
            this.fileInfo = fileInfo;
        }

        public String getEntrabill() {
            return entrabill;
        }

        public void setEntrabill(String entrabill) {
            this.entrabill = entrabill;
        }

        public String getEntrabillId() {
            return entrabillId;
        }

        public void setEntrabillId(String entrabillId) {
            this.entrabillId = entrabillId;
        }

        public String getProcessName() {
            return processName;
        }
        public void setProcessName(String processName) {
            this.processName = processName;
        }
        public String getProcessNumber() {
            return processNumber;
        }
        public void setProcessNumber(String processNumber) {
            this.processNumber = processNumber;
        }
        public String getProcessType() {
            return processType;
        }
        public void setProcessType(String processType) {
            this.processType = processType;
        }
        public String getFileInfo() {
            return fileInfo;
        }
        public void setFileInfo(String fileInfo) {
            this.fileInfo = fileInfo;
        }
    }
}
