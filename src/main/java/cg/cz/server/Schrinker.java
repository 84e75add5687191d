/*
 * Prunes a hotfix document against the products listed in a deploy.xml file. schrink reads the
 * deployed products. performSchrink then keeps, per product code, the newest full-install package
 * that is newer than the deployed build. It also keeps, per product code and hotfix name, the
 * newest hotfix that needs a newer product than that kept package, and removes every other entry.
 * All dates are compared as strings, so ordering is lexicographic.
 */
package cg.cz.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class Schrinker implements RemoteDumper.ISchrinker {
	
	public interface IHotfixInfoDocument {
		public HotfixInfoElement[] getHotfixInfos() throws XPathExpressionException;
		public void removeHotfixInfo(HotfixInfoElement hotfixInfoElement);
	}


	private final Logger log=LoggerFactory.getLogger(Schrinker.class);
	
	/**
	 * The deploy.xml file inside the server directory passed to the constructor; it may not exist.
	 */
	File cgmserverDeploy;
	
	public Schrinker(Path cgmserverDir) {
	    this.cgmserverDeploy = cgmserverDir.resolve("deploy.xml").toFile();
	}

	public static void performSchrink(IHotfixInfoDocument remoteDocument, DeployWrapper.DeployedProduct[] deployedProducts) throws XPathExpressionException {
		
		// Both selection passes read this same array, and removal happens only after every choice
		// is made.
		HotfixInfoElement[] hotfixInfos = remoteDocument.getHotfixInfos();
		HashMap<String, HotfixInfoElement> productCollection = findAvailableInstallPackages(hotfixInfos, deployedProducts);
		HashMap<String, HotfixInfoElement> hotfixCollection = findAvailableHotfixPackages(hotfixInfos, productCollection);
		HotfixInfoElement[] hotfixInfosForRemove = generateHotfixInfosForRemove(hotfixInfos, productCollection,hotfixCollection);
		for (HotfixInfoElement hotfixInfo : hotfixInfosForRemove) {
			remoteDocument.removeHotfixInfo(hotfixInfo);
		}
	}

	private static HotfixInfoElement[] generateHotfixInfosForRemove(HotfixInfoElement[] hotfixInfos,	HashMap<String, HotfixInfoElement> productCollection,
			HashMap<String, HotfixInfoElement> hotfixCollection) {
		// chceme odezkrtnout vsechny nekde nalezene
		HashSet<HotfixInfoElement> hotfixInfoSet = new HashSet<>(Arrays.asList(hotfixInfos));//ukazuji na stejna pole
		for (HotfixInfoElement hotfixInfo : productCollection.values()) {
			hotfixInfoSet.remove(hotfixInfo);
		}
		for (HotfixInfoElement hotfixInfo : hotfixCollection.values()) {
			hotfixInfoSet.remove(hotfixInfo);
		}
		HotfixInfoElement[] result = hotfixInfoSet.toArray(new HotfixInfoElement[hotfixInfoSet.size()]);
		return result;
	}

	private static HashMap<String, HotfixInfoElement> findAvailableHotfixPackages(HotfixInfoElement[] hotfixInfos, HashMap<String, HotfixInfoElement> productCollection) {
		HashMap<String, HotfixInfoElement> hotfixCollection = new HashMap<>();
		for (HotfixInfoElement hotfixInfo : hotfixInfos) {
			// Full installs are handled by findAvailableInstallPackages, so only hotfixes are
			// considered here.
			if (!hotfixInfo.isFullInstall()) {
				String minProductDate = hotfixInfo.getMinProductDate();
				// With no kept full install for this product code, the comparison is against the
				// empty string, so any non-empty minimum date passes.
				String productDate = "";
				String productCode = hotfixInfo.getProductCode();
				if (productCollection.containsKey(productCode)) {
					HotfixInfoElement productHotfixInfo = productCollection.get(productCode);
					productDate = productHotfixInfo.getLastSaveDateString();
				}
				// A hotfix survives only if it needs a product newer than the kept install
				// package: with kept package date D, a hotfix whose minimum date is at or below D
				// is dropped.
				if (minProductDate.compareTo(productDate) > 0) {
					String hotfixName = hotfixInfo.getHotfixName();
					// The key joins code and name with no separator.
					String hotfixKey = productCode + hotfixName;
					if (hotfixCollection.containsKey(hotfixKey)) {
						HotfixInfoElement oldHotfixInfo = hotfixCollection.get(hotfixKey);
						String oldLastSaveDateString = oldHotfixInfo.getLastSaveDateString();
						String lastSaveDateString = hotfixInfo.getLastSaveDateString();
						// Of two hotfixes with the same key, the later last-save date wins; equal
						// dates keep the first one seen.
						if (oldLastSaveDateString.compareTo(lastSaveDateString) < 0) {
							hotfixCollection.replace(hotfixKey, hotfixInfo);
						}
					}
					else {
						hotfixCollection.put(hotfixKey, hotfixInfo);
					}
				}
			}
		}
		return hotfixCollection;
	}

	private static HashMap<String, HotfixInfoElement> findAvailableInstallPackages(HotfixInfoElement[] hotfixInfos, DeployWrapper.DeployedProduct[] deployedProducts) {
		Map<String, DeployWrapper.DeployedProduct> deployedProductsByProductCode = generateDeployedProductsByProductCode(deployedProducts);
		HashMap<String, HotfixInfoElement> productCollection = new HashMap<>();
		for (HotfixInfoElement hotfixInfo : hotfixInfos) {
			String productCode = hotfixInfo.getProductCode();
			if (hotfixInfo.isFullInstall()) {
				// A product absent from deploy.xml gets the empty string, so any full install with
				// a non-empty date counts as newer.
				String deployLastSaveDateString = getLastSaveDateStringOfDeployedProduct(deployedProductsByProductCode, productCode);
				String lastSaveDateString = hotfixInfo.getLastSaveDateString();
				// Entries with no last-save date are skipped; otherwise the package must be
				// strictly newer than the deployed build, e.g. deployed D1 and package D2 with D1
				// < D2 is kept.
				if (lastSaveDateString!=null && deployLastSaveDateString.compareTo(lastSaveDateString)<0) {
					if (productCollection.containsKey(productCode)) {
						HotfixInfoElement oldHotfixInfo = productCollection.get(productCode);
						String oldLastSaveDateString = oldHotfixInfo.getLastSaveDateString();
						// Ties keep the earlier entry in the array.
						if (oldLastSaveDateString.compareTo(lastSaveDateString) < 0) {
							productCollection.replace(productCode, hotfixInfo);
						}
					}
					else {
						productCollection.put(productCode, hotfixInfo);
					}
				}
			}
		}
		return productCollection;
	}

	private static String getLastSaveDateStringOfDeployedProduct(Map<String, DeployWrapper.DeployedProduct> deployedProductsByProductCode, String productCode) {
		String deployLastSaveDateString = "";
		if (deployedProductsByProductCode.containsKey(productCode)) {
			DeployWrapper.DeployedProduct productEntry = deployedProductsByProductCode.get(productCode);
			deployLastSaveDateString = productEntry.getLastSaveDate();
		}
		return deployLastSaveDateString;
	}

	private static Map<String, DeployWrapper.DeployedProduct> generateDeployedProductsByProductCode(DeployWrapper.DeployedProduct[] deployedProducts) {
		Map<String, DeployWrapper.DeployedProduct> deployedProductsByProductCode = new HashMap<>();
		for (DeployWrapper.DeployedProduct installedProduct : deployedProducts) {
			// If two deployed products share a code, the later one in the array wins.
			deployedProductsByProductCode.put(installedProduct.getProductCode(), installedProduct);
		}
		return deployedProductsByProductCode;
	}

	@Override
	public void schrink(IHotfixInfoDocument remoteDocument) throws XPathExpressionException, ParserConfigurationException, SAXException, IOException {
		DeployWrapper.DeployedProduct[] deployedServerComponents;
		// A missing deploy.xml counts as nothing deployed, so the newest full install of every
		// product is kept.
		if (cgmserverDeploy.exists()) {
			DeployWrapper deploy=new DeployWrapper(cgmserverDeploy);
			deployedServerComponents=deploy.getInstalledProducts();
		}
		else {
			deployedServerComponents=new DeployWrapper.DeployedProduct[0];
		}
		performSchrink(remoteDocument, deployedServerComponents);
	}

}
