/*
 * Checks FeeInfoConstant's two lookups, with every key read from ProductTypeEnum: the amount-field
 * map is keyed by a product's form id and the currency-field map by its entity name.
 */
package kd.tmc.fbp.common.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.tmc.fbp.common.enums.ProductTypeEnum;

/**
 * FeeInfoConstant's field maps, loaded through ProductTypeEnum.
 */
public class FeeInfoConstantTest {

    @Test // Amount field by product form id, currency field by entity name; unknown keys give null
    public void fieldsByProductForm() {
        assertEquals("drawamount", FeeInfoConstant.formIdAmtKeyMap.get(ProductTypeEnum.LOANBILL_E_L.getId()));
        assertEquals("arrivalamount", FeeInfoConstant.formIdAmtKeyMap.get(ProductTypeEnum.LC_PRESENT.getId()));
        assertEquals("amount", FeeInfoConstant.formIdAmtKeyMap.get(ProductTypeEnum.LC_CHANGE.getId()));
        assertEquals("amounttotal", FeeInfoConstant.formIdAmtKeyMap.get(ProductTypeEnum.CDM_PAYABLEBILL_AP_MANUAL.getId()));
        assertEquals("originalvalue", FeeInfoConstant.formIdAmtKeyMap.get(ProductTypeEnum.GM_PLEDGEBILL.getId()));
        // SWAP has no amount field mapped, so its form id finds nothing.
        assertNull(FeeInfoConstant.formIdAmtKeyMap.get(ProductTypeEnum.SWAP.getId()));
        assertEquals("currency", FeeInfoConstant.formIdCurrencyKeyMap.get(ProductTypeEnum.LOANBILL_B_L.getEntity()));
        assertEquals("buyoutcurrency", FeeInfoConstant.formIdCurrencyKeyMap.get(ProductTypeEnum.LC_FORFAIT.getEntity()));
        assertEquals("currency", FeeInfoConstant.formIdCurrencyKeyMap.get(ProductTypeEnum.SCF_FIN_DEBTS.getEntity()));
        // The same loan product looked up by form id instead of entity name misses, which shows
        // the two maps use different keys.
        assertNull(FeeInfoConstant.formIdCurrencyKeyMap.get(ProductTypeEnum.LOANBILL_B_L.getId()));
    }
}
