/*
 * Holds a client type and Android client info, and is created only through its nested builder
 * because the constructor is private. Either field may be null. equals accepts any ClientInfo and
 * compares both fields null-safely through its getters, and hashCode mixes the same two fields so
 * equal objects hash alike.
 */
package l2;

import com.google.android.datatransport.cct.internal.AndroidClientInfo;
import com.google.android.datatransport.cct.internal.ClientInfo;

final class ClientInfoImpl extends ClientInfo {
    private final AndroidClientInfo androidClientInfo;
    private final ClientInfo.ClientType clientType;

    private ClientInfoImpl(ClientInfo.ClientType clientType, AndroidClientInfo androidClientInfo) {
        this.clientType = clientType;
        this.androidClientInfo = androidClientInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ClientInfo)) {
            return false;
        }
        ClientInfo clientInfo = (ClientInfo) obj;
        ClientInfo.ClientType clientType = this.clientType;
        // The types match when both are null or equal. Only then is the Android info compared,
        // again treating two nulls as equal, and every other path falls through to false.
        if (clientType != null ? clientType.equals(clientInfo.getClientType()) : clientInfo.getClientType() == null) {
            AndroidClientInfo ownAndroidClientInfo = this.androidClientInfo;
            AndroidClientInfo otherAndroidClientInfo = clientInfo.getAndroidClientInfo();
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
    public AndroidClientInfo getAndroidClientInfo() {
        return this.androidClientInfo;
    }

    @Override
    public ClientInfo.ClientType getClientType() {
        return this.clientType;
    }

    @Override
    public int hashCode() {
        ClientInfo.ClientType clientType = this.clientType;
        int i = 0;
        // A null field contributes 0: with both fields null the result is ((0 ^ 1000003) *
        // 1000003) ^ 0, so all such instances share one hash. Int overflow wraps the product.
        int hashCode = ((clientType == null ? 0 : clientType.hashCode()) ^ 1000003) * 1000003;
        AndroidClientInfo androidClientInfo = this.androidClientInfo;
        if (androidClientInfo != null) {
            i = androidClientInfo.hashCode();
        }
        return hashCode ^ i;
    }

    @Override
    public String toString() {
        return "ClientInfo{clientType=" + this.clientType + ", androidClientInfo=" + this.androidClientInfo + "}";
    }

    // Collects the client type and Android client info, then creates an ClientInfoImpl.
    static final class BuilderImpl extends ClientInfo.Builder {
        private AndroidClientInfo androidClientInfo;
        private ClientInfo.ClientType clientType;

        BuilderImpl() {
        }

        @Override
        public ClientInfo build() {
            return new ClientInfoImpl(this.clientType, this.androidClientInfo);
        }

        @Override
        public ClientInfo.Builder setAndroidClientInfo(AndroidClientInfo androidClientInfo) {
            this.androidClientInfo = androidClientInfo;
            return this;
        }

        @Override
        public ClientInfo.Builder setClientType(ClientInfo.ClientType clientType) {
            this.clientType = clientType;
            return this;
        }
    }
}
