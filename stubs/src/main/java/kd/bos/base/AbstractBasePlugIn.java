/* Stand-in for the platform (kd.bos): base of base-data edit-form plug-ins. */
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class AbstractBasePlugIn extends AbstractBillPlugIn {
}
