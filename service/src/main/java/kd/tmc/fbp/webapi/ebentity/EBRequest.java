package kd.tmc.fbp.webapi.ebentity;

/**
 * 银企请求。The whole object is serialized to JSON and becomes the data of the service request.
 */
public class EBRequest {

    private EBHeader header;

    public EBHeader getHeader() {
        return header;
    }

    public void setHeader(EBHeader header) {
        this.header = header;
    }
}
