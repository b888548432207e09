/*
 * Stand-in for the platform (kd.bos): the data model of a form, plain and in memory: one DynamicObject of the
 * form's entity. setValue tells the form's plug-ins (propertyChanged) when a value changes, except between
 * beginInit and endInit; a base-data field set to an id then holds the object loaded from the store. Entry
 * fields are read and written on a row, or on the entry's current row. Deleting entry rows asks the plug-ins
 * first (beforeDeleteRow, outside beginInit/endInit). Each change is recorded on the view.
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;

public class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private final FormView view;
    private DynamicObject data;
    private int init;
    private boolean dataChanged;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public AbstractFormDataModel(MainEntityType type, FormView view) {
        this.type = type;
        this.view = view;
        this.data = new DynamicObject(type);
    }

    /** Puts a loaded object into the model (the view does this when it opens a stored bill). */
    public void setDataEntity(DynamicObject data) {
        this.data = data;
    }

    public void beginInit() {
        init++;
    }

    public void endInit() {
        if (init > 0) {
            init--;
        }
    }

    private String entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType().getProperty(key) != null) {
                return p.getName();
            }
        }
        return null;
    }

    public IDataEntityProperty getProperty(String key) {
        String entry = entryOf(key);
        return entry == null ? type.getProperty(key)
                : ((EntryProp) type.getProperty(entry)).getDynamicCollectionItemPropertyType().getProperty(key);
    }

    public Object getValue(String key) {
        String entry = entryOf(key);
        if (entry == null) {
            return data.get(key);
        }
        int row = getEntryCurrentRowIndex(entry);
        return row < getEntryRowCount(entry) ? getEntryRowEntity(entry, row).get(key) : null;
    }

    public Object getValue(String key, int row) {
        String entry = entryOf(key);
        if (entry == null && key.equals(type.getPrimaryKey().getName())) {
            // the key read on a row is the key of that row of the first entry
            entry = type.getProperties().stream().filter(p -> p instanceof EntryProp).map(IDataEntityProperty::getName)
                    .findFirst().orElse(null);
        }
        return entry == null ? data.get(key) : getEntryRowEntity(entry, row).get(key);
    }

    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        DynamicObject target = entry == null ? data : getEntryRowEntity(entry, row);
        Object old = target.get(key);
        target.set(key, value);
        Object now = target.get(key);
        if (same(old, now)) {
            return;
        }
        dataChanged = true;
        view.record("value: " + key + (entry == null ? "" : "[" + row + "]") + " = " + FormView.text(now));
        IDataEntityProperty p = getProperty(key);
        if (init == 0 && p != null) {
            PropertyChangedArgs args = new PropertyChangedArgs(p,
                    new ChangeData[]{new ChangeData(entry == null ? 0 : row, old, now)});
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                plugin.propertyChanged(args);
            }
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        // Only a bare row is added: no default values are filled in and no plug-in hears of it,
        // where the platform raises its add-row events to the form's plug-ins.
        rows.addNew();
        int row = rows.size() - 1;
        currentRows.put(entryKey, row);
        dataChanged = true;
        view.record("rows: " + entryKey + " added row " + row);
        return row;
    }

    /** Adds one row per row of the setter, with the setter's fields set. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] added = new int[setter.rows.size()];
        for (int r = 0; r < added.length; r++) {
            // Values go straight onto the new rows, so no propertyChanged or add-row event reaches
            // the plug-ins and the current row index is left where it was, whereas the platform
            // tells plug-ins of added rows.
            DynamicObject row = rows.addNew();
            Object[] values = setter.rows.get(r);
            for (int f = 0; f < setter.fields.size() && f < values.length; f++) {
                row.set(setter.fields.get(f), values[f]);
            }
            added[r] = rows.size() - 1;
        }
        dataChanged = true;
        view.record("rows: " + entryKey + " added " + rows.subList(rows.size() - added.length, rows.size()));
        return added;
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
        dataChanged = true;
        view.record("rows: " + entryKey + " cleared");
    }

    public void deleteEntryRows(String entryKey, int[] rows) {
        if (init == 0) {
            BeforeDeleteRowEventArgs e = new BeforeDeleteRowEventArgs((EntryProp) type.getProperty(entryKey), rows);
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                plugin.beforeDeleteRow(e);
            }
            if (e.isCancel()) {
                view.record("rows: " + entryKey + " " + Arrays.toString(rows) + " not deleted");
                return;
            }
        }
        // Once the rows are removed, plug-ins get no after-delete event as they would on the
        // platform; only beforeDeleteRow is raised here.
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
        for (int i = 0; i < entry.size(); i++) {
            entry.get(i).set("seq", i + 1);
        }
        dataChanged = true;
        view.record("rows: " + entryKey + " " + Arrays.toString(rows) + " deleted");
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
