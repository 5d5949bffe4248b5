/*
 * Runnable that shows the message as a long Toast; Toast needs a thread with a Looper, such as the
 * main thread.
 */
package cn.jiguang.device;

import android.content.Context;
import android.widget.Toast;

/**
 * 在主线程把消息显示给用户
 */
public final class ShowMessageTask implements Runnable {
    private final Context context;
    private final String message;

    public ShowMessageTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
