/* Stand-in for the platform (kd.bos): a reference to a currency (bd_currency). */
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
    private static final long serialVersionUID = 1L;
}
