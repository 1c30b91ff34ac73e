// Stand-in for play-services-ads-identifier's AdvertisingIdClient and its obfuscated timeout hook (zza());
// only the member called here.
package app.ads;

interface AdsClient {
    /**
     * Called by TimeoutThread when the client was not released in time.
     */
    void notifyTimeout();
}
