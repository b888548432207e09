/* Stand-in for the platform (kd.bos): the context a filter container runs in. */
package kd.bos.list;

public class ControlContext {
}
