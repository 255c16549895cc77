/*
 * Performs door-lock actions over HTTP by sending an RSA-encrypted PIN and timestamp to the
 * server's doorlock endpoint. setActionRest dispatches on the action's handler kind to
 * doorUnlockActionRest. That method builds the auth token through prepareAuth and encryptData,
 * posts it together with the object id, and maps the reply's status codes to an ActionResult. The
 * certificate argument is PEM public-key text, and encryptData strips its markers before parsing.
 */
package it.obderix.sealux.helpers.passy.services;

import android.util.Base64;

import it.obderix.sealux.helpers.passy.PassyManager.ActionResult;
import it.obderix.sealux.helpers.passy.constants.ActionTypes;
import it.obderix.sealux.protocol.SimpleHttpURLConnection;
import it.obderix.sealux.storage.PreferenceUtil;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoorLockService extends BaseService {
	private static Logger Log = LoggerFactory.getLogger(DoorLockService.class.getSimpleName());
	
	private static void DEBUG(String log){
		Log.debug(log);
	}
	private static void ERROR(String log){
		Log.error(log);
	}
	private static void ERROR(String log, Throwable e){
		Log.error(log, e);
	}
	

	/**
	 * Class constructor
	 * @param oid object ID of the door lock
	 */
	public DoorLockService(long oid){
		super(oid);
	}
	
	/**
	 * Static entry point that needs no instance, since the oid is passed in, and every handler
	 * kind other than DoorUnlock yields UNAVAILABLE.
	 */
	public static ActionResult setActionRest(ActionTypes type, JSONObject payload, String certificate, long oid) throws Exception {
		ActionResult ret = ActionResult.UNAVAILABLE;
		
		switch (type.getStubType()) {
			case DoorUnlock:
				ret = doorUnlockActionRest(type, payload, certificate, oid);
				break;
			default:
				break;
		
		}
		return ret;
	}
	
	private static ActionResult doorUnlockActionRest(ActionTypes type, JSONObject payload, String certificate, long oid) throws Exception {
		// A payload without "pin" falls back to the default given here.
		final String pin = payload.optString("pin", "1111");
		final String auth = prepareAuth(pin, certificate);
		
		JSONObject object = new JSONObject();
		// The request body has the form {"auth": encrypted token, "oid": object id}.
		object.put("auth", auth);
		object.put("oid", oid);
		
		switch (type) {
			case DOOR_LOCK_UNLOCK:
				try {
					final String url = String.format("http://%s:9998/nxw/api/pas/access/v1/doorlock", PreferenceUtil.getServerAddress());
					String result = SimpleHttpURLConnection.sendPost(url, object);
					JSONObject response = new JSONObject(result);
					JSONObject status = response.getJSONObject("status");
					// Mapping: a missing or NO_ERROR nxw_code gives SUCCESS. GENERIC_ERROR defers
					// to ext_status.code, where PASSY_OK gives SUCCESS, PASSY_UNLOCK_STILL_EARLY
					// gives UNLOCK_STILL_EARLY and any other code gives FAIL. Any other nxw_code
					// gives FAIL.
					if(status != null)
					{
						String nxw_status = status.optString("nxw_code", "NO_ERROR");
						if(nxw_status.equals("NO_ERROR"))
							return ActionResult.SUCCESS;
						
						if(nxw_status.equals("GENERIC_ERROR"))
						{
							ERROR("Error on unlock: " + status.toString());
							String ext_code = response.getJSONObject("ext_status").optString("code", "");
							if(ext_code.equals("PASSY_OK"))
								return ActionResult.SUCCESS;
							
							if(ext_code.equals("PASSY_UNLOCK_STILL_EARLY"))
							{
								ERROR("Error on unlock: " + status);
								return ActionResult.UNLOCK_STILL_EARLY;
							}
								
							
							ERROR("Error on unlock: " + status);
							return ActionResult.FAIL;
						}
						
						return ActionResult.FAIL;
					}
					ERROR("Error on unlock: " + status);
					return ActionResult.FAIL;
				}
				catch(Throwable e){
					// Network, parse and missing-field errors end up as UNAVAILABLE rather than
					// FAIL, for example a GENERIC_ERROR reply that has no ext_status object.
					ERROR("Cannot unlock ", e);
				}
				break;
			default:
				return ActionResult.UNAVAILABLE;
		}
		return ActionResult.UNAVAILABLE;
	}

	private static String prepareAuth(String pin, String certificate)
	{
		// The timestamp is in whole seconds, so with PIN 1234 and currentTimeMillis 12345678 the
		// plaintext is "1234\n12345".
		long timestamp = System.currentTimeMillis()/1000;
		String data = String.format("%s\n%d", pin, timestamp);
		return encryptData(data, certificate);
	}

	private static String encryptData(String data, String certificate)
	{
		try {
			// Removing the PEM header, footer and newlines leaves only the Base64 body of the
			// X.509 SubjectPublicKeyInfo that X509EncodedKeySpec expects.
			String pub = certificate.replace("-----BEGIN PUBLIC KEY-----", "");
			pub = pub.replace("-----END PUBLIC KEY-----", "");
			pub = pub.replaceAll("\n", "");
			DEBUG(pub);
			
			byte[] pubEncBytes = Base64.decode(pub, Base64.DEFAULT);
			
			KeyFactory factory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec spec = new X509EncodedKeySpec(pubEncBytes);
			RSAPublicKey pubKey = (RSAPublicKey) factory.generatePublic(spec);
			
			// PKCS#1 v1.5 padding caps the plaintext at the key length in bytes minus 11, and
			// getBytes uses the platform default charset.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			byte[] encrypted = cipher.doFinal(data.getBytes());
			// Android's Base64.DEFAULT output includes line breaks.
			return Base64.encodeToString(encrypted, Base64.DEFAULT);
		} catch (Exception e) {
			// Any failure here returns null, which prepareAuth passes back as the auth value.
			ERROR("encryptData exception", e);
			return null;
		} 
	}
	
}
