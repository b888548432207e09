/*
 * Stand-in for the platform (kd.bos): the view of an open form. It knows its plug-ins, its data model (one
 * object of the form's entity) and its controls, and records what the form shows so that a host can print it.
 *
 * Host API (the example and the tests play the platform through it):
 *   new FormView(String formId, String entityId, FormShowParameter parameter, AbstractFormPlugin... plugins)
 *       a BillShowParameter with a pkId loads that object from the store, otherwise the data is new
 *   setParentView(IFormView parent)   the view that showed this one (call before open)
 *   addControl(Control control)        controls that are not fields: Tab, TabPage, BillList, FilterContainer,
 *       FilterGrid (a field, (multi-select) base-data field, combo or entry key gives its editor or grid by itself)
 *   open()   initialize, registerListener, filter containers' init (their setColumns; column defaults become
 *       the control filters, "company.name" as "company.id"), afterCreateNewData
 *       (new data only), beforeBindData, embedded lists load, afterBindData
 *   setValue(key, value) / setValue(key, value, row)   the user enters a value: beforeFieldPostBack (cancel
 *       refuses it), then the model, which fires propertyChanged when the value changed
 *   invokeOperation(key) / invokeOperation(key, option)   beforeDoOperation (cancel stops it), then
 *       OperationServiceHelper.executeOperate on the model's object, then afterDoOperation with the result
 *   answerConfirm(MessageBoxResult)    answers the oldest open confirm: confirmCallBack of its plug-in
 *   closeChild(formId, returnData)     the last form shown with that id closes: closedCallBack of its
 *       CloseCallBack (a child FormView whose parent is this view does the same when it is closed)
 *   f7(key, row) -> ListShowParameter  opens the lookup of a base-data field: the BeforeF7SelectListeners of
 *       its BasedataEdit change the list parameter; null when one cancels
 *   clickHyperLink(controlKey, fieldName, row)   HyperLinkClickListeners of an EntryGrid or a BillList
 *   selectTab(tabKey, pageKey)         TabSelectListeners of the Tab
 *   deleteRows(entryKey, rows...)      beforeDeleteRow (cancel keeps the rows), then the rows go
 *   selectEntryRows(gridKey, rows...)  ticks rows of an entry grid
 *   search(currentField, values)       search click in the filter container: its SearchClickListeners (on a
 *       ListView the plug-ins' filterContainerSearchClick), the values become the control filters, then its
 *       SetFilterListeners get them as QFilters (a ListView then reloads its list)
 *   filterF7(fieldName) -> BeforeFilterF7SelectEvent   lookup of a filter container column
 * Reading: getShown() gives every line recorded so far, takeShown() the lines since the last take. A line
 * is "kind: text"; kinds: tip, success, error, confirm, answer, fieldtip, form, f7, filterf7, return, close,
 * closed, visible, enable, title, metadata, cellstyle, tabmessage, combo, mustinput, value, rows, operation,
 * list, filter. Also getShownForms(), getReturnData(), isClosed(), getPageId(), getPlugins(), getModel().
 */
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.events.SetFilterContainerFlatEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IFormView {
    private static final AtomicInteger PAGES = new AtomicInteger();
    private final String formId;
    private final String entityId;
    private final String pageId;
    private final FormShowParameter parameter;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final List<String> shown = new ArrayList<>();
    private int taken;
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<ConfirmCallBackListener> confirms = new ArrayList<>();
    protected final ControlFilters controlFilters = new ControlFilters();
    private AbstractFormDataModel model;
    private IFormView parentView;
    private Object returnData;
    private boolean closed;
    private final IPageCache pageCache = new IPageCache() {
        public String get(String key) {
            return cache.get(key);
        }

        public void put(String key, String value) {
            cache.put(key, value);
        }

        public void remove(String key) {
            cache.remove(key);
        }
    };

    public FormView(String formId, String entityId, FormShowParameter parameter, AbstractFormPlugin... plugins) {
        this.formId = formId;
        this.entityId = entityId;
        this.parameter = parameter == null ? new FormShowParameter() : parameter;
        if (this.parameter.getFormId() == null) {
            this.parameter.setFormId(formId);
        }
        this.pageId = formId + "#" + PAGES.incrementAndGet();
        for (AbstractFormPlugin p : plugins) {
            p.setView(this);
            this.plugins.add(p);
        }
        SessionManager.getCurrent().register(pageId, this);
    }

    public FormView open() {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pk != null) {
            model().setDataEntity(BusinessDataServiceHelper.loadSingle(pk, entityId));
        }
        if (parameter.getStatus() == null && !isList()) {
            parameter.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        }
        EventObject e = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
        for (Control c : new ArrayList<>(controls.values())) {
            if (c instanceof FilterContainer) {
                filterInit((FilterContainer) c);
            }
        }
        if (pk == null && !isList()) {
            plugins.forEach(p -> p.afterCreateNewData(e));
        }
        plugins.forEach(p -> p.beforeBindData(e));
        for (Control c : new ArrayList<>(controls.values())) {
            if (c instanceof BillList) {
                ((BillList) c).refresh();
            }
        }
        EventObject bind = new EventObject(bindSource());
        plugins.forEach(p -> p.afterBindData(bind));
        return this;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
        if (parameter.getParentFormId() == null) {
            parameter.setParentFormId(parentView.getFormShowParameter().getFormId());
        }
    }

    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public String getPageId() {
        return pageId;
    }

    public String getFormId() {
        return formId;
    }

    public void record(String line) {
        shown.add(line);
    }

    public List<String> getShown() {
        return shown;
    }

    public List<String> takeShown() {
        List<String> lines = new ArrayList<>(shown.subList(taken, shown.size()));
        taken = shown.size();
        return lines;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** A value as a line shows it: a referenced object as entity#id. */
    public static String text(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            return obj.getDataEntityType().getName() + "#" + obj.getPkValue();
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }

    protected boolean isList() {
        return false;
    }

    protected AbstractFormDataModel model() {
        if (model == null) {
            model = new AbstractFormDataModel(EntityMetadataCache.getDataEntityType(entityId), this);
        }
        return model;
    }

    protected Object bindSource() {
        return this;
    }

    /** The objects an operation works on: the model's object. */
    protected Object[] operateData() {
        return new Object[]{model().getDataEntity()};
    }

    protected void afterOperation(String operateKey, OperationResult result) {
        if (result.isSuccess()) {
            model().setDataChanged(false);
        }
    }

    /** Before a list of this view queries: a list view adds its filters and asks its plug-ins. */
    public void beforeListQuery(BillList list, SetFilterEvent e) {
    }

    protected void afterSearch() {
    }

    protected void forList(Consumer<AbstractListPlugin> call) {
        if (isList()) {
            for (AbstractFormPlugin p : plugins) {
                if (p instanceof AbstractListPlugin) {
                    call.accept((AbstractListPlugin) p);
                }
            }
        }
    }

    private String entryOf(IDataEntityProperty p) {
        return p == null || p.getParent() == model().getDataEntityType() ? null : p.getParent().getName();
    }

    // ---- host actions ----

    public void setValue(String key, Object value) {
        String entry = entryOf(model().getProperty(key));
        setValue(key, value, entry == null ? 0 : model().getEntryCurrentRowIndex(entry));
    }

    public void setValue(String key, Object value, int row) {
        String entry = entryOf(model().getProperty(key));
        if (entry != null) {
            model().setEntryCurrentRowIndex(entry, row);
        }
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(getControl(key), value, row);
        plugins.forEach(p -> p.beforeFieldPostBack(e));
        if (e.isCancel()) {
            record("value: " + key + " refused " + text(value));
            return;
        }
        model().setValue(key, value, row);
    }

    public void answerConfirm(MessageBoxResult result) {
        if (confirms.isEmpty()) {
            throw new IllegalStateException("No confirm is open on " + formId);
        }
        ConfirmCallBackListener l = confirms.remove(0);
        record("answer: " + l.getCallBackId() + " " + result);
        l.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, l.getCallBackId(), result));
    }

    public void closeChild(String childFormId, Object returnData) {
        for (int i = shownForms.size() - 1; i >= 0; i--) {
            if (childFormId.equals(shownForms.get(i).getFormId())) {
                childClosed(shownForms.get(i), returnData);
                return;
            }
        }
        throw new IllegalStateException("No form " + childFormId + " was shown by " + formId);
    }

    private void childClosed(FormShowParameter child, Object data) {
        record("closed: " + child.getFormId() + " " + data);
        CloseCallBack cb = child.getCloseCallBack();
        if (cb != null && cb.getPlugin() != null) {
            cb.getPlugin().closedCallBack(new ClosedCallBackEvent(this, cb.getActionId(), data));
        }
    }

    public ListShowParameter f7(String key, int row) {
        IDataEntityProperty p = model().getProperty(key);
        String entry = entryOf(p);
        if (entry != null) {
            model().setEntryCurrentRowIndex(entry, row);
        }
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(p instanceof MulBasedataProp ? ((MulBasedataProp) p).getBaseEntityId()
                : ((BasedataProp) p).getBaseEntityId());
        BasedataEdit edit = getControl(key);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, p, list);
        edit.fire(BeforeF7SelectListener.class, l -> l.beforeF7Select(e));
        if (e.isCancel()) {
            record("f7: " + key + " cancelled");
            return null;
        }
        List<Object> ids = new ArrayList<>();
        QueryServiceHelper.query(list.getBillFormId(), "id", list.getListFilterParameter().getAllFilters()
                .toArray(new kd.bos.orm.query.QFilter[0])).forEach(r -> ids.add(r.get("id")));
        record("f7: " + key + " " + list + " rows " + ids);
        return list;
    }

    public void clickHyperLink(String controlKey, String fieldName, int row) {
        Control c = getControl(controlKey);
        if (c instanceof BillList) {
            ((BillList) c).focusRow(row);
        } else {
            model().setEntryCurrentRowIndex(controlKey, row);
        }
        HyperLinkClickEvent e = new HyperLinkClickEvent(c, fieldName, row);
        c.fire(HyperLinkClickListener.class, l -> l.hyperLinkClick(e));
    }

    public void selectTab(String tabKey, String pageKey) {
        Tab tab = getControl(tabKey);
        TabSelectEvent e = new TabSelectEvent(tab, pageKey);
        tab.fire(TabSelectListener.class, l -> l.tabSelected(e));
    }

    public void deleteRows(String entryKey, int... rows) {
        model().deleteEntryRows(entryKey, rows);
    }

    public void selectEntryRows(String gridKey, int... rows) {
        ((EntryGrid) getControl(gridKey)).selectRows(rows);
    }

    private FilterContainer container() {
        for (Control c : controls.values()) {
            if (c instanceof FilterContainer) {
                return (FilterContainer) c;
            }
        }
        throw new IllegalStateException("No filter container on " + formId);
    }

    private void filterInit(FilterContainer c) {
        FilterContainerInitEvent e = new FilterContainerInitEvent(c, c.getColumns());
        SetFilterContainerFlatEvent flat = new SetFilterContainerFlatEvent(c);
        forList(p -> p.filterContainerSetFlat(flat));
        c.fire(FilterContainerInitListener.class, l -> l.filterContainerInit(e));
        forList(p -> p.filterContainerInit(new FilterContainerInitArgs(e)));
        controlFilters.clear();
        for (FilterColumn col : c.getColumns()) {
            if (col instanceof CommonFilterColumn && !((CommonFilterColumn) col).getDefaultValues().isEmpty()) {
                // a column on a reference ("company.name") filters by its id ("company.id"), as a search does
                String name = col.getFieldName();
                controlFilters.setFilter(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) + ".id" : name,
                        ((CommonFilterColumn) col).getDefaultValues());
            }
        }
        record("filter: init " + c.getColumns());
    }

    public void search(String currentField, Map<String, List<Object>> values) {
        FilterContainer c = container();
        List<Map<String, List<Object>>> custom = new ArrayList<>();
        for (Map.Entry<String, List<Object>> v : values.entrySet()) {
            Map<String, List<Object>> item = new HashMap<>();
            item.put("FieldName", new ArrayList<>(Collections.singletonList(v.getKey())));
            item.put("Value", new ArrayList<>(v.getValue()));
            custom.add(item);
        }
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        filterValues.put("customfilter", custom);
        Map<String, Object> current = new HashMap<>();
        if (currentField != null) {
            current.put("FieldName", new ArrayList<>(Collections.singletonList(currentField)));
        }
        SearchClickEvent e = new SearchClickEvent(c, filterValues, current);
        c.fire(SearchClickListener.class, l -> l.search(e));
        forList(p -> p.filterContainerSearchClick(new FilterContainerSearchClickArgs(e)));
        controlFilters.clear();
        for (Map<String, List<Object>> item : custom) {
            controlFilters.setFilter(String.valueOf(item.get("FieldName").get(0)), item.get("Value"));
        }
        SetFilterEvent set = new SetFilterEvent(c, controlFilters.toQFilters());
        c.fire(SetFilterListener.class, l -> l.setFilter(set));
        record("filter: search " + controlFilters + " -> " + set.getQFilters() + " columns " + c.getColumns());
        afterSearch();
    }

    public BeforeFilterF7SelectEvent filterF7(String fieldName) {
        FilterContainer c = container();
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(c, fieldName);
        c.fire(BeforeFilterF7SelectListener.class, l -> l.beforeF7Select(e));
        forList(p -> p.filterContainerBeforeF7Select(e));
        record("filterf7: " + fieldName + (e.getRefEntityId() == null ? "" : " " + e.getRefEntityId()) + " " + e.getQfilters());
        return e;
    }

    // ---- IFormView ----

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            IDataEntityProperty p = model().getProperty(key);
            c = p instanceof MulBasedataProp ? new BasedataEdit(key) : p instanceof EntryProp ? new EntryGrid(key)
                    : p instanceof BasedataProp ? new BasedataEdit(key)
                    : p instanceof ComboProp ? new ComboEdit(key) : p != null ? new FieldEdit(key) : null;
            if (c != null) {
                addControl(c);
            }
        }
        return (T) c;
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public IDataModel getModel() {
        return model();
    }

    public IFormView getParentView() {
        return parentView;
    }

    public String getEntityId() {
        return entityId;
    }

    public void showForm(FormShowParameter shownParameter) {
        if (shownParameter.getParentFormId() == null) {
            shownParameter.setParentFormId(parameter.getFormId());
        }
        shownForms.add(shownParameter);
        record("form: " + shownParameter);
    }

    public void showTipNotification(String text) {
        record("tip: " + text);
    }

    public void showSuccessNotification(String text) {
        record("success: " + text);
    }

    public void showErrorNotification(String text) {
        record("error: " + text);
    }

    public void showConfirm(String text, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        confirms.add(listener);
        record("confirm: " + listener.getCallBackId() + " " + text);
    }

    public void showFieldTip(FieldTip tip) {
        record("fieldtip: " + tip);
    }

    public void setVisible(Boolean visible, String... keys) {
        record("visible: " + visible + " " + Arrays.toString(keys));
    }

    public void setEnable(Boolean enable, String... keys) {
        record("enable: " + enable + " " + Arrays.toString(keys));
    }

    public void setEnable(Boolean enable, int row, String... keys) {
        record("enable: " + enable + " row " + row + " " + Arrays.toString(keys));
    }

    public void setFormTitle(LocaleString title) {
        record("title: " + title);
    }

    public void updateView(String key) {
    }

    public void updateView(String key, int row) {
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        record("metadata: " + key + " " + metadata);
    }

    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate op = new FormOperate(operateKey, option == null ? OperateOption.create() : option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            record("operation: " + operateKey + " cancelled");
            return null;
        }
        OperationResult result = OperationServiceHelper.executeOperate(operateKey, entityId, operateData(), op.getOption());
        record("operation: " + operateKey + " " + result);
        afterOperation(operateKey, result);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, operateKey, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result;
    }

    public void returnDataToParent(Object data) {
        returnData = data;
        record("return: " + data);
    }

    public void close() {
        closed = true;
        record("close");
        if (parentView instanceof FormView) {
            ((FormView) parentView).childClosed(parameter, returnData);
        }
    }
}
