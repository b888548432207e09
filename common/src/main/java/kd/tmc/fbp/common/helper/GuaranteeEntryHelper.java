package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 担保分录帮助类
 */
public class GuaranteeEntryHelper {

    /**
     * Sets each guarantee row's credit-guarantee flag from its contract's guarantee variety. Rows without a
     * contract or variety keep their flag.
     */
    public static void setCreditGuarantee(IDataModel model) {
        int rowCount = model.getEntryRowCount("entry_gcontract");
        for (int row = 0; row < rowCount; row++) {
            DynamicObject gContract = (DynamicObject) model.getValue("gcontract", row);
            DynamicObject variety = gContract == null ? null : gContract.getDynamicObject("guaranteevarieties");
            if (variety != null) {
                DynamicObject cached = TmcDataServiceHelper.loadSingleFromCache(variety.getPkValue(),
                        "gm_guaranteevarieties", "id,creditguarantee");
                model.setValue("gcreditguarantee", cached.getBoolean("creditguarantee"), row);
            }
        }
    }
}
