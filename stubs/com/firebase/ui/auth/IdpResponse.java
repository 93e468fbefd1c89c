// Stand-in for the sign-in service (firebase-ui-auth, which cannot run here without firebase-auth).
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    public static IdpResponse fromResultIntent(Intent data) {
        return data == null ? null : new IdpResponse();
    }
}
