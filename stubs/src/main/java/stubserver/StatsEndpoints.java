/*
 * Stand-in for the play statistics server (log.stats.example) that 002_changxianandroidsdk reports
 * to: it takes c1.html (play session) and click.html (button click) GETs and answers 200 with an
 * empty body when the report carries its key parameter, 400 when it doesn't.
 */
package stubserver;

final class StatsEndpoints {

    private StatsEndpoints() {
    }

    static void register(StubServer server) {
        server.on("log.stats.example/c1.html", r -> StubServer.Reply.status(r.param("sessionId") != null ? 200 : 400));
        server.on("log.stats.example/click.html", r -> StubServer.Reply.status(r.param("btnId") != null ? 200 : 400));
    }
}
