// Stand-in for Google Play Games Services (com.google.android.gms.games.PlayersClient).
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    // the current player carries the signed-in account's name and photo URL
    public Task<Player> getCurrentPlayer() {
        final String displayName = account.getDisplayName();
        final String imageUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
        return Tasks.forResult(new Player() {
            @Override
            public String getDisplayName() {
                return displayName;
            }

            @Override
            public String getHiResImageUrl() {
                return imageUrl;
            }
        });
    }
}
