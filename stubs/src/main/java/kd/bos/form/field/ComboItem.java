/* Stand-in for the platform (kd.bos): an item of a drop-down: caption and value; equal when both are. */
package kd.bos.form.field;

import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private LocaleString caption;
    private String value;

    public ComboItem() {
    }

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private String captionText() {
        return caption == null ? null : caption.getLocaleValue();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ComboItem && Objects.equals(value, ((ComboItem) o).value)
                && Objects.equals(captionText(), ((ComboItem) o).captionText());
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, captionText());
    }

    @Override
    public String toString() {
        return value + "(" + captionText() + ")";
    }
}
