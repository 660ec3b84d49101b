// Stand-in for CleverTap's FCM listener service (com.clevertap.android.sdk.FcmMessageListenerService),
// which no registry here serves. It stays a plain Firebase messaging service: CleverTap's own
// notification rendering and token upload have no service to talk to.
package com.clevertap.android.sdk;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FcmMessageListenerService extends FirebaseMessagingService {
}
