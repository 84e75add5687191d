/*
 * Pulls the user name out of an HTTP Basic authorization header: the second space-separated token
 * is base64-decoded as ASCII, and the text before the first colon is returned.
 */
package cg.cz.support;

import java.nio.charset.StandardCharsets;

import javax.xml.bind.DatatypeConverter;

public class HttpHelper {

	public static String extractUserNameFromAuthorizationHeader(String authorization) {
		String result=null;
		// The header must be non-null; a header with no space yields null.
		String[] authorizationPieces=authorization.split(" ");
		//"Basic" " " base64("user:password")
		if (authorizationPieces.length>1) {
			byte[] credentialBytes = DatatypeConverter.parseBase64Binary(authorizationPieces[1]);
			String credentials=new String(credentialBytes, StandardCharsets.US_ASCII);
			String[] stringPieces=credentials.split(":");
			if (stringPieces.length>0) {
				result=stringPieces[0];
			}
		}
		return result;
	}
}
