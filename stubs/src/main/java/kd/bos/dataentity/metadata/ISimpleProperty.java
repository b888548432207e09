/* Stand-in for the platform (kd.bos): a property holding a plain value. */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
