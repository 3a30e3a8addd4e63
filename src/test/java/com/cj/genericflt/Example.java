/*
 * Starts the example webapp (folder example) in embedded Tomcat under /app, on the port given as the
 * first argument or 8080.
 */
package com.cj.genericflt;

import java.io.File;
import org.apache.catalina.startup.Tomcat;

public class Example {
  public static void main(String[] args) throws Exception {
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir("target/tomcat");
    tomcat.setPort(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    tomcat.getConnector();
    tomcat.addWebapp("/app", new File("example").getAbsolutePath());
    tomcat.start();
    tomcat.getServer().await();
  }
}
