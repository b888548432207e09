/*
 * Stand-in for the platform (kd.bos): a control of a form, known by its key. It keeps its listeners by
 * listener type; the view fires control events through fire(..). What it shows is recorded on its view.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.mvc.form.FormView;

public class Control {
    private final String key;
    protected FormView view;
    private final Map<Class<?>, List<Object>> listeners = new LinkedHashMap<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** Binds the control to its view (FormView.addControl does this). */
    public void setView(FormView view) {
        this.view = view;
    }

    protected <T> void addListener(Class<T> type, T listener) {
        listeners.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
    }

    /** Calls each listener of the given type, in the order they were added. */
    public <T> void fire(Class<T> type, Consumer<T> call) {
        for (Object l : new ArrayList<>(listeners.getOrDefault(type, new ArrayList<>()))) {
            call.accept(type.cast(l));
        }
    }

    protected void record(String line) {
        if (view != null) {
            view.record(line);
        }
    }
}
