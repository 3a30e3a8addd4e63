<%@ taglib uri="urn:com.cj.genericflt" prefix="g" %>
<% request.setAttribute("preprocessed", request.getAttribute(com.cj.genericflt.GenericConst.ORIGINAL_URI)); %>
Preprocessor stopped the way to ${preprocessed}
<g:stopChain cond="${param.stop == 'yes'}"/>
