/*
 * Holds the Triple DES state that is built from the JSON handed over at launch, and encrypts and
 * decrypts with DESede in CBC mode with PKCS5 padding. setJsonData reads publicKey and an
 * encrypted JSONDATA field, and parseJsonData decrypts that field with the public key. It then
 * fills AcerPlatform's token fields, TIMEOUT and s_key. encrypt and the two decrypt methods use
 * s_key, so before that step completes they fail and return null.
 */
package com.norbelor.ase;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.iharder.Base64;
import org.json.JSONObject;

public class TripleDesHelper {

	/**
	 * DESedeKeySpec uses its first 24 bytes and throws if it has fewer or is null; the surrounding
	 * catch turns that into a null result.
	 */
	private static byte[] s_key;
	
	/**
	 * Eight bytes, the DES block size, and the same IV is used by every call.
	 */
	private static byte[] s_iv = "12345678".getBytes();

	private static byte[] public_key;
	
	/**
	 * Limit in seconds used by AppTimeSettings.isTimeout, 3 hours (10800) unless the payload sets
	 * it.
	 */
	public static long TIMEOUT = 60 * 60 * 3;
	
	
	/**
	 * A JSON error or a missing field leaves the encrypted data empty, so parsing is skipped;
	 * publicKey may still have been stored.
	 */
	public static void setJsonData(String json_data)
	{
		String public_key_enc_data = "";
		try{
			
			
			JSONObject jobj = new JSONObject(json_data);
			public_key = jobj.getString("publicKey").getBytes();
			public_key_enc_data = jobj.getString("JSONDATA");
		}catch(Exception ex){
		}

		
		if(!public_key_enc_data.equals(""))
			parseJsonData(public_key_enc_data);
	}
	
	// Decrypts the payload with the public key and reads the session settings from it.
	private static void parseJsonData(String json_data)
	{
		String jianguan = json_data;
		String json_param_dec = decryptJson(jianguan);
		// decryptJson returns "" on any failure, so an undecryptable payload changes nothing.
		if(!json_param_dec.equals(""))
		{
			try{
				JSONObject jobj = new JSONObject(json_param_dec);
				AcerPlatform.ID = jobj.getString("id");
				String timeout = jobj.getString("timeout");
				try{
					// A non-numeric value such as "3h" throws and falls back to 10800.
					TIMEOUT = Long.parseLong(timeout);
				}catch(Exception e){
					TIMEOUT = 3 * 60 * 60;
				}
				AcerPlatform.ISAITOKEN = jobj.getString("ISAIToken");
				AcerPlatform.GOOGLETOKEN = jobj.getString("GoogleToken");
				// Read last, so any missing field above leaves the key unset and encrypt/decrypt
				// unusable.
				s_key = jobj.getString("EncryptKey").getBytes();
				
			}catch(Exception e){}
		}
	}	
	
	/**
	 * Unlike decrypt, this returns "" rather than null on failure, which parseJsonData relies on
	 * for its empty check.
	 */
	private static String decryptJson(String inStr){
		  String _code = "";
	    try{         
	         Cipher _cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
	         
	         SecretKeyFactory _skf = SecretKeyFactory.getInstance("DESede");
	         SecretKey _sk = _skf.generateSecret(new DESedeKeySpec(public_key));

	         IvParameterSpec _ips = new IvParameterSpec(s_iv);
	         
	         _cipher.init(Cipher.DECRYPT_MODE, _sk, _ips);     
	         
	         byte[] _data= Base64.decode(inStr);
	         
	         _code = new String(_cipher.doFinal(_data), "UTF-8");
	   }catch (Exception _e){         
	         _e.printStackTrace();
	   }
	   return _code;
	}
	
	/**
	 * Returns Base64 text, or null if the key is unset or encryption fails.
	 */
	public static String encrypt(String inStr){
		  String _code = null;
	    try{         
	         Cipher _cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");         
	         SecretKeyFactory _skf = SecretKeyFactory.getInstance("DESede");
	         SecretKey _sk = _skf.generateSecret(new DESedeKeySpec(s_key));
	         IvParameterSpec _ips = new IvParameterSpec(s_iv);
	         
	         _cipher.init(Cipher.ENCRYPT_MODE, _sk, _ips);      
	         
	         byte[] _b = _cipher.doFinal(inStr.getBytes("UTF-8"));

	         _code = Base64.encodeBytes(_b);
	         
	         // Removes spaces from the encoded text.
	         _code = _code.replaceAll(" ", "");
	         _code = _code.replaceAll(" ", "");
	   }catch (Exception _e){         
	         _e.printStackTrace();
	   }
	    return _code;
	}
	
	
	
	
	/**
	 * Input must be Base64 of data encrypted with the same s_key and IV; any failure returns null.
	 */
	public static  String decrypt(String inStr){
		  String _code = null;
	    try{         
	         Cipher _cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");         
	         SecretKeyFactory _skf = SecretKeyFactory.getInstance("DESede");
	         SecretKey _sk = _skf.generateSecret(new DESedeKeySpec(s_key));

	         IvParameterSpec _ips = new IvParameterSpec(s_iv);
	         
	         _cipher.init(Cipher.DECRYPT_MODE, _sk, _ips);     
	         
	         byte[] _data= Base64.decode(inStr);
	         
	         _code = new String(_cipher.doFinal(_data), "UTF-8");
	   }catch (Exception _e){         
	         _e.printStackTrace();
	   }
	   return _code;
	}
	
	
	/**
	 * Raw-bytes variant without Base64; it returns null on failure.
	 */
	public static  byte[] decrypt(byte[] inBuff){
	    try{         
	    	Cipher _cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding"); 
	        
	         SecretKeyFactory _skf = SecretKeyFactory.getInstance("DESede");	         
	         SecretKey _sk = _skf.generateSecret(new DESedeKeySpec(s_key));	         
	        
	         IvParameterSpec _ips = new IvParameterSpec(s_iv);
	         
	         _cipher.init(Cipher.DECRYPT_MODE, _sk, _ips); 
	         
	         return _cipher.doFinal(inBuff);
	   }catch (Exception _e){         
	         _e.printStackTrace();
	   } 
		return null;	  
	}

}
