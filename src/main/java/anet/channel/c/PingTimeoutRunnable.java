/*
 * Runs a check on a held session: only when its u flag is set does it log, pass
 * EventType.DATA_TIMEOUT with the session to a static helper of a, set a reason text on n when n
 * exists, and call b().
 */
package anet.channel.c;

import anet.channel.entity.EventType;

/**
 * Closes the session when a ping was sent and no answer has arrived.
 */
final class PingTimeoutRunnable implements Runnable {

    final a session;

    PingTimeoutRunnable(a session) {
        this.session = session;
    }

    @Override
    public final void run() {
        if (session.u) {
            anet.channel.util.a.d("awcn.TnetSpdySession", "send msg time out!", session.m, "pingUnRcv:", session.u);
            try {
                a.access$4400(session, EventType.DATA_TIMEOUT);

                if (session.n != null) {
                    session.n.d = "ping time out";
                }

                session.b();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
