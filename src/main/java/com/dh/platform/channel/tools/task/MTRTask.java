/*
 * Exposes the traceping MTRTask under this package; both constructors forward their arguments
 * unchanged to the parent.
 */
package com.dh.platform.channel.tools.task;

import android.app.Activity;
import android.content.Context;

public class MTRTask extends com.dh.traceping.tools.task.MTRTask {
    public MTRTask(Activity act, String appName, String origin, String content,
                   String url, int max_hops) {

        super(act, appName, origin, content, url, max_hops);
    }

    public MTRTask(Context ctx, String url, int max_hops) {
        super(ctx, url, max_hops);
    }

}
