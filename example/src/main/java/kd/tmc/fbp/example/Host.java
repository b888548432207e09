package kd.tmc.fbp.example;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ToStringSerializer;

import kd.bos.algo.DataSet;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.IQingDataProvider;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.AppParameterServiceHelper;
import kd.tmc.fbp.servicehelper.ServiceFactory;

/**
 * The example: plays the platform's (host's) part. {@code Host <input.json>} loads the input into the stand-in,
 * runs its steps in order and prints what each step produced.
 * <pre>
 * {"context": {"user": 1, "org": 100, "tenant": "t"},                  RequestContext
 *  "metadata": [{entity JSON as EntityMetadataCache.register takes}],
 *  "sql": ["create table ...", "insert ..."],                         DB.execute (H2)
 *  "data": {"entity": [{"id": 1, "org": 100, "bizdate": "2026-01-31", "entry_x": [{row}]}]},
 *  "params": [{"app": "gm", "org": 100, "key": "k", "value": true}],   app parameters
 *  "steps": [...]}
 * </pre>
 * Data values follow the field kinds (dates "yyyy-MM-dd[ HH:mm:ss]", references as ids, entries as row arrays).
 * Each step may have a "title", printed before what the step produced; an exception prints its class and message.
 * <ul>
 * <li>{"call": "pkg.Class.method", "args": [..], "new": [..]}: a public method, static or on a new instance (made by
 *   the public constructor that takes the "new" arguments, if given); prints the result (after a void method, its
 *   DynamicObject arguments as "arg: ..."), then what the open views now show ("[formId] line").</li>
 * <li>{"service": "name", "method": "m", "args": [..]}: DispatchServiceHelper.invokeBizService("tmc", "fbp", name,
 *   m, args), as another app calls this one.</li>
 * <li>{"open": "formId", "entity": "e" (default formId), "plugins": ["class"], "list": true (ListView "bos_list" of
 *   that bill form), "pkId": 1, "status": "ADDNEW|EDIT|VIEW", "params": {custom params (text as given)},
 *   "parentFormId": "f" (an open view, the parent), "shown": true (opens with the show parameter the parent showed
 *   for this form), "controls": [{"type": "tab|billlist|filtercontainer|filtergrid", "key": "k",
 *   "entity": "e", "columns": ["field", {"field": "f", "default": "v", "options": {"value": "caption"}}]}],
 *   "steps": [..]}: opens the view, then
 *   the sub-steps {"set": "field", "value": v, "row": n} (adds missing entry rows), {"op": "key", "options": {..}},
 *   {"confirm": "Yes|No"}, {"closed": "childFormId", "data": v}, {"f7": "field", "row": n}, {"click": "control",
 *   "field": "name", "row": n}, {"tab": "tabKey", "page": "pageKey"}, {"deleterow": "entry", "rows": [n]},
 *   {"select": [list ids]} (or [rows] with "grid": "k"), {"search": {"field": [values]}, "field": "current"},
 *   {"filter": "field"} (filter F7), {"row": n, "list": "billlistap"} (row click), {"showbill": n}, or any step;
 *   after each it prints what the view now shows (FormView.takeShown).</li>
 * <li>{"validate": "validator class", "entity": "e", "ids": [..], "op": "save", "options": {..}}: the validator
 *   on stored bills with these option variables; prints the error messages.</li>
 * <li>{"report": "data plug-in", "form": "formId", "entity": "filter entity", "plugins": [..], "params": {..},
 *   "filter": {"field": value}, "steps": [..]}: the report form with the filter panel "reportfilterap", the
 *   filter values set, searched (the rows printed), then the sub-steps.</li>
 * <li>{"qing": "Qing plug-in", "form": "formId", "entity": "e", "filter": {..}, "start": 1, "limit": 100,
 *   "steps": [..]}: opens the page, runs the sub-steps, stores the filter, prints getMeta columns, getData rows.</li>
 * </ul>
 * Arguments take the parameter types of the method chosen by name, count and convertibility: numbers to
 * long/int/BigDecimal, text to String, Date, enum constant, Class or QFilter ("org = 100"), arrays to arrays (varargs
 * too) or lists, {"entity": e, "id": n} to the stored object, {"entity": e, "ids": [..]} to DynamicObject[],
 * {"entity": e, "new": {values}} to a new object not saved, {"view": "formId"} to the view opened last with that
 * form id or its model (none open: a new one, with "entity" and "pkId" if given), other objects to a Map or to a bean
 * through its setters (values converted in the same way).
 * Untyped values (Object, map values, params, data) become Long, BigDecimal, String, Date (date text), List, Map.
 * Results print as rows (DataSet, DynamicObjects), a pair as "(left, right)", by their own toString, or as JSON.
 */
