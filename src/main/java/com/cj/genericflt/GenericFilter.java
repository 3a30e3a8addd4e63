/*
 * Servlet filter that sends a request through a configured preprocessor path and then back to the
 * URI it asked for. Either init or setFilterConfig stores the config, and initRoute reads the
 * preprocessor path from it. doFilter marks the request with the inject attribute and records its
 * URI before forwarding to the preprocessor. If the filter sees that request again, the mark lets
 * it pass straight on. A page can set the stop attribute through StopChainTag to skip the return
 * forward. Optional init parameters limit the detour to once per session, or to sessions that hold
 * a named attribute.
 */
package com.cj.genericflt;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GenericFilter implements javax.servlet.Filter, GenericConst {
  private javax.servlet.FilterConfig config;

  public void init(javax.servlet.FilterConfig newConfig) throws javax.servlet.ServletException {
    config = newConfig;
    // once init has set a config, setFilterConfig calls on this instance ignore their argument.
    no_init = false;
    initRoute();
    System.out.println("Generic filter " + CPR + VERSION);
  }

  public void destroy() {
    config = null;
  }

  private boolean no_init=true; // filter has not been initialized

  public javax.servlet.FilterConfig getFilterConfig() {
    return config;
  }

  /**
   * Ignores its argument; only the FilterConfig overload stores a configuration.
   */
  public void setFilterConfig(String name){}

  public void setFilterConfig(javax.servlet.FilterConfig newConfig) {

    // Takes effect only while this filter has no config; after that, the config passed in is
    // dropped.
    if (no_init) {
       no_init = false;
       config = newConfig;
       initRoute();
       System.out.println("Generic filter " + CPR + VERSION);
    }

  }

  /**
   * Called by the container each time a request/response pair is passed through the chain.
   * Forwards the request to the preprocessor once, then back to the original URI
   * unless the preprocessor has requested to stop the chain.
   */
  public void doFilter(javax.servlet.ServletRequest request, javax.servlet.ServletResponse response, javax.servlet.FilterChain chain)
          throws java.io.IOException, javax.servlet.ServletException {

           // no preprocessor configured
           if (preprocessor == null) {
             chain.doFilter(request, response);
             return;
           }

           // current session
           HttpSession ses = ((HttpServletRequest)request).getSession();

           // once per session check
           String prefs = config.getInitParameter(ONCE_PER_SESSION);
           // Only the exact value "true" enables this mode; the session attribute records that the
           // detour already ran, so later requests in that session go straight down the chain.
           if (prefs != null && "true".equals(prefs)) {
             if (ses != null) {
               if (ses.getAttribute(ONCE_PER_SESSION) != null) {
                 chain.doFilter(request, response);
                 return;
               } else ses.setAttribute(ONCE_PER_SESSION, "true");
             }
           }

           // user-session check
           prefs = config.getInitParameter(SESSION);
           // The parameter's value names a session attribute that must be present. For example,
           // with session=user, requests pass through untouched until the session holds "user".
           if (prefs != null) {
             if (ses == null) {
               chain.doFilter(request, response);
               return;
             } else if (ses.getAttribute(prefs) == null) {
               chain.doFilter(request, response);
               return;
             }
           }

           // chain change
           String changeChain = (String)request.getAttribute(INJECT_CHAIN);

           // requested URI
           String uri = ((HttpServletRequest)request).getRequestURI();

           // Set on a request that is already inside the detour, so re-entry through the forwards
           // does not start another detour.
           if (changeChain != null) {
              chain.doFilter(request, response);
              return;
           } else {
             // change the chain
             // shared object between Generic Filter and preprocessor
             request.setAttribute(INJECT_CHAIN, "yes");
             // Saved for the preprocessor to read; the return forward uses the uri inside the context.
             request.setAttribute(ORIGINAL_URI, uri);

             // include the generic preprocessor; a forward would commit and close the response
             RequestDispatcher dispatcher = config.getServletContext().getRequestDispatcher(preprocessor);
             if(dispatcher == null)
               throw new ServletException("could not get preprocessor " + preprocessor);
             else dispatcher.include(request, response);

             // pass the control on the next filter unless
             // preprocessor has been requested to stop it

             if (request.getAttribute(STOP_CHAIN) == null) {
               // Forwards back to the requested path, less the context path, while INJECT_CHAIN is
               // still set, so the filter lets this forward pass through; it drops the
               // preprocessor's output.
               RequestDispatcher d = config.getServletContext().getRequestDispatcher(
                   uri.substring(((HttpServletRequest)request).getContextPath().length()));
               d.forward(request, response);
             }
             // chain.doFilter is not called here; the response comes from the include and forward.
             return;
           }
  }

  private String preprocessor;
  public void initRoute () {
    // A null result leaves doFilter passing every request straight down the chain.
    preprocessor = config.getInitParameter(PREPROCESSOR);
    if (preprocessor == null)    System.out.println("Generic filter: could not get initial parameter preprocessor");
  }
}
