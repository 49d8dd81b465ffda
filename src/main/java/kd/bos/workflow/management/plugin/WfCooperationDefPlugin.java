/*
 * Form plugin for a cooperation definition record that keeps the factory package and the
 * cloudkey/appkey pair in step. On bind it defaults the reference person type to the bos_user
 * entity, and it builds "kd.<cloudkey>.<appkey>.servicehelper" when the package is blank. When the
 * user edits the package, it splits it back into the two keys. A new record numbered admin_org is
 * shown read-only, and saving checks every relation type code for presence and length.
 */
package kd.bos.workflow.management.plugin;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class WfCooperationDefPlugin extends AbstractBasePlugIn {

    private static final String FACTORY_PACKAGE = "factorypackage";

    @Override
    public void afterCreateNewData(EventObject e) {
        String number = (String)getModel().getValue("number");

        // The admin_org definition is switched to VIEW status, so it opens read-only.
        boolean isAdminOrg = "admin_org".equals(number);
        if (isAdminOrg) {
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        String factoryPackage = (String)getModel().getValue(FACTORY_PACKAGE);
        DynamicObjectCollection refPersonType = (DynamicObjectCollection)getModel().getValue("refpersontype");

        // With no reference person type set, the bos_entityobject record numbered bos_user is
        // loaded and stored as a one-element collection.
        if (refPersonType == null || refPersonType.size() == 0) {
            DynamicObject bosUser = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id,name,number",
                new QFilter[] {new QFilter("number", "=", "bos_user")});

            refPersonType = new DynamicObjectCollection(bosUser.getDynamicObjectType(), null);
            refPersonType.add(bosUser);

            getModel().setValue("refpersontype", refPersonType);
        }

        if (StringUtils.isBlank(factoryPackage)) {
            String cloudkey = (String)getModel().getValue("cloudkey");
            String appkey = (String)getModel().getValue("appkey");

            // Both keys must be non-blank; for example cloudkey "abc" and appkey "xyz" give
            // "kd.abc.xyz.servicehelper".
            if (StringUtils.isNotBlank(cloudkey) && StringUtils.isNotBlank(appkey)) {
                factoryPackage = "kd." + cloudkey + "." + appkey + ".servicehelper";

                getModel().setValue(FACTORY_PACKAGE, factoryPackage);
            }
        }
        // Clears the dirty flag so the defaults written during binding are not treated as user
        // edits.
        getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();

        switch (key) {
            case FACTORY_PACKAGE: {
                // Only the first change-set entry's new value is used.
                String factoryPackage = (String)e.getChangeSet()[0].getNewValue();

                updateAppkeyAndCloudkey(factoryPackage);

                break;
            }
        }
    }

    private void updateAppkeyAndCloudkey(String factorypackage) {
        if (StringUtils.isNotBlank(factorypackage)) {
            // The package is split on literal dots and accepted only with exactly four segments
            // starting with "kd" and ending with "servicehelper". "kd.abc.xyz.servicehelper" sets
            // cloudkey "abc" and appkey "xyz", while "kd.abc.servicehelper" has three segments and
            // leaves both keys unchanged.
            String[] packageArr = factorypackage.split("\\.");

            if (packageArr != null && packageArr.length == 4 && "kd".equals(packageArr[0]) && "servicehelper".equals(packageArr[3])) {
                String cloudkey = packageArr[1];
                String appkey = packageArr[2];

                getModel().setValue("cloudkey", cloudkey);
                getModel().setValue("appkey", appkey);
            }
        }
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Only Save is checked; the first row with a bad code shows a tip and cancels the save,
        // and later rows are not examined.
        if (args.getSource() instanceof Save) {
            DynamicObjectCollection relationtypeentry = getModel().getEntryEntity("relationtypeentry");

            if (relationtypeentry != null) {
                for (DynamicObject object : relationtypeentry) {
                    Object reltypenum = object.get("reltypenum");

                    if (StringUtils.isBlank(reltypenum)) {
                        getView().showTipNotification(ResManager.loadKDString("关系类型编码不能为空。", "WfCooperationDefPlugin_1", "bos-wf-formplugin"));

                        args.setCancel(true);
                        return;
                    }

                    // The limit counts characters of the value's string form, so 35 passes and 36
                    // cancels.
                    if (reltypenum.toString().length() > 35) {
                        getView()
                            .showTipNotification(ResManager.loadKDString("关系类型编码长度不能超过35个字符。", "WfCooperationDefPlugin_2", "bos-wf-formplugin"));

                        args.setCancel(true);
                        return;
                    }
                }
            }
        }
    }
}
