/*
 * Reads a deploy XML file into a DOM once and lists the products recorded in it.
 * getInstalledProducts selects every s element under /deploy/product, in document order, and wraps
 * each in a DeployedProduct. A DeployedProduct reads the pc and ls attributes on demand.
 */
package cg.cz.server;

import cg.cz.support.XmlHelper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DeployWrapper {

	Document doc;

	public DeployWrapper(File deployFile)
			throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		// Parses with default factory settings; a missing file or malformed XML throws from the
		// constructor.
		doc = dBuilder.parse(deployFile);
	}

	public DeployedProduct[] getInstalledProducts() throws XPathExpressionException {
		LinkedList<DeployedProduct> products = new LinkedList<DeployedProduct>();

		XPath xpath = XmlHelper.prepareXpath();

		// An absolute path from the document root, so it matches whatever the context node is; no
		// match yields an empty array.
		NodeList productNodeList = (NodeList) xpath.evaluate("/deploy/product/s",
				doc.getDocumentElement(), XPathConstants.NODESET);

		for (int i = 0; i < productNodeList.getLength(); i++) {

			Element productElement = (Element) productNodeList.item(i);

			DeployedProduct product = new DeployedProduct(
					productElement);

			products.add(product);
		}

		DeployedProduct[] result = products.toArray(new DeployedProduct[products.size()]);
		return result;
	}

	/**
	 * Non-static inner class, so each instance keeps a reference to its DeployWrapper; it reads
	 * the live DOM element rather than copying values.
	 */
	public class DeployedProduct {

		Element productElement;

		public DeployedProduct(Element productElement) {
			super();

			this.productElement = productElement;
		}

		public String getProductCode() {
			String result;

			// getAttribute returns an empty string, not null, when pc is absent; the same holds
			// for ls below.
			result = this.productElement.getAttribute("pc");

			return result;
		}

		public String getLastSaveDate() {
			String result;

			result = this.productElement.getAttribute("ls");

			return result;
		}

	}

}
