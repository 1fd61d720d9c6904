// Stand-in for the UserVoice SDK's Babayaga (its usage tracker): remembers the context it was
// set up with.
package com.uservoice.uservoicesdk.babayaga;

import android.content.Context;

public class Babayaga {
    public static Context context;

    public static void init(Context context) {
        Babayaga.context = context.getApplicationContext();
    }
}