public class Host {
    private static final Object NO = new Object();
    private static final Map<String, FormView> VIEWS = new HashMap<>();
    private static final SerializeConfig JSON_CONFIG = new SerializeConfig();

    public static void main(String[] args) throws Exception {
        JSON_CONFIG.put(DynamicObject.class, ToStringSerializer.instance);
        JSONObject in = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8),
                Feature.OrderedField);
        JSONObject ctx = in.getJSONObject("context");
        if (ctx != null) {
            RequestContext.get().setCurrUserId(ctx.getLongValue("user"));
            RequestContext.get().setOrgId(ctx.getLongValue("org"));
            RequestContext.get().setTenantId(ctx.getString("tenant"));
        }
        for (Object m : list(in, "metadata")) {
            EntityMetadataCache.register(JSON.toJSONString(m));
        }
        for (Object sql : list(in, "sql")) {
            DB.execute(DBRoute.of("example"), (String) sql);
        }
        if (in.containsKey("data")) {
            for (Map.Entry<String, Object> e : in.getJSONObject("data").entrySet()) {
                for (Object o : (JSONArray) e.getValue()) {
                    SaveServiceHelper.save(new DynamicObject[]{fill(BusinessDataServiceHelper.newDynamicObject(e.getKey()), (JSONObject) o)});
                }
            }
        }
        for (Object o : list(in, "params")) {
            JSONObject p = (JSONObject) o;
            AppParameterServiceHelper.setAppParameter(p.getString("app"), p.getLongValue("org"), p.getString("key"), plain(p.get("value")));
        }
        for (Object o : list(in, "steps")) {
            JSONObject s = (JSONObject) o;
            String kind = Stream.of("call", "service", "open", "validate", "report", "qing").filter(s::containsKey).findFirst().orElse("");
            System.out.println("== " + (s.containsKey("title") ? s.getString("title") : kind + " " + s.getString(kind)));
            run(s, "  ");
        }
    }

    private static DynamicObject fill(DynamicObject obj, JSONObject json) {
        for (Map.Entry<String, Object> e : json.entrySet()) {
            IDataEntityProperty p = obj.getDataEntityType().getProperty(e.getKey());
            if (p instanceof EntryProp) {
                for (Object row : (JSONArray) e.getValue()) {
                    fill(obj.getDynamicObjectCollection(e.getKey()).addNew(), (JSONObject) row);
                }
            } else {
                obj.set(e.getKey(), fieldValue(p, e.getValue()));
            }
        }
        return obj;
    }

    /** Runs one step and prints what it produced; an exception ends only this step. */
    private static void run(JSONObject s, String indent) {
        try {
            if (s.containsKey("call")) {
                String call = s.getString("call");
                Class<?> type = Class.forName(call.substring(0, call.lastIndexOf('.')));
                Method m = choose(type, call.substring(call.lastIndexOf('.') + 1), list(s, "args"));
                Object target = Modifier.isStatic(m.getModifiers()) ? null
                        : s.containsKey("new") ? construct(type, list(s, "new")) : create(type.getName());
                Object[] values = convert(m, list(s, "args"));
                print(indent, m.invoke(target, values));
                for (Object v : m.getReturnType() == void.class ? values : new Object[0]) {
                    if (v instanceof DynamicObject || v instanceof DynamicObject[]) {
                        print(indent + "arg: ", v);
                    }
                }
                printViews(indent);
            } else if (s.containsKey("service")) {
                String name = s.getString("service");
                Method m = choose(ServiceFactory.getService(name).getClass(), s.getString("method"), list(s, "args"));
                print(indent, DispatchServiceHelper.invokeBizService("tmc", "fbp", name, m.getName(), convert(m, list(s, "args"))));
            } else if (s.containsKey("validate")) {
                AbstractValidator validator = (AbstractValidator) create(s.getString("validate"));
                List<ExtendedDataEntity> bills = new ArrayList<>();
                for (Object id : list(s, "ids")) {
                    bills.add(new ExtendedDataEntity(BusinessDataServiceHelper.loadSingle(plain(id), s.getString("entity"))));
                }
                validator.prepare(s.getString("op"), option(s.getJSONObject("options")), bills.toArray(new ExtendedDataEntity[0]));
                validator.validate();
                validator.getErrors().forEach((bill, messages) -> messages.forEach(msg ->
                        System.out.println(indent + bill.getDataEntity().getPkValue() + ": " + msg)));
                System.out.print(validator.getErrors().isEmpty() ? indent + "no errors\n" : "");
            } else if (s.containsKey("open") || s.containsKey("report") || s.containsKey("qing")) {
                open(s, indent);
            } else {
                throw new IllegalArgumentException("Unknown step " + s.toJSONString());
            }
        } catch (Throwable t) {
            error(indent, t);
            printViews(indent);
        }
    }

    private static void error(String indent, Throwable t) {
        Throwable e = t instanceof InvocationTargetException || t instanceof ExceptionInInitializerError ? t.getCause() : t;
        System.out.println(indent + "! " + e.getClass().getName() + ": " + e.getMessage());
    }

    private static void open(JSONObject s, String indent) throws Exception {
        boolean report = s.containsKey("report");
        boolean qing = s.containsKey("qing");
        String form = s.getString(report || qing ? "form" : "open");
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        for (Object p : qing ? new JSONArray().fluentAdd(s.get("qing")).fluentAddAll(list(s, "plugins")) : list(s, "plugins")) {
            plugins.add((AbstractFormPlugin) create((String) p));
        }
        FormShowParameter parameter = s.getBooleanValue("list") ? new ListShowParameter() : report ? new ReportShowParameter() : new BillShowParameter();
        FormView parent = VIEWS.get(s.getString("parentFormId"));
        for (FormShowParameter shown : s.getBooleanValue("shown") ? parent.getShownForms() : new ArrayList<FormShowParameter>()) {
            parameter = form.equals(shown.getFormId()) ? shown : parameter;
        }
        if (s.containsKey("pkId")) {
            ((BillShowParameter) parameter).setPkId(plain(s.get("pkId")));
        }
        if (s.containsKey("status")) {
            parameter.setStatus(OperationStatus.valueOf(s.getString("status")));
        }
        for (Map.Entry<String, Object> e : (s.containsKey("params") ? s.getJSONObject("params") : new JSONObject()).entrySet()) {
            parameter.setCustomParam(e.getKey(), e.getValue() instanceof String ? e.getValue() : plain(e.getValue()));
        }
        String entity = s.containsKey("entity") ? s.getString("entity") : form;
        AbstractFormPlugin[] array = plugins.toArray(new AbstractFormPlugin[0]);
        FormView view = parameter instanceof ListShowParameter ? new ListView(form, entity, (ListShowParameter) parameter, array)
                : new FormView(form, entity, parameter, array);
        if (parent != null) {
            view.setParentView(parent);
        }
        for (Object o : list(s, "controls")) {
            JSONObject c = (JSONObject) o;
            String key = c.getString("key");
            switch (c.getString("type")) {
                case "tab":
                    view.addControl(new Tab(key));
                    break;
                case "filtergrid":
                    view.addControl(new FilterGrid(key));
                    break;
                case "billlist":
                    view.addControl(new BillList(key, c.getString("entity"), c.getString("entity")));
                    break;
                default:
                    FilterContainer container = view.getControl(key) instanceof FilterContainer ? view.getControl(key) : new FilterContainer(key);
                    container.setBillFormId(c.containsKey("entity") ? c.getString("entity") : entity);
                    List<CommonFilterColumn> columns = new ArrayList<>();
                    for (Object col : list(c, "columns")) {
                        JSONObject spec = col instanceof String ? new JSONObject().fluentPut("field", col) : (JSONObject) col;
                        columns.add(new CommonFilterColumn(spec.getString("field")));
                        if (spec.containsKey("default")) {
                            columns.get(columns.size() - 1).setDefaultValue(spec.getString("default"));
                        }
                        for (Map.Entry<String, Object> option : (spec.containsKey("options") ? spec.getJSONObject("options") : new JSONObject()).entrySet()) {
                            columns.get(columns.size() - 1).getComboItems().add(new ComboItem(new LocaleString(String.valueOf(option.getValue())), option.getKey()));
                        }
                    }
                    container.setColumns(columns.toArray(new CommonFilterColumn[0]));
                    view.addControl(container);
            }
        }
        if (report) {
            view.addControl(new ReportFilter("reportfilterap", (AbstractReportListDataPlugin) create(s.getString("report"))));
        }
        VIEWS.put(view.getFormId(), view.open());
        printShown(view, indent);
        if (report) {
            for (Map.Entry<String, Object> e : (s.containsKey("filter") ? s.getJSONObject("filter") : new JSONObject()).entrySet()) {
                view.setValue(e.getKey(), fieldValue(view.getModel().getProperty(e.getKey()), e.getValue()));
            }
            ((ReportFilter) view.getControl("reportfilterap")).search();
            printShown(view, indent);
        }
        for (Object o : list(s, "steps")) {
            JSONObject sub = (JSONObject) o;
            System.out.println(indent + "- " + (sub.containsKey("title") ? sub.getString("title") : sub.toJSONString()));
            try {
                subStep(view, sub, indent + "  ");
            } catch (Throwable t) {
                error(indent + "  ", t);
            }
            printShown(view, indent + "  ");
        }
        if (qing) {
            IQingDataProvider provider = (IQingDataProvider) plugins.get(0);
            provider.getClass().getMethod("setFilterParameter", String.class).invoke(provider, JSON.toJSONString(s.get("filter")));
            List<String> columns = new ArrayList<>();
            for (Field f : provider.getMeta(view.getPageId()).getColumns()) {
                columns.add(f.getKey());
            }
            System.out.println(indent + "columns: " + columns);
            int start = s.containsKey("start") ? s.getIntValue("start") : 1;
            for (Object[] row : provider.getData(view.getPageId(), start, s.containsKey("limit") ? s.getIntValue("limit") : 100).getRows()) {
                System.out.println(indent + "row: " + show(Arrays.asList(row)));
            }
            printShown(view, indent);
        }
    }

    private static void subStep(FormView view, JSONObject s, String indent) {
        int row = s.getIntValue("row");
        if (s.containsKey("set")) {
            IDataModel model = view.getModel();
            IDataEntityProperty p = model.getProperty(s.getString("set"));
            while (s.containsKey("row") && p.getParent() != model.getDataEntityType() && model.getEntryRowCount(p.getParent().getName()) <= row) {
                model.createNewEntryRow(p.getParent().getName());
            }
            if (s.containsKey("row")) {
                view.setValue(s.getString("set"), fieldValue(p, s.get("value")), row);
            } else {
                view.setValue(s.getString("set"), fieldValue(p, s.get("value")));
            }
        } else if (s.containsKey("op")) {
            view.invokeOperation(s.getString("op"), option(s.getJSONObject("options")));
        } else if (s.containsKey("confirm")) {
            view.answerConfirm(MessageBoxResult.valueOf(s.getString("confirm")));
        } else if (s.containsKey("closed")) {
            view.closeChild(s.getString("closed"), plain(s.get("data")));
        } else if (s.containsKey("f7")) {
            view.f7(s.getString("f7"), row);
        } else if (s.containsKey("click")) {
            view.clickHyperLink(s.getString("click"), s.getString("field"), row);
        } else if (s.containsKey("tab")) {
            view.selectTab(s.getString("tab"), s.getString("page"));
        } else if (s.containsKey("deleterow")) {
            view.deleteRows(s.getString("deleterow"), ints(list(s, "rows")));
        } else if (s.containsKey("select") && s.containsKey("grid")) {
            view.selectEntryRows(s.getString("grid"), ints(list(s, "select")));
        } else if (s.containsKey("select")) {
            ((ListView) view).selectRows(((List<?>) plain(s.get("select"))).toArray());
        } else if (s.containsKey("search")) {
            Map<String, List<Object>> values = new LinkedHashMap<>();
            s.getJSONObject("search").forEach((k, v) -> values.put(k, new ArrayList<>((List<?>) plain(v))));
            view.search(s.getString("field"), values);
        } else if (s.containsKey("filter")) {
            view.filterF7(s.getString("filter"));
        } else if (s.containsKey("showbill")) {
            ((ListView) view).showBill(s.getIntValue("showbill"));
        } else if (s.containsKey("row")) {
            ((ListView) view).clickRow(s.containsKey("list") ? s.getString("list") : "billlistap", row);
        } else {
            run(s, indent);
        }
    }

    private static void printShown(FormView view, String indent) {
        view.takeShown().forEach(line -> System.out.println(indent + line));
    }

    /** What every view opened so far now shows (after a call that may have been given one). */
    private static void printViews(String indent) {
        VIEWS.values().forEach(view -> printShown(view, indent + "[" + view.getFormId() + "] "));
    }

    private static void print(String indent, Object result) {
        Object value = result instanceof DynamicObject[] ? Arrays.asList((Object[]) result) : result;
        if (value instanceof DataSet || value instanceof Collection && !((Collection<?>) value).isEmpty()
                && ((Collection<?>) value).iterator().next() instanceof DynamicObject) {
            ((Iterable<?>) value).forEach(o -> System.out.println(indent + (value instanceof DataSet ? "row: " : "") + o));
        } else {
            System.out.println(indent + show(value));
        }
    }

    private static String show(Object v) {
        if (v instanceof Map.Entry) {
            return "(" + show(((Map.Entry<?, ?>) v).getKey()) + ", " + show(((Map.Entry<?, ?>) v).getValue()) + ")";
        }
        boolean own = v != null && !(v instanceof Collection || v instanceof Map || v instanceof Date || v.getClass().isArray())
                && Arrays.stream(v.getClass().getMethods()).anyMatch(m -> m.getName().equals("toString") && m.getParameterCount() == 0 && m.getDeclaringClass() != Object.class);
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v == null || own ? String.valueOf(v)
                : JSON.toJSONString(v, JSON_CONFIG, SerializerFeature.WriteDateUseDateFormat, SerializerFeature.DisableCircularReferenceDetect);
    }

    // ---- conversion ----

    private static JSONArray list(JSONObject o, String key) {
        return o.containsKey(key) ? o.getJSONArray(key) : new JSONArray();
    }

    private static Object create(String className) throws Exception {
        Constructor<?> c = Class.forName(className).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** A new instance by the public constructor that takes the arguments. */
    private static Object construct(Class<?> type, JSONArray args) throws Exception {
        for (Constructor<?> c : type.getConstructors()) {
            Object[] values = c.getParameterCount() == args.size() ? convert(c, args) : null;
            if (values != null) {
                return c.newInstance(values);
            }
        }
        throw new IllegalArgumentException("No constructor of " + type.getName() + " takes " + args);
    }

    private static int[] ints(JSONArray a) {
        return a.stream().mapToInt(o -> ((Number) o).intValue()).toArray();
    }

    private static OperateOption option(JSONObject options) {
        OperateOption option = OperateOption.create();
        if (options != null) {
            options.forEach((k, v) -> option.setVariableValue(k, String.valueOf(v)));
        }
        return option;
    }

    /** A value for a field: date text parsed; otherwise as the object's setter converts it. */
    private static Object fieldValue(IDataEntityProperty p, Object v) {
        return p instanceof DateProp && v instanceof String ? date((String) v) : p == null || v instanceof JSON ? plain(v) : v;
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + text);
        }
    }

    private static boolean isDate(Object v) {
        return v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    }

    /** The stored object(s) or the view a JSON object names; null when it names none. */
    private static Object reference(JSONObject o) {
        if (o.containsKey("view") && Arrays.asList("view", "entity", "pkId").containsAll(o.keySet())) {
            if (!VIEWS.containsKey(o.getString("view"))) {
                BillShowParameter parameter = new BillShowParameter();
                parameter.setPkId(plain(o.get("pkId")));
                String entity = o.containsKey("entity") ? o.getString("entity") : o.getString("view");
                VIEWS.put(o.getString("view"), new FormView(o.getString("view"), entity, parameter).open());
            }
            return VIEWS.get(o.getString("view"));
        }
        if (o.size() == 2 && o.containsKey("entity") && o.containsKey("new")) {
            return fill(BusinessDataServiceHelper.newDynamicObject(o.getString("entity")), o.getJSONObject("new"));
        }
        if (o.size() != 2 || !o.containsKey("entity") || !o.containsKey("id") && !o.containsKey("ids")) {
            return null;
        }
        List<DynamicObject> objs = new ArrayList<>();
        for (Object id : o.containsKey("id") ? new JSONArray().fluentAdd(o.get("id")) : o.getJSONArray("ids")) {
            objs.add(BusinessDataServiceHelper.loadSingle(plain(id), o.getString("entity")));
        }
        return o.containsKey("id") ? objs.get(0) : objs.toArray(new DynamicObject[0]);
    }

    /** A JSON value without a target type: Long, BigDecimal, Date, String, List, Map or a referenced object. */
    private static Object plain(Object v) {
        if (v instanceof Integer || v instanceof BigInteger) {
            return ((Number) v).longValue();
        }
        if (v instanceof JSONArray) {
            List<Object> items = new ArrayList<>();
            ((JSONArray) v).forEach(o -> items.add(plain(o)));
            return items;
        }
        if (v instanceof JSONObject && reference((JSONObject) v) == null) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) v).forEach((k, o) -> map.put(k, plain(o)));
            return map;
        }
        return v instanceof JSONObject ? reference((JSONObject) v) : isDate(v) ? date((String) v) : v;
    }

    /** The public method of that name and argument count whose parameters take the arguments; Object parameters last, then by signature. */
    private static Method choose(Class<?> type, String name, JSONArray args) {
        Method[] methods = type.getMethods();
        Arrays.sort(methods, Comparator.<Method>comparingLong(m -> Arrays.stream(m.getParameterTypes()).filter(t -> t == Object.class).count())
                .thenComparing(Method::toString));
        for (Method m : methods) {
            if (m.getName().equals(name) && m.getParameterCount() == args.size() && convert(m, args) != null) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new IllegalArgumentException("No method " + type.getName() + "." + name + " takes " + args);
    }

    private static Object[] convert(Executable m, JSONArray args) {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = to(args.get(i), m.getGenericParameterTypes()[i]);
            if (values[i] == NO) {
                return null;
            }
        }
        return values;
    }

    /** The JSON value as the given type, or NO when it does not convert. */
    private static Object to(Object v, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType()
                : type instanceof Class ? type : type instanceof GenericArrayType ? Object[].class : Object.class);
        Type[] typeArgs = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
        boolean whole = v instanceof Integer || v instanceof Long || v instanceof BigInteger;
        Object ref = v instanceof JSONObject ? reference((JSONObject) v) : null;
        if (v == null || ref != null || c == Object.class) {
            ref = ref instanceof FormView && IDataModel.class.isAssignableFrom(c) ? ((FormView) ref).getModel() : ref;
            return v == null ? (c.isPrimitive() ? NO : null) : c == Object.class ? plain(v) : c.isInstance(ref) ? ref : NO;
        }
        if (c == long.class || c == Long.class || c == int.class || c == Integer.class) {
            return !whole ? NO : c == long.class || c == Long.class ? (Object) ((Number) v).longValue() : (Object) ((Number) v).intValue();
        }
        if (c == BigDecimal.class) {
            return v instanceof Number ? new BigDecimal(v.toString()) : NO;
        }
        if (c == boolean.class || c == Boolean.class || c == String.class) {
            return (c == String.class ? v instanceof String : v instanceof Boolean) ? v : NO;
        }
        if (c == QFilter.class && v instanceof String) {
            return QFilter.of((String) v);
        }
        if (c == Date.class) {
            return isDate(v) ? date((String) v) : NO;
        }
        if ((c.isEnum() || c == Class.class) && v instanceof String) {
            try {
                return c == Class.class ? Class.forName((String) v) : enumConstant(c, (String) v);
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                return NO;
            }
        }
        if (v instanceof JSONArray && (c.isArray() || c.isAssignableFrom(ArrayList.class) || c.isAssignableFrom(LinkedHashSet.class))) {
            Type itemType = c.isArray() ? c.getComponentType() : typeArgs.length > 0 ? typeArgs[0] : Object.class;
            Collection<Object> items = c.isAssignableFrom(ArrayList.class) || c.isArray() ? new ArrayList<>() : new LinkedHashSet<>();
            for (Object o : (JSONArray) v) {
                items.add(to(o, itemType));
            }
            if (items.contains(NO) || !c.isArray()) {
                return items.contains(NO) ? NO : items;
            }
            Object array = Array.newInstance(c.getComponentType(), items.size());
            int i = 0;
            for (Object item : items) {
                Array.set(array, i++, item);
            }
            return array;
        }
        if (v instanceof JSONObject && c.isAssignableFrom(LinkedHashMap.class)) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) v).forEach((k, o) -> map.put(k, to(o, typeArgs.length > 1 ? typeArgs[1] : Object.class)));
            return map.containsValue(NO) ? NO : map;
        }
        return v instanceof JSONObject && !c.isInterface() ? bean(c, (JSONObject) v) : NO;
    }

    /** A new bean whose setters take the object's values (converted as arguments are), or NO. */
    private static Object bean(Class<?> c, JSONObject v) {
        try {
            Object bean = c.getConstructor().newInstance();
            for (Map.Entry<String, Object> e : v.entrySet()) {
                String name = "set" + Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
                Method setter = Arrays.stream(c.getMethods()).filter(m -> m.getName().equals(name) && m.getParameterCount() == 1)
                        .findFirst().orElseThrow(() -> new IllegalArgumentException(name));
                Object value = to(e.getValue(), setter.getGenericParameterTypes()[0]);
                if (value == NO) {
                    return NO;
                }
                setter.invoke(bean, value);
            }
            return bean;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return NO;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumConstant(Class<?> c, String name) {
        return Enum.valueOf((Class) c, name);
    }
}
