// Stand-in for the device's push service (Firebase Cloud Messaging), as a Robolectric shadow:
// getInstance works without a configured Firebase project and getToken hands out this device's
// registration token. It sits in FirebaseMessaging's package to name the package-private types of
// the constructor whose body it replaces.
package com.google.firebase.messaging;

import com.google.android.datatransport.TransportFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.UUID;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    private static FirebaseMessaging instance;
    private static final String TOKEN = "push-" + UUID.randomUUID();

    /** The token this device's push service hands out. */
    public static String token() {
        return TOKEN;
    }

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = ReflectionHelpers.callConstructor(FirebaseMessaging.class,
                    ClassParameter.from(FirebaseApp.class, null),
                    ClassParameter.from(FirebaseInstanceIdInternal.class, null),
                    ClassParameter.from(FirebaseInstallationsApi.class, null),
                    ClassParameter.from(TransportFactory.class, null),
                    ClassParameter.from(Subscriber.class, null),
                    ClassParameter.from(Metadata.class, null),
                    ClassParameter.from(GmsRpc.class, null),
                    ClassParameter.from(Executor.class, null),
                    ClassParameter.from(Executor.class, null));
        }
        return instance;
    }

    @Implementation
    protected void __constructor__(FirebaseApp app, FirebaseInstanceIdInternal iid, FirebaseInstallationsApi installations,
                                   TransportFactory transportFactory, Subscriber subscriber, Metadata metadata,
                                   GmsRpc gmsRpc, Executor taskExecutor, Executor initExecutor) {
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
