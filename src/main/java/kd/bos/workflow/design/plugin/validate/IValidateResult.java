package kd.bos.workflow.design.plugin.validate;

public interface IValidateResult {
    default <R>R addClickListeners(String[] p0) {
        return null;
    }
    default <R>R addItemClickListeners(String p0, String p1) {
        return null;
    }
    default void afterCreateNewData(java.util.EventObject evt) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default <R>R close() {
        return null;
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
        
    }
    default void confirmResult(kd.bos.form.IFormView validateView) {
        
    }
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default <R>R debug(Object p0) {
        return null;
    }
    default <R>R debug(String p0) {
        return null;
    }
    default <R>R error(Exception p0) {
        return null;
    }
    default <R>R error(Object p0) {
        return null;
    }
    default <R>R error(String p0) {
        return null;
    }
    default <R>R error(String p0, Exception p1) {
        return null;
    }
    default <R>R get(String p0) {
        return null;
    }
    default <R>R getChildShapes() {
        return null;
    }
    default <R>R getContent() {
        return null;
    }
    default kd.bos.form.control.Control getControl(String p0) {
        return null;
    }
    default long getCurrUserId() {
        return 0;
    }
    default <R>R getData() {
        return null;
    }
    default void getEntityType(kd.bos.entity.datamodel.events.GetEntityTypeEventArgs e) {
        
    }
    default <R>R getEntraBill() {
        return null;
    }
    default <R>R getEntraBillId() {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default <R>R getId() {
        return null;
    }
    default kd.bos.lang.Lang getLang() {
        return null;
    }
    default kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    default <R>R getName() {
        return null;
    }
    default String getPageId() {
        return null;
    }
    default kd.bos.form.IFormView getParentView() {
        return null;
    }
    default kd.bos.workflow.api.constants.ProcessType getProcessType() {
        return null;
    }
    default <R>R getRole() {
        return null;
    }
    default <R>R getService(Class<kd.bos.form.IClientViewProxy> p0) {
        return null;
    }
    default <R>R getTime() {
        return null;
    }
    default String getType() {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default <R>R getValue(String p0) {
        return null;
    }
    default <R>R getVersion() {
        return null;
    }
    default kd.bos.form.IFormView getView() {
        return null;
    }
    default kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    default <R>R info(String p0) {
        return null;
    }
    default void initValidateResultPage(kd.bos.form.IFormView validateView) {
        
    }
    default void initialize() {
        
    }
    default boolean isEmpty() {
        return false;
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default <R>R name() {
        return null;
    }
    default void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
        
    }
    default <R>R or(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    default void pageRelease(java.util.EventObject e) {
        
    }
    default void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default <R>R put(String p0, Object p1) {
        return null;
    }
    default <R>R put(java.util.Map<String,String> p0) {
        return null;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R remove(String p0) {
        return null;
    }
    default <R>R returnDataToParent(Object p0) {
        return null;
    }
    default <R>R sendFormAction(kd.bos.form.IFormView p0) {
        return null;
    }
    default <R>R setDataChanged(boolean p0) {
        return null;
    }
    default <R>R setEnable(Boolean p0, String p1, String p2) {
        return null;
    }
    default <R>R setEnable(boolean p0, String p1) {
        return null;
    }
    default <R>R setModifyTimeStamp(long p0) {
        return null;
    }
    default <R>R setValue(String p0, Object p1) {
        return null;
    }
    default <R>R setView(kd.bos.form.IFormView p0) {
        return null;
    }
    default <R>R setVisible(Boolean p0, String p1, String p2, String p3) {
        return null;
    }
    default <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    default <R>R setVisible(Object p0, String p1, String p2) {
        return null;
    }
    default <R>R showErrMessage(String p0, Object p1) {
        return null;
    }
    default <R>R showErrorNotification(Object p0) {
        return null;
    }
    default <R>R showForm(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    default <R>R showMessage(String p0) {
        return null;
    }
    default <R>R showSuccessNotification(Object p0) {
        return null;
    }
    default <R>R showSuccessNotification(Object p0, int p1) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0, int p1) {
        return null;
    }
    default <R>R trim() {
        return null;
    }
    default <R>R updateControlMetadata(String p0, java.util.Map<String,Object> p1) {
        return null;
    }
}
