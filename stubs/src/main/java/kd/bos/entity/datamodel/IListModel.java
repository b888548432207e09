/* Stand-in for the platform (kd.bos): the model of a list. */
package kd.bos.entity.datamodel;

public interface IListModel {
}
