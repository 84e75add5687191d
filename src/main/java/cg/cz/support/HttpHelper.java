package cg.cz.support;

import java.nio.charset.StandardCharsets;

import javax.xml.bind.DatatypeConverter;

public class HttpHelper {

	public static String extractUserNameFromAuthorizationHeader(String authorization) {
		String result=null;
		String[] authorizationPieces=authorization.split(" ");
		//"Basic" " " "some_special_grufle_string"
		if (authorizationPieces.length>1) {
			byte[] xxx = DatatypeConverter.parseBase64Binary(authorizationPieces[1]);
			String xxxText=new String(xxx, StandardCharsets.US_ASCII);
			String[] stringPieces=xxxText.split(":");
			if (stringPieces.length>0) {
				result=stringPieces[0];
			}
		}
		return result;
	}
}
