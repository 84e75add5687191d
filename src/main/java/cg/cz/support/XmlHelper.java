/*
 * Gives callers a fresh XPath from the default factory on every call.
 */
package cg.cz.support;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

public class XmlHelper {

	public static XPath prepareXpath() {
		XPath result = XPathFactory.newInstance().newXPath();
		return result;
	}
}
