/*
 * Maps product form ids to the entities those forms edit. getId and getFormId return the same form
 * id, and getEntity returns the entity. getEnumByFormId looks a constant up by form id, so
 * constants that share a form id resolve to the first of them.
 */
package kd.tmc.fbp.common.enums;

/**
 * 业务品种：a product's form id and the entity that form edits (several forms share one entity).
 * The id is the form id, so the letter-of-credit states that use the letter-of-credit form share
 * one id.
 */
public enum ProductTypeEnum {
    /**
     * Two loan-bill forms share one entity: cfm_loanbill_b_l and cfm_loanbill_e_l both edit
     * cfm_loanbill.
     */
    LOANBILL_B_L("cfm_loanbill_b_l", "cfm_loanbill"),
    LOANBILL_E_L("cfm_loanbill_e_l", "cfm_loanbill"),
    LOANBILL_BOND("cfm_loanbill_bond", "cfm_loanbill_bond"),
    LOANCONTRACT_BL_L("cfm_loancontract_bl_l", "cfm_loancontractbill"),
    LOANCONTRACT_IC_L("cfm_loancontract_ic_l", "cfm_loancontractbill"),
    LOANCONTRACT_BO("cfm_loancontract_bo", "cfm_loancontract_bo"),
    LC_ARRIVAL("lc_arrival", "lc_arrival"),
    /**
     * LC_LETTER, LC_UNSUBMIT, LC_ACTIVE and LC_CLOSE all have form id lc_lettercredit, so a lookup
     * of that id returns LC_LETTER as the first declared; moving another of them above it changes
     * that result.
     */
    LC_LETTER("lc_lettercredit", "lc_lettercredit"),
    /**
     * The change form has its own form id but edits the letter-of-credit entity.
     */
    LC_CHANGE("lc_lettercredit_change", "lc_lettercredit"),
    LC_UNSUBMIT("lc_lettercredit", "lc_lettercredit"),
    LC_ACTIVE("lc_lettercredit", "lc_lettercredit"),
    LC_CLOSE("lc_lettercredit", "lc_lettercredit"),
    LC_APPLY("lc_bizapply", "lc_bizapply"),
    LC_RECEIPT("lc_receipt", "lc_receipt"),
    LC_PRESENT("lc_present", "lc_present"),
    LC_FORFAIT("lc_forfaiting", "lc_forfaiting"),
    GM_LETTEROFGUARANTEE("gm_letterofguarantee", "gm_letterofguarantee"),
    GM_PLEDGEBILL("gm_pledgebill", "gm_pledgebill"),
    CDM_DRAFTTRADEBILL("cdm_drafttradebill", "cdm_drafttradebill"),
    CDM_PAYABLEBILL_APPLY("cdm_payablebill_apply", "cdm_payablebill"),
    CDM_PAYABLEBILL_AP_MANUAL("cdm_payablebill_ap_manual", "cdm_payablebill_ap_manual"),
    CDM_PAYABLEBILL("cdm_payablebill", "cdm_payablebill"),
    CDM_RECEIVABLEBILL("cdm_receivablebill", "cdm_receivablebill"),
    SCF_FIN_CREDIT("scf_fincreditbill", "scf_fincreditbill"),
    SCF_FIN_DEBTS("scf_findebtsbill", "scf_findebtsbill"),
    STRUCTDEPOSIT("tm_structdeposit", "tm_structdeposit"),
    FORWRATEAGREE("tm_forwrateagree", "tm_forwrateagree"),
    SWAP("tm_rateswap", "tm_rateswap");

    private final String formId;
    private final String entity;

    ProductTypeEnum(String formId, String entity) {
        this.formId = formId;
        this.entity = entity;
    }

    /**
     * Same value as getFormId.
     */
    public String getId() {
        return formId;
    }

    public String getFormId() {
        return formId;
    }

    public String getEntity() {
        return entity;
    }

    /**
     * The first constant with this form id, or null when none has it.
     */
    public static ProductTypeEnum getEnumByFormId(String formId) {
        // Linear scan in declaration order; every constant's formId is non-null, so a null
        // argument simply matches nothing.
        for (ProductTypeEnum type : values()) {
            if (type.formId.equals(formId)) {
                return type;
            }
        }
        // An unknown, empty or null form id yields null, which callers must handle.
        return null;
    }
}
