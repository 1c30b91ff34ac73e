/*
 * Holds a batch's list of log requests in a final field and bases equality, hashing and text form
 * on that list alone.
 */
package l2;

import java.util.List;

import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.android.datatransport.cct.internal.LogRequest;

final class BatchedLogRequestImpl extends BatchedLogRequest {
    private final List logRequests;

    BatchedLogRequestImpl(List list) {
        // Rejecting null here lets equals, hashCode and toString use the list without null checks.
        // The list itself is stored, not copied, so later changes to it show through.
        if (list == null) {
            throw new NullPointerException("Null logRequests");
        }
        this.logRequests = list;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any BatchedLogRequest with an equal list is equal, not only BatchedLogRequestImpl, so equals and hashCode depend on the
        // list alone.
        if (obj instanceof BatchedLogRequest) {
            return this.logRequests.equals(((BatchedLogRequest) obj).getLogRequests());
        }
        return false;
    }

    @Override
    public List<LogRequest> getLogRequests() {
        return this.logRequests;
    }

    @Override
    public int hashCode() {
        return this.logRequests.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        return "BatchedLogRequest{logRequests=" + this.logRequests + "}";
    }
}
