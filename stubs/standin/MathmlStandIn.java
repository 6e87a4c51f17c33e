/*
 * STAND-IN, not the real thing: the MathML service (mathml-production.example, -staging, -development) is a
 * renderer and is not rebuilt. On the StandInServer core it answers GET /?mathml=<MathML> with a plain SVG
 * that writes the equation's text in the MathML's colour, as the app keeps and shows the rendered images.
 */
package standin;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.nio.charset.StandardCharsets;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public final class MathmlStandIn {

    private static final String[] HOSTS = {"mathml-production.example", "mathml-staging.example", "mathml-development.example"};

    private MathmlStandIn() {
    }

    /** Starts the stand-in server (once) and answers for the MathML hosts on it. */
    public static void start() throws Exception {
        for (String host : HOSTS) {
            StandInServer.start().route(host, "/", MathmlStandIn::render);
        }
    }

    private static Reply render(Request request) {
        Element math = Jsoup.parse(request.query.getOrDefault("mathml", "")).selectFirst("math");
        if (!"GET".equals(request.method) || math == null) {
            return Reply.json(400, "{\"error\":\"no mathml\"}");
        }
        String text = math.text().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String color = math.hasAttr("color") ? math.attr("color") : "#000000";
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + (10 * text.length() + 10) + "\" height=\"24\">"
                + "<text x=\"5\" y=\"18\" fill=\"" + color + "\">" + text + "</text></svg>";
        return new Reply(200, "image/svg+xml", svg.getBytes(StandardCharsets.UTF_8));
    }
}
