package cn.sydatro.tortoise.frameworkbase.logic;

import android.os.Handler;

import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 逻辑基类。Every message is posted to all registered handlers, so each live screen receives it
 * and filters by what.
 */
public abstract class BaseLogic {

    /** Written on the UI thread, read from HTTP and upload worker threads. */
    private final Set<Handler> mHandlers = new CopyOnWriteArraySet<Handler>();

    public BaseLogic() {
    }

    public void addHandler(Handler handler) {
        // Adding the same handler twice has no effect, since this is a set.
        mHandlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    /**
     * A new Message is built for each handler, because one Message cannot be queued twice.
     */
    protected void sendMessage(int what, Object obj) {
        // Iterates a snapshot, so handlers added or removed during the loop cause no exception.
        for (Handler handler : mHandlers) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    protected void sendEmptyMessage(int what) {
        sendMessage(what, null);
    }

    /**
     * Sends a Ret carrying the result code; on success it also carries the parsed object and
     * successWhat is sent, otherwise failWhat.
     */
    protected void sendMessage(Response response, int successWhat, int failWhat) {
        // The HTTP status is sent on failure too, so a screen can tell an error status from no
        // reply at all (0).
        Ret<Object> result = new Ret<Object>();
        result.setRet(response.getResultCode());
        // The parsed object is attached only on success; on failure the Ret carries just the code.
        if (response.getResponseCode() == Response.ResponseCode.Succeed) {
            result.setObj(response.getObj());
            sendMessage(successWhat, result);
        } else {
            sendMessage(failWhat, result);
        }
    }
}
