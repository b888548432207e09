/*
 * Lists field, toolbar, operation and image-path keys for a service configuration form. Many keys
 * come in pairs, a plain one and one ending in 2, such as serveraddress and serveraddress2, and
 * each key of a pair names its own field. The class extends TradeBillDataProp, so the constants it
 * inherits can also be reached through this class name.
 */
package kd.tmc.fbp.common.property;

public class ServiceConfigProp extends TradeBillDataProp{
	
    public static final String ISENABLE = "isenable";
    public static final String ISENABLE2 = "isenable2";
    public static final String ISOPENAPI = "isopenapi";
    public static final String SERVERADDRESS = "serveraddress";
    public static final String SERVERADDRESS2 = "serveraddress2";
    public static final String CUSTOMERID = "customerid";
    public static final String CUSTOMERID2 = "customerid2";
    public static final String PRIVATEKEY = "privatekey";
    public static final String CUSPRIVATEKEY = "customerprivatekey";
    public static final String FILE = "cafile";
    public static final String FILE_TAG = "cafile_tag";


    public static final String BAR_SAVE = "save";
    public static final String OP_TEST_CONNECT = "testconnect";

    public static final String CONNECT_PIC = "connectpic";
    public static final String CONNECT_PIC2 = "connectpic2";
    public static final String CONNECT_STATUS = "connectstatus";
    public static final String CONNECT_STATUS2 = "connectstatus2";
    /**
     * These two are resource paths, not field keys: one is the connected picture and the other the
     * not-connected picture.
     */
    public static final String CONNECTED_PIC_URL = "/images/pc/emotion/connected_100_100.png";
    public static final String UNCONNECTED_PIC_URL = "/images/pc/emotion/notconnected_100_100.png";
    public static final String CONNECT = "connect";
    public static final String CONNECT2 = "connect2";
    public static final String UNCONNECT = "unconnect";
    public static final String UNCONNECT2 = "unconnect2";

    /**
     * Same string as CUSPRIVATEKEY above, so both constants resolve to the one customerprivatekey
     * field.
     */
    public static final String CUSTOMER_PRIVATE_KEY = "customerprivatekey";
    /**
     * Marked deprecated, so every use of it compiles with a deprecation warning.
     */
    @Deprecated
    public static final String CUSTOMER_CODE = "customercode";

    public static final String UPLOAD = "upload";
    public static final String BTN_UPLOAD = "btn_upload";

    public static final String CUSTOMER_CA_PATH = "customerca";
    public static final String CTRLSTRATEGY = "ctrlstrategy";

    public static final String APPID = "appid";
    public static final String APPSECRET = "appsecret";
    public static final String MCUP = "mcup";
}
