package stub;

import java.util.ArrayList;
import java.util.List;

/** Routes a request by method and the longest matching path prefix (the path after /api/). */
public final class Router {

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method, prefix;
        final Handler handler;

        Route(String method, String prefix, Handler handler) {
            this.method = method;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public void get(String prefix, Handler h) { routes.add(new Route("GET", prefix, h)); }

    public void post(String prefix, Handler h) { routes.add(new Route("POST", prefix, h)); }

    public void put(String prefix, Handler h) { routes.add(new Route("PUT", prefix, h)); }

    public void delete(String prefix, Handler h) { routes.add(new Route("DELETE", prefix, h)); }

    Reply dispatch(Req req) throws Exception {
        Route best = null;
        for (Route r : routes) {
            if (r.method.equals(req.method) && req.path.startsWith(r.prefix)
                    && (best == null || r.prefix.length() > best.prefix.length())) best = r;
        }
        if (best == null) return Reply.fail(404, "No endpoint " + req.method + " " + req.path);
        req.tail = req.path.substring(best.prefix.length()).replaceFirst("^/", "");
        return best.handler.handle(req);
    }
}
