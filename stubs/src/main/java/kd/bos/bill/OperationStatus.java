/* Stand-in for the platform (kd.bos): the status a form is opened in. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
