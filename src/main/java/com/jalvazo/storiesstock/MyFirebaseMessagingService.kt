/*
 * Firebase messaging service that adds no overrides to the base class.
 */
package com.jalvazo.storiesstock

import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseMessagingService : FirebaseMessagingService()
