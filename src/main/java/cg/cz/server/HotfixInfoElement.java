/*
 * Gives named access to the values inside one hotfixInfo DOM element. It works on the live node,
 * so reads see edits and setHotfixExeFullFileName changes the owning document. Lookups use
 * getElementsByTagName, which searches all descendants rather than only direct children. Each
 * getter returns null unless exactly one matching element exists, so a missing or repeated tag
 * reads as absent.
 */
package cg.cz.server;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HotfixInfoElement {

	 Element hotfixInfoElement ;

	public HotfixInfoElement(Element hotfixInfoElement) {
		super();
		this.hotfixInfoElement = hotfixInfoElement;
	}

	public Element getElement() {
		return hotfixInfoElement;
	}

	public String getHotfixExeFullFileName() {
		String result = null;

		NodeList hotfixExeFullFileNameElements = this.hotfixInfoElement
				.getElementsByTagName("hotfixExeFullFileName");

		if (hotfixExeFullFileNameElements.getLength() == 1) {

			Node hotfixExeFullFileNameNode = hotfixExeFullFileNameElements.item(0);
			if (hotfixExeFullFileNameNode instanceof Element) {

				result = ((Element) hotfixExeFullFileNameNode).getTextContent();
			}
		}

		return result;
	}

	public void setHotfixExeFullFileName(String sfxUrl) {
		NodeList hotfixExeFullFileNameElements = this.hotfixInfoElement
				.getElementsByTagName("hotfixExeFullFileName");

		Node hotfixExeFullFileNameNode;

		// With exactly one existing element, its text is replaced. With none, or with two or more,
		// a new element is created and appended, and any existing ones stay in place.
		if (hotfixExeFullFileNameElements.getLength() == 1) {

			hotfixExeFullFileNameNode = hotfixExeFullFileNameElements.item(0);
		} else {

			// Created through the owner document so that the new node can be appended to this
			// element.
			hotfixExeFullFileNameNode = this.hotfixInfoElement
					.getOwnerDocument().createElement("hotfixExeFullFileName");
			this.hotfixInfoElement.appendChild(hotfixExeFullFileNameNode);
		}

		hotfixExeFullFileNameNode.setTextContent(sfxUrl);
	}

	public String getRevision() {

		String result = getSummaryInfoElementString("revision");

		return result;
	}

	public String getLastSaveDateString() {

		String result = getSummaryInfoElementString("lastSaveDateString");

		return result;
	}

	public String getProductCode() {

		String result = getSummaryInfoElementString("productCode");

		return result;
	}

	/**
	 * Both summaryInfo and the named value must occur exactly once; for example, a summaryInfo
	 * holding two revision elements gives null. getTextContent joins all text below the value
	 * element.
	 */
	private String getSummaryInfoElementString(String summaryInfoElementName) {
		String result = null;

		NodeList summaryInfoElements = this.hotfixInfoElement
				.getElementsByTagName("summaryInfo");

		if (summaryInfoElements.getLength() == 1) {

			Node summaryInfoNode = summaryInfoElements.item(0);
			if (summaryInfoNode instanceof Element) {

				NodeList valueElements = ((Element) summaryInfoNode)
						.getElementsByTagName(summaryInfoElementName);
				if (valueElements.getLength() == 1) {

					Node valueNode = valueElements.item(0);
					if (valueNode instanceof Element) {

						result = ((Element) valueNode).getTextContent();
					}
				}
			}
		}
		return result;
	}

	public boolean isFullInstall() {
		String hotfixName = getHotfixName();

		// A full install when hotfixName is missing, repeated or empty; a name such as HF1 means a
		// hotfix.
		boolean result = (hotfixName == null || "".equals(hotfixName));

		return result;
	}

	public String getHotfixName() {
		String result = getSummaryInfoElementString("hotfixName");

		return result;
	}

	public String getMinProductDate() {
		String result = getSummaryInfoElementString("minProductDate");

		return result;
	}

	public String getInstallType() {
		String result = getSummaryInfoElementString("installType");

		return result;
	}

}
