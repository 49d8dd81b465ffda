package kd.bos.workflow.taskcenter.plugin;

import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.LongProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.Pair;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BillSetting;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.bpmn.behavior.TaskBehaviorUtil;
import kd.bos.workflow.engine.impl.util.DynamicObjectJsonSerializer;
import kd.bos.workflow.engine.impl.util.TaskHelper;
import kd.bos.workflow.management.plugin.WFBillSummaryUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter {
  private boolean validateBillInfo(String taskID, Map<String, String> variable, FlowElement flow) {
    Boolean isSaveBillSuccess = Boolean.TRUE;
    String realFormkey = this.getPageCache().get("realFormKey");
    String auditType = (String)variable.get("auditType");
    String validateOp = null;
    try {
      String suspensionstate = (String)this.getPageCache().get("SUSPENSIONSTATE");
      String activestate = (String)this.getPageCache().get("ACTIVESTATE");
      String billno = (String)this.getPageCache().get("BILLNO");
      // Task status is checked before any bill operation, so a failing check stops validation
      // before the bill is touched.
      TaskHelper.validateTaskStatus(billno, suspensionstate, activestate);
      if (flow != null) {
        // Type names are compared exactly, ignoring case, so only these two task classes get bill
        // validation and subclasses do not. Other node types return true.
        if (flow.getClass().getTypeName().equalsIgnoreCase(AuditTask.class.getTypeName()) || flow.getClass().getTypeName().equalsIgnoreCase(YunzhijiaTask.class.getTypeName())) {
          BillSetting billSetting = ((AuditTask)flow).getBillSetting();
          if (billSetting != null) {
            validateOp = TaskBehaviorUtil.getValidateByAuditTypeForBillSetting(billSetting, auditType);
            // With no validation operation configured for this audit type, validation passes as
            // true.
            if (WfUtils.isNotEmpty(validateOp)) {
              boolean onlyValidate = billSetting.isOnlyValidate();
              if (onlyValidate) {
                variable.put("onlyvalidate", String.valueOf(true));
              }

              try {
                String entityNumber = (String)this.getPageCache().get("entitynumber");
                String businessKey = (String)this.getPageCache().get("businesskey");
                // Three routes by form key. An empty key, or one containing "billSummary" without
                // a trailing "$", runs the operations on the stored bill. A key ending in "$" is a
                // mobile bill summary. Any other key runs them against the open bill page.
                if (!WfUtils.isNotEmpty(realFormkey) || realFormkey.contains("billSummary") || realFormkey.endsWith("$")) {
                  if (!WfUtils.isNotEmpty(realFormkey) || !realFormkey.endsWith("$")) {
                    if (ExternalInterfaceUtil.isValidValue(validateOp)) {
                      return this.validateExtItf(entityNumber, businessKey, this.getPageCache().get("billPageId"), validateOp);
                    }

                    variable.put("ignoreIdempotent", String.valueOf(true));
                    String[] operations = validateOp.split(",");

                    // Results are not checked here, so this route returns true unless a call
                    // throws. Blank tokens are skipped, so "save, ,submit" runs only "save" and
                    // "submit".
                    for(String opkey : operations) {
                      opkey = opkey.trim();
                      if (!WfUtils.isEmpty(opkey)) {
                        ApprovalPluginUtil.executeOperateAndValidate(opkey, entityNumber, businessKey, variable);
                      }
                    }

                    return true;
                  }

                  if (ExternalInterfaceUtil.isValidValue(validateOp)) {
                    isSaveBillSuccess = this.invoteBillOperateForBillSummary(validateOp, realFormkey, false, taskID, variable);
                  } else {
                    String[] operations = validateOp.split(",");

                    for(String opkey : operations) {
                      opkey = opkey.trim();
                      if (!WfUtils.isEmpty(opkey)) {
                        isSaveBillSuccess = this.invoteBillOperateForBillSummary(opkey, realFormkey, false, taskID, variable);
                        // Stops at the first failed operation, so later operations in the list
                        // never run and the method reports false.
                        if (!isSaveBillSuccess) {
                          break;
                        }
                      }
                    }
                  }
                } else {
                  if (ExternalInterfaceUtil.isValidValue(validateOp)) {
                    isSaveBillSuccess = this.invokeValidate(entityNumber, businessKey, this.getPageCache().get("billPageId"), validateOp, variable);
                  } else {
                    String[] operations = validateOp.split(",");

                    for(String opkey : operations) {
                      opkey = opkey.trim();
                      if (!WfUtils.isEmpty(opkey)) {
                        isSaveBillSuccess = this.invokeValidate(entityNumber, businessKey, this.getPageCache().get("billPageId"), opkey, variable);
                        if (!isSaveBillSuccess) {
                          break;
                        }
                      }
                    }
                  }
                }
              } finally {
                // The finally also runs on the early returns above, so "onlyvalidate" never
                // outlives this validation and later steps never see it. "ignoreIdempotent", by
                // contrast, is never removed and stays in the caller's map.
                if (onlyValidate) {
                  variable.remove("onlyvalidate");
                }

              }
            }
          }
        }
      }
    } catch (Exception ex) {
      throw ex;
    }

    return isSaveBillSuccess;
  }

  /**
   * A value recognised as an external interface is invoked as one. Anything else is run as an
   * operation key on the open bill page.
   */
  private boolean invokeValidate(String entityNumber, String businessKey, String billPageId, String extItfValue, Map<String, String> variable) {
    if (ExternalInterfaceUtil.isValidValue(extItfValue)) {
      return this.validateExtItf(entityNumber, businessKey, billPageId, extItfValue);
    } else {
      return this.doBillOperation(billPageId, extItfValue, variable);
    }
  }

  private boolean validateExtItf(String entityNumber, String businessKey, String billPageId, String extItfValue) {
    Map<String, Object> params = new HashMap<>();
    params.put("wfBillPageId", billPageId);
    DynamicObject billInfo = null;

    // The open page's data entity, unsaved edits included, is tried first. If the page lookup or
    // model access throws, the persisted bill is loaded instead and unsaved edits are not
    // validated.
    try {
      IFormView view = SessionManager.getCurrent().getView(billPageId);
      billInfo = view.getModel().getDataEntity(true);
    } catch (Exception ex) {
      logger.warn(ex);
      billInfo = BusinessDataServiceHelper.loadSingle(businessKey, entityNumber);
    }

    return ExternalInterfaceUtil.invokeValidateExtItf(billInfo, extItfValue, params);
  }

  /**
   * Runs only when the node allows field edits and has save operations configured. Operations are
   * comma-separated and run in order.
   */
  private boolean saveBillInfo(Map<String, String> variable, FlowElement flow) {
    Boolean isSaveBillSuccess = Boolean.TRUE;
    String realFormkey = this.getPageCache().get("realFormKey");

    try {
      if (flow != null && WfUtils.isNotEmpty(realFormkey)) {
        BillSetting billSetting = ((AuditTask)flow).getBillSetting();
        if (billSetting != null && billSetting.isFieldModified() && WfUtils.isNotEmpty(billSetting.getOperationWhenSave())) {
          // A form key that contains "billSummary" but does not end in "$" matches neither branch,
          // so nothing is saved and the result stays true.
          if (!realFormkey.contains("billSummary") && !realFormkey.endsWith("$")) {
            String operationStr = ((AuditTask)flow).getBillSetting().getOperationWhenSave();
            String[] operations = operationStr.split(",");

            for(String opkey : operations) {
              opkey = opkey.trim();
              if (!WfUtils.isEmpty(opkey)) {
                isSaveBillSuccess = this.doBillOperation(this.getPageCache().get("billPageId"), opkey, variable);
                if (!isSaveBillSuccess) {
                  break;
                }
              }
            }

            if (isSaveBillSuccess) {
              String nodeId = (String)variable.get("nodeId");
              String entitynumber = (String)variable.get("entitynumber");
              String curnode = (String)variable.get("CURNODE");
              String businesskey = (String)variable.get("businesskey");
              String taskid = (String)variable.get("taskid");
              String result = "curnode:" + curnode + ",businesskey:" + businesskey + ",nodeId: " + nodeId + ",entitynumber:" + entitynumber + ",taskid:" + taskid;
              WfUtils.addOpLog(realFormkey, "saveBill", new MultiLangEnumBridge("保存单据信息", "ApprovalPluginNew_32", "bos-wf-formplugin"), new MultiLangEnumBridge("操作成功。", "ApprovalPluginNew_80", "bos-wf-formplugin"), new Object[0]);
            }
          } else if (realFormkey.endsWith("$")) {
            String operationStr = ((AuditTask)flow).getBillSetting().getOperationWhenSave();
            String[] operations = operationStr.split(",");

            for(String opkey : operations) {
              opkey = opkey.trim();
              if (!WfUtils.isEmpty(opkey)) {
                isSaveBillSuccess = this.invoteBillOperateForBillSummary(opkey, realFormkey, true, (String)variable.get("taskid"), variable);
                if (!isSaveBillSuccess) {
                  break;
                }
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      throw ex;
    }

    return isSaveBillSuccess;
  }

  private Boolean invoteBillOperateForBillSummary(String operation, String realFormkey, boolean isSaveBill, String taskID, Map<String, String> variable) {
    // Drops the trailing "$" to get the summary config number, e.g. "abc$" gives "abc". Callers
    // only pass keys ending in "$".
    String billSummaryNumber = realFormkey.substring(0, realFormkey.length() - 1);
    String businesskey = (String)this.getPageCache().get("businesskey");
    QFilter qfilter = new QFilter("number", "=", billSummaryNumber);
    DynamicObject mobileConfig = BusinessDataServiceHelper.loadSingleFromCache("wf_mbillsummary_cfg", "defaultrows,defaultdatarows,billtype,entryentity.fieldid,entryentity.fieldkey,entryentity.fieldname,entryentity.isheadfield,entryentity.isdefaultshow,entryentity.entrylocation,entryentity.entrylocationid,entryentity.entrylocationname,entryentity.editable,entryentity.fieldpercent,entryentity.fontcolor,entryentity.fontsize", new QFilter[]{qfilter});
    String entityNumber = mobileConfig.getString("billtype_id");
    boolean setEditable = WFBillSummaryUtil.editable(mobileConfig);
    // A non-editable summary has no edits to save, so a save succeeds without running anything.
    // Validation then runs against the stored bill.
    if (!setEditable && isSaveBill) {
      return Boolean.TRUE;
    } else {
      // A stored bill is loaded, since a non-editable summary carries no edited values. An
      // operation run here has idempotency checks disabled through "ignoreIdempotent".
      if (!setEditable && !isSaveBill) {
        if (ExternalInterfaceUtil.isValidValue(operation)) {
          DynamicObject billInfo = BusinessDataServiceHelper.loadSingle(businesskey, entityNumber);
          return ExternalInterfaceUtil.invokeValidateExtItf(billInfo, operation);
        } else {
          variable.put("ignoreIdempotent", String.valueOf(true));
          ApprovalPluginUtil.executeOperateAndValidate(operation, entityNumber, businesskey, variable);
          return Boolean.TRUE;
        }
      } else {
        String dynamicObjectInfo = (String)this.getView().getFormShowParameter().getCustomParam("dynamicObjectInfo");
        // Without serialized edits from the form parameters, no operation or interface is invoked
        // and the result is still true.
        if (WfUtils.isNotEmpty(dynamicObjectInfo)) {
          DynamicObject editBillInfo = DynamicObjectJsonSerializer.parseDynamicObjectJson(dynamicObjectInfo, entityNumber);
          DynamicObject billInfo = ApprovalPluginUtil.initBillInfo(businesskey, entityNumber, editBillInfo, mobileConfig);
          if (ExternalInterfaceUtil.isValidValue(operation)) {
            return ExternalInterfaceUtil.invokeValidateExtItf(billInfo, operation);
          }

          OperateOption options = OperateOption.create();
          options.setVariableValue("ishasright", String.valueOf(true));
          options.setVariableValue("isStrict", String.valueOf(false));
          options.setVariableValue("WF", "TRUE");
          options.setVariableValue("cancle_standard_caSign", String.valueOf(true));
          options.setVariableValue("cancle_standard_caVerify", String.valueOf(true));

          // Caller variables are applied after the defaults, so an entry with the same key
          // replaces the default. Null values are skipped and leave the default in place.
          for(Map.Entry<String, String> entry : variable.entrySet()) {
            String key = entry.getKey();
            String obj = entry.getValue();
            if (obj != null) {
              options.setVariableValue(key, obj);
            }
          }

          OperationResult ret = OperationServiceHelper.executeOperate(operation, entityNumber, new DynamicObject[]{billInfo}, options);
          ApprovalPluginUtil.checkOperationResult(ret);
        }

        return Boolean.TRUE;
      }
    }
  }

  /**
   * Only for editable mobile bill summaries. Loads the stored bill, overwrites its editable fields
   * with values from the summary page, and stores the result as JSON under "dynamicObjectInfo".
   * invoteBillOperateForBillSummary reads the form's custom parameters under this same key.
   */
  protected void initBillSummaryBillInfo(Map<String, Object> customParam) {
    String realFormKey = (String)this.getPageCache().get("realFormKey");
    if (WfUtils.isNotEmpty(realFormKey) && realFormKey.endsWith("$")) {
      String billSummaryNumber = realFormKey.substring(0, realFormKey.length() - 1);
      String businesskey = (String)this.getPageCache().get("businesskey");
      QFilter qfilter = new QFilter("number", "=", billSummaryNumber);
      DynamicObject mobileConfig = BusinessDataServiceHelper.loadSingleFromCache("wf_mbillsummary_cfg", "defaultrows,defaultdatarows,billtype,entryentity.fieldid,entryentity.fieldkey,entryentity.fieldname,entryentity.isheadfield,entryentity.isdefaultshow,entryentity.entrylocation,entryentity.entrylocationid,entryentity.entrylocationname,entryentity.editable,entryentity.fieldpercent,entryentity.fontcolor,entryentity.fontsize", new QFilter[]{qfilter});
      boolean setEditable = WFBillSummaryUtil.editable(mobileConfig);
      if (!setEditable) {
        return;
      }

      String billType = mobileConfig.getString("billtype_id");
      MetadataReader reader = new MetadataReader();
      String fid = reader.loadIdByNumber(billType, MetaCategory.Entity);
      EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readRuntimeMeta(fid, MetaCategory.Entity);
      Map<String, EntityItem<?>> mapItems = WFBillSummaryUtil.getItems(entityMetadata);
      String pageId = (String)this.getPageCache().get("pageid");
      IFormView view = this.getView().getView(pageId);
      PageCache pageCache = (PageCache)view.getService(IPageCache.class);
      String dynamicObjectInfo = pageCache.get("dynamicObjectInfo");
      MainEntityType entityType = EntityMetadataCache.getDataEntityType(billType);
      ISimpleProperty primaryKey = entityType.getPrimaryKey();
      Object pk = businesskey;
      // The business key is a string in the cache. With a long primary key it must be parsed, and
      // a non-numeric key throws here before any field is copied.
      if (primaryKey instanceof LongProp) {
        pk = Long.parseLong(businesskey);
      }

      DynamicObject billInfo = BusinessDataServiceHelper.loadSingle(pk, entityType, -1, 100);
      DynamicObject editBillInfo = null;
      if (dynamicObjectInfo != null) {
        editBillInfo = DynamicObjectJsonSerializer.parseDynamicObjectJson(dynamicObjectInfo, billType);
      }

      DynamicObjectCollection entries = mobileConfig.getDynamicObjectCollection("entryentity");

      for(DynamicObject object : entries) {
        boolean editable = object.getBoolean("editable");
        if (editable) {
          // Failures are caught per field and only logged, so one bad field leaves the others
          // updated and the JSON is still written.
          try {
            String fieldkey = object.getString("fieldkey");
            EntityItem<?> entity = mapItems.get(fieldkey);
            if (object.get("isheadfield") != null && object.getBoolean("isheadfield")) {
              // Date and time range fields are stored as separate start and end properties. Both
              // are copied only when both keys are non-blank, otherwise neither is.
              if (!(entity instanceof DateRangeField) && !(entity instanceof TimeRangeField)) {
                billInfo.set(fieldkey, view.getModel().getValue(fieldkey));
              } else {
                Pair<String, String> startAndEndKey = WFBillSummaryUtil.getStartAndEndKey(entity);
                if (StringUtils.isNotBlank((CharSequence)startAndEndKey.getKey()) && StringUtils.isNotBlank((CharSequence)startAndEndKey.getValue())) {
                  billInfo.set((String)startAndEndKey.getKey(), view.getModel().getValue((String)startAndEndKey.getKey()));
                  billInfo.set((String)startAndEndKey.getValue(), view.getModel().getValue((String)startAndEndKey.getValue()));
                }
              }
            } else {
              String entryKey = object.getString("entrylocation");
              DynamicObjectCollection datas = billInfo.getDynamicObjectCollection(entryKey);
              // With exactly one entry row the page model holds that row's values. With two or
              // more, values come by row index from the cached edit JSON. With zero rows, or
              // several rows and no edit JSON, the stored values remain.
              if (datas.size() == 1) {
                if (!(entity instanceof DateRangeField) && !(entity instanceof TimeRangeField)) {
                  ((DynamicObject)datas.get(0)).set(fieldkey, view.getModel().getValue(fieldkey));
                } else {
                  try {
                    Pair<String, String> startAndEndKey = WFBillSummaryUtil.getStartAndEndKey(entity);
                    if (StringUtils.isNotBlank((CharSequence)startAndEndKey.getKey()) && StringUtils.isNotBlank((CharSequence)startAndEndKey.getValue())) {
                      ((DynamicObject)datas.get(0)).set((String)startAndEndKey.getKey(), view.getModel().getValue((String)startAndEndKey.getKey()));
                      ((DynamicObject)datas.get(0)).set((String)startAndEndKey.getValue(), view.getModel().getValue((String)startAndEndKey.getValue()));
                    }
                  } catch (Exception e) {
                    logger.error("单据摘要处理时间/日期范围字段发生异常， e = ", e);
                  }
                }
              } else if (datas.size() >= 2 && editBillInfo != null) {
                DynamicObjectCollection editEntry = editBillInfo.getDynamicObjectCollection(entryKey);

                for(int i = 0; i < datas.size(); ++i) {
                  // Rows past the end of the edited entry keep their stored values, so the two
                  // collections are assumed to share row order.
                  if (editEntry.size() > i) {
                    if (!(entity instanceof DateRangeField) && !(entity instanceof TimeRangeField)) {
                      ((DynamicObject)datas.get(i)).set(fieldkey, ((DynamicObject)editEntry.get(i)).get(fieldkey));
                    } else {
                      try {
                        Pair<String, String> startAndEndKey = WFBillSummaryUtil.getStartAndEndKey(entity);
                        if (StringUtils.isNotBlank((CharSequence)startAndEndKey.getKey()) && StringUtils.isNotBlank((CharSequence)startAndEndKey.getValue())) {
                          ((DynamicObject)datas.get(i)).set((String)startAndEndKey.getKey(), ((DynamicObject)editEntry.get(i)).get((String)startAndEndKey.getKey()));
                          ((DynamicObject)datas.get(i)).set((String)startAndEndKey.getValue(), ((DynamicObject)editEntry.get(i)).get((String)startAndEndKey.getValue()));
                        }
                      } catch (Exception e) {
                        logger.error("单据摘要处理时间/日期范围字段发生异常， e = ", e);
                      }
                    }
                  }
                }
              }
            }
          } catch (Exception e) {
            logger.error(e);
          }
        }
      }

      customParam.put("dynamicObjectInfo", DynamicObjectJsonSerializer.convertDynamicObjectToJson(billInfo));
    }

  }
}
