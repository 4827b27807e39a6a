package com.dalbetra.isay.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * The envelope of every request: the action name and its request object. data is left out when
 * null, and the root declares the xsi prefix that each request object's xsi:type attribute uses.
 */
@Root(name = "XMLRequestModel")
@NamespaceList({
	@Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
	@Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema") })
public class XMLRequestModel {
	@Element(name = "action")
	public XMLRequestAction action;
	
	@Element(name = "data", required = false)
	public Object data;
}
