/* Stand-in for the platform (kd.bos): the kind of a confirm box. */
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
