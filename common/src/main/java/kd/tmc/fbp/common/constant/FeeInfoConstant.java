/*
 * Gathers the field names and form ids that fee handling looks up for each business form. Two
 * lookup tables, filled once in the static initializer when the class loads, give for a form the
 * name of the field holding its amount and the name of the field holding its currency. Two fixed
 * lists name the forms that take part in batch fee input and in fee sharing. The remaining
 * constants are plain string keys.
 */
package kd.tmc.fbp.common.constant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.tmc.fbp.common.enums.ProductTypeEnum;

/**
 * @Description 费用
 */
public class FeeInfoConstant {


    /**
     * Plain string values: the two HEAD_ constants hold lower-case names such as totalfeeamount,
     * unlike the camel-case billFormId and selectedRowBillNo.
     */
    public static final String BILL_FORM_ID = "billFormId";
    public static final String SELECTED_ROW_BILL_NO = "selectedRowBillNo";
    public static final String HEAD_TOTAL_FEE_AMOUNT = "totalfeeamount";
    public static final String HEAD_GENERAL_FEE_RATE = "generalfeerate";
    public static final String OK = "OK";
    /**
     * Both maps are public, non-final, unsynchronized HashMaps, so a write from anywhere after
     * class loading changes what every later lookup sees, and a key that is not in a map makes get
     * return null.
     */
    public static Map<String, String> formIdAmtKeyMap = new HashMap<>();
    public static Map<String, String> formIdCurrencyKeyMap = new HashMap<>();


    static {
        // Keys of the amount map come from ProductTypeEnum.getId(). For example, the present and
        // forfaiting forms read their amount from arrivalamount, the pledge bill reads
        // originalvalue, and the manual payable-bill apply form reads amounttotal.
        formIdAmtKeyMap.put(ProductTypeEnum.LOANBILL_B_L.getId(), "drawamount");
        formIdAmtKeyMap.put(ProductTypeEnum.LOANBILL_E_L.getId(), "drawamount");
        formIdAmtKeyMap.put(ProductTypeEnum.LOANCONTRACT_BL_L.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.LOANCONTRACT_IC_L.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.LOANBILL_BOND.getId(), "drawamount");
        formIdAmtKeyMap.put(ProductTypeEnum.LOANCONTRACT_BO.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.LC_ARRIVAL.getId(), "arrivalamount");
        formIdAmtKeyMap.put(ProductTypeEnum.LC_LETTER.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.LC_CHANGE.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.LC_UNSUBMIT.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.LC_ACTIVE.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.LC_CLOSE.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.LC_APPLY.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.LC_RECEIPT.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.LC_PRESENT.getId(), "arrivalamount");
        formIdAmtKeyMap.put(ProductTypeEnum.LC_FORFAIT.getId(), "arrivalamount");
        formIdAmtKeyMap.put(ProductTypeEnum.GM_LETTEROFGUARANTEE.getId(),"amount");
        formIdAmtKeyMap.put(ProductTypeEnum.GM_PLEDGEBILL.getId(),"originalvalue");
        formIdAmtKeyMap.put(ProductTypeEnum.CDM_DRAFTTRADEBILL.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.CDM_PAYABLEBILL_APPLY.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.CDM_PAYABLEBILL_AP_MANUAL.getId(), "amounttotal");
        formIdAmtKeyMap.put(ProductTypeEnum.CDM_PAYABLEBILL.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.CDM_RECEIVABLEBILL.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.SCF_FIN_CREDIT.getId(), "amount");
        formIdAmtKeyMap.put(ProductTypeEnum.SCF_FIN_DEBTS.getId(), "amount");

        // Keys of the currency map are mostly literal form ids rather than getId() values, so the
        // two maps can need different keys for one form, and a form listed in one map can be
        // absent from the other.
        formIdCurrencyKeyMap.put("cfm_loanbill", "currency");
        formIdCurrencyKeyMap.put("cfm_loancontractbill", "currency");
        formIdCurrencyKeyMap.put("cfm_loancontract_bo", "currency");
        formIdCurrencyKeyMap.put("cfm_loanbill_bond", "currency");
        formIdCurrencyKeyMap.put("gm_letterofguarantee", "currency");
        formIdCurrencyKeyMap.put("gm_pledgebill", "currencyid");
        formIdCurrencyKeyMap.put("lc_lettercredit", "currency");
        formIdCurrencyKeyMap.put("lc_bizapply", "currency");
        // Forfaiting reads its currency from buyoutcurrency, while arrival and present both read
        // arrivalcurrency.
        formIdCurrencyKeyMap.put("lc_forfaiting", "buyoutcurrency");
        formIdCurrencyKeyMap.put("lc_arrival", "arrivalcurrency");
        formIdCurrencyKeyMap.put("lc_present", "arrivalcurrency");
        formIdCurrencyKeyMap.put("lc_receipt", "currency");
        // The two SCF_ entries are keyed by getEntity() here, although the amount map keys the
        // same types by getId().
        formIdCurrencyKeyMap.put(ProductTypeEnum.SCF_FIN_DEBTS.getEntity(), "currency");
        formIdCurrencyKeyMap.put(ProductTypeEnum.SCF_FIN_CREDIT.getEntity(), "currency");
    }


    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException, but set can still replace an element in place.
     */
    public static final List<String> BATCHINPUT_FEE_FORMID = Arrays.asList("cfm_loancontract_bl_l",
            "cfm_loancontract_ic_l",
            "cfm_loancontract_bo",
            "cfm_loanbill_b_l",
            "cfm_loanbill_e_l",
            "cfm_loanbill_bond",
            "lc_lettercredit",
            "lc_arrival",
            "lc_present",
            "lc_forfaiting",
            "lc_lettercredit_change",
            "lc_bizapply",
            "lc_receipt",
            "gm_letterofguarantee",
            "gm_pledgebill",
            "cfm_loancontractbill",
            "cfm_loanbill",
            "cfm_feebill",
            "gm_feebill",
            "lc_feebill",
            "bdim_feebill",
            "scf_fincreditbill",
            "scf_findebtsbill");
    /**
     * 费用单 分摊到下一次还款日之前的应付费用
     */
    public static final List<String> BARCHINPUT_FEE_SHARETYPE_FORMID = Arrays.asList("cfm_feebill",
            "bdim_feebill",
            "cfm_loanbill_bond",
            "cfm_loanbill_b_l");


}
