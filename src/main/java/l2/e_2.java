package l2;

final class e_2 extends k_2 {
    private final l2.a_2 androidClientInfo;
    private final k_2.b_2 clientType;

    /**
     * The constructor is private, so instances come only from the builder. Either field may be
     * null.
     */
    private e_2(k_2.b_2 clientType, l2.a_2 androidClientInfo) {
        this.clientType = clientType;
        this.androidClientInfo = androidClientInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof k_2)) {
            return false;
        }
        k_2 clientInfo = (k_2) obj;
        k_2.b_2 clientType = this.clientType;
        // Each field is compared null-safely: two nulls count as equal, and a null against a
        // non-null does not.
        if (clientType != null ? clientType.equals(clientInfo.getClientType()) : clientInfo.getClientType() == null) {
            l2.a_2 ownAndroidClientInfo = this.androidClientInfo;
            l2.a_2 otherAndroidClientInfo = clientInfo.getAndroidClientInfo();
            if (ownAndroidClientInfo == null) {
                if (otherAndroidClientInfo == null) {
                    return true;
                }
            } else if (ownAndroidClientInfo.equals(otherAndroidClientInfo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public l2.a_2 getAndroidClientInfo() {
        return this.androidClientInfo;
    }

    @Override
    public k_2.b_2 getClientType() {
        return this.clientType;
    }

    @Override
    public int hashCode() {
        k_2.b_2 clientType = this.clientType;
        int i = 0;
        // The int multiply overflows. With both fields null, (0 ^ 1000003) * 1000003 wraps to
        // -721379959, and XOR with 0 leaves it.
        int hashCode = ((clientType == null ? 0 : clientType.hashCode()) ^ 1000003) * 1000003;
        l2.a_2 androidClientInfo = this.androidClientInfo;
        if (androidClientInfo != null) {
            i = androidClientInfo.hashCode();
        }
        return hashCode ^ i;
    }

    @Override
    public String toString() {
        return "ClientInfo{clientType=" + this.clientType + ", androidClientInfo=" + this.androidClientInfo + "}";
    }

    // Collects the client type and Android client info, then creates an e_2.
    static final class b_2 extends k_2.a_2 {
        private l2.a_2 androidClientInfo;
        private k_2.b_2 clientType;

        b_2() {
        }

        @Override
        public k_2 build() {
            // build checks nothing, so unset fields pass through as null.
            return new e_2(this.clientType, this.androidClientInfo);
        }

        @Override
        public k_2.a_2 setAndroidClientInfo(l2.a_2 androidClientInfo) {
            // Each setter returns this for chaining, and a later call replaces the earlier value.
            this.androidClientInfo = androidClientInfo;
            return this;
        }

        @Override
        public k_2.a_2 setClientType(k_2.b_2 clientType) {
            this.clientType = clientType;
            return this;
        }
    }
}
