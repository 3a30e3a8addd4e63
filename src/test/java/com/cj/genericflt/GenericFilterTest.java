/*
 * Tests the generic filter end to end by running one embedded Tomcat with six contexts of the
 * example webapp and fetching their pages over HTTP. Most contexts differ only in one init
 * parameter of the filter named generic. start builds and starts them all once and keeps whatever
 * was printed to standard output during startup in started. get stores the response code in the
 * shared status field, so a check on status must follow the get it belongs to. A process-wide
 * cookie manager carries session cookies between requests, which the session-based tests rely on.
 */
package com.cj.genericflt;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.util.Scanner;
import javax.servlet.http.*;
import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.junit.*;

/** Runs the example webapp in embedded Tomcat, one context for each filter setting. */
public class GenericFilterTest {
  static Tomcat tomcat = new Tomcat();
  static StandardContext app, plain;
  static String started;
  static int status;

  // The example webapp at path, with the filter's init parameter name set to value (null drops it).
  static Context example(String path, String name, String value) {
    Context ctx = tomcat.addWebapp(path, new File("example").getAbsolutePath());
    // The change waits for the configure-start event, when web.xml has been read and the filter
    // definition exists. Map.compute with a null result removes the key, so passing null drops the
    // parameter.
    ctx.addLifecycleListener(e -> {
      if (Lifecycle.CONFIGURE_START_EVENT.equals(e.getType()))
        ctx.findFilterDef("generic").getParameterMap().compute(name, (k, v) -> value);
    });
    return ctx;
  }

  @BeforeClass public static void start() throws Exception {
    CookieHandler.setDefault(new CookieManager());
    tomcat.setBaseDir("target/tomcat");
    // Port 0 lets the system pick a free port, and get reads the real one back from the connector.
    tomcat.setPort(0);
    // This creates the default connector, without which no HTTP port is opened.
    tomcat.getConnector();
    app = (StandardContext) example("/app", GenericConst.ONCE_PER_SESSION, null);
    plain = (StandardContext) example("/plain", GenericConst.PREPROCESSOR, null);
    example("/once", GenericConst.ONCE_PER_SESSION, "true");
    example("/missing", GenericConst.PREPROCESSOR, "/missing.jsp");
    example("/outside", GenericConst.PREPROCESSOR, "/../pre.jsp");
    // The filter here waits for the session attribute user, which only this login servlet sets, so
    // the detour starts after a request to /login.
    Tomcat.addServlet(example("/user", GenericConst.SESSION, "user"), "login", new HttpServlet() {
      protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.getSession().setAttribute("user", "u");
        resp.getWriter().print("in");
      }
    }).addMapping("/login");
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush sends the startup banner and warnings into printed, and the finally block restores
    // System.out even if start fails.
    System.setOut(new PrintStream(printed, true));
    try {
      tomcat.start();
    } finally {
      System.setOut(out);
    }
    started = printed.toString();
  }

  @AfterClass public static void stop() throws Exception {
    tomcat.stop();
  }

  static String get(String path) throws IOException {
    URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + path);
    HttpURLConnection c = (HttpURLConnection) url.openConnection();
    status = c.getResponseCode();
    // Error stream for codes of 400 and up, because getInputStream throws for them; the \A
    // delimiter reads the whole body as one token, and an empty body would throw.
    return new Scanner(status < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
  }

  @Test public void detourShowsAskedPageAfterPreprocessor() throws IOException {
    assertEquals("Target page; the preprocessor saw: /app/index.jsp", get("/app/index.jsp").trim());
  }

  @Test public void stopChainSendsOnlyPreprocessorOutput() throws IOException {
    String body = get("/app/index.jsp?stop=yes");
    assertEquals(200, status);
    assertTrue(body, body.contains("Preprocessor stopped the way to /app/index.jsp"));
    assertFalse(body, body.contains("Target page"));
  }

  @Test public void noPreprocessorPassesStraightThrough() throws IOException {
    assertTrue(started, started.contains("Generic filter: could not get initial parameter preprocessor"));
    assertEquals("Target page; the preprocessor saw:", get("/plain/index.jsp").trim());
  }

  @Test public void oncePerSessionDetoursFirstRequestOnly() throws IOException {
    assertEquals("Target page; the preprocessor saw: /once/index.jsp", get("/once/index.jsp").trim());
    // The second request sends back the session cookie from the first, so the filter skips the
    // preprocessor.
    assertEquals("Target page; the preprocessor saw:", get("/once/index.jsp").trim());
  }

  @Test public void sessionNameHoldsDetourBackUntilSessionHasIt() throws IOException {
    assertEquals("Target page; the preprocessor saw:", get("/user/index.jsp").trim());
    get("/user/login");
    assertEquals("Target page; the preprocessor saw: /user/index.jsp", get("/user/index.jsp").trim());
  }

  @Test public void missingPreprocessorIsReported() throws IOException {
    assertTrue(get("/missing/index.jsp").contains("missing.jsp] not found"));
    assertEquals(500, status);
    // The error page escapes slashes as &#47;.
    assertTrue(get("/outside/index.jsp").contains("ServletException: could not get preprocessor &#47;..&#47;pre.jsp"));
    assertEquals(500, status);
  }

  @Test public void bannerAtInitAndSetFilterConfigKeepsFirstConfig() {
    assertTrue(started, started.contains("Generic filter " + GenericConst.CPR + GenericConst.VERSION));
    GenericFilter filter = new GenericFilter();
    javax.servlet.FilterConfig first = app.findFilterConfig("generic");
    filter.setFilterConfig(first);
    // A second config must not replace the first one.
    filter.setFilterConfig(plain.findFilterConfig("generic"));
    assertSame(first, filter.getFilterConfig());
  }
}
