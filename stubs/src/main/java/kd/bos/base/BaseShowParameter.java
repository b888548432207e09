/* Stand-in for the platform (kd.bos): parameters to show a base-data record. */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
