/* Stand-in for the platform (kd.bos): the outcome of an operation: success, the ids done and the messages. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** Validation and error messages of the operation. */
    public List<String> getAllErrorInfo() {
        return messages;
    }

    public void addErrorInfo(String text) {
        messages.add(text);
        success = false;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", ids=" + successPkIds + ", messages=" + messages + "}";
    }
}
