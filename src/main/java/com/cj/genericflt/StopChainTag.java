/*
 * JSP tag with no body that, at its end tag, sets the stop-chain request attribute when cond is
 * true, so GenericFilter skips its forward back to the original URI.
 */
package com.cj.genericflt;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class StopChainTag implements Tag, GenericConst {

  public void setCond(boolean condition) { cond=condition; }
  public boolean getCond() { return cond; }
  // id only names the String variable that strVariable declares; the tag keeps nothing of it.
  public void setId(String id) {}
  public int doStartTag() throws JspException {
    return Tag.SKIP_BODY;
  }
  public int doEndTag() throws JspException {
     if (cond) pageContext.getRequest().setAttribute(STOP_CHAIN, "yes");
     // Resets cond to its default of true, so a reused handler whose cond is not set again still
     // stops the chain.
     dropData();
     return Tag.EVAL_PAGE;
  }
  public void release() { dropData(); }
  private void dropData() { cond = true; }
  private PageContext pageContext;
  private Tag parent;

  public void setPageContext(PageContext pageContext) {
    this.pageContext = pageContext;
  }
  public void setParent(Tag parent) {
    this.parent = parent;
  }
  public Tag getParent() {
    return parent;
  }

  private boolean cond = true;
}
