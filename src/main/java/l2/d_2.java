package l2;

import java.util.List;

final class d_2 extends j_2 {
    private final List logRequests;

    d_2(List list) {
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
        // Any j_2 with an equal list is equal, not only d_2, so equals and hashCode depend on the
        // list alone.
        if (obj instanceof j_2) {
            return this.logRequests.equals(((j_2) obj).getLogRequests());
        }
        return false;
    }

    @Override
    public List<m_2> getLogRequests() {
        return this.logRequests;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the list, which matches equals.
        return this.logRequests.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        return "BatchedLogRequest{logRequests=" + this.logRequests + "}";
    }
}
