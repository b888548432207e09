/* Stand-in for the platform (kd.bos): the open pages of the session, by page id (each FormView registers itself). */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public void register(String pageId, IFormView view) {
        views.put(pageId, view);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return views.get(pageId);
    }
}
