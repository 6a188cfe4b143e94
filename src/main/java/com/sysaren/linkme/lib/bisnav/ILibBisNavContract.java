/*
 * Opens links by URL. The shared contract hands out page jumpers, and each jumper wraps the URL in
 * an ACTION_VIEW intent and starts whatever activity resolves it. Factory creates the one instance
 * when the class loads, so every caller shares it, while each newPageJumper call returns a new
 * jumper that keeps no state.
 */
package com.sysaren.linkme.lib.bisnav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Navigation: opens a link in the activity that handles it. The host app registers the activity
 * for its own paxklinkme scheme.
 */
public interface ILibBisNavContract {

    IPageJumper newPageJumper();

    interface IPageJumper {
        void handlePageJump(Context context, String url);
    }

    class Factory {

        private static final ILibBisNavContract INSTANCE = new ILibBisNavContract() {
            @Override
            public IPageJumper newPageJumper() {
                return new IPageJumper() {
                    @Override
                    public void handlePageJump(Context context, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // A context that isn't an Activity has no task to start into, so NEW_TASK
                        // is required there.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                };
            }
        };

        public static ILibBisNavContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
