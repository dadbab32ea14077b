/*
 * Buffers requests in the shared RequestQueue and drains them in order once setInstallFinished has
 * been called; before that, enqueue only adds. Each drain holds the queue lock, and Stop(true)
 * from another thread ends the drain after the current request.
 */
package io.jalvato.networking;

import android.content.Context;

import io.jalvato.JalvaTo;
import io.jalvato.Logger;

public class RequestOperator
{
    RequestQueue rq;
    private static boolean isInstallFinished = false;
    private static RequestOperator instance;
    private Context context ;
    private volatile boolean stoping = false;
    private Object syncStop = new Object();

    public static RequestOperator getInstance(){
        if(instance == null) {
            instance = new RequestOperator();
        }
        return instance;
    }

    private RequestOperator() {
        rq = RequestQueue.getInstance();
        context = JalvaTo.getContext();
    }

    public void Stop(boolean stop) {
        synchronized (syncStop) {
            stoping = stop;
        }
    }

    public static void setInstallFinished() {
        RequestOperator.isInstallFinished = true;
    }

    public void enqueue(ABRequest req) {
        if(req != null) {
            rq.requestQueue.add(req);
            if (isInstallFinished) {
                run();
            }
        }
    }

    private void run() {
        synchronized (rq.requestQueue) {
            try {
                // run clears the flag on entry, so a stop set between drains is discarded. An
                // exception from execute ends the loop and leaves later requests queued for the
                // next drain.
                stoping = false;
                ABRequest req;
                while( (req = rq.requestQueue.poll()) != null ) {
                    rq.execute(req);
                    if ( stoping == true)
                        break;
                }
            }
            catch (Exception e) {
                Logger.d("[QUEUE STOPPED]Queue Stopped with Exception "+e.getMessage());
            }
        }
    }
}
