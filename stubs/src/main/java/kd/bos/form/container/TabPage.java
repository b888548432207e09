/* Stand-in for the platform (kd.bos): a page of a tab; a message set on it is recorded. */
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class TabPage extends Control {
    public TabPage(String key) {
        super(key);
    }

    public void setMessage(String message) {
        record("tabmessage " + getKey() + ": " + message);
    }
}
