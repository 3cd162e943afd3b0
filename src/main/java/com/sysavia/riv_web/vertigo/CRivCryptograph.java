package com.sysavia.riv_web.vertigo;

/**
 *  CRivCryptograph
 *
 *  Simple string scrambling and one-way
 *  crypt helpers.
 *
 */
	 
public class CRivCryptograph
{
    /*
     *  Class properties
     */

	 private static String
	 	BANNER = "YOUR_CRYPT_BANNER_KEY";
	 
	 private static int
	    SUBSTRATE[] = { 1,6,1,4,9,8 };
	 private static int
	 	ENIGMA_SIZE = 1;

    /*
     *
     *  Public API methods
     *
     */
	 
    /**
     *  Default constructor
     */       
	private CRivCryptograph()
	{
	}
	
	/*
	 *
	 *  Internal methods (non API)
	 *
	 */
	
	private static String rcCryptNet(String p_String)
	{	
		byte[] 
		   crypted = p_String.getBytes();
		int 
		    len = p_String.length(), i, j, tmpi;
		
		// Get ready
		//
		byte
		    tmpb, 
		    banner[] = BANNER.getBytes();
				    
		// XOR each byte with the banner bytes
		// picked out by the substrate
		//
		for (i = 0; i < len; i++)
		{
			for (j = 0; j < ENIGMA_SIZE; j++)
			{
				crypted[i] ^= banner[SUBSTRATE[j]];				
			}
		}
		
		// Swap each byte with the one at the
		// substrate position
		//
		for (i = 0; i < len; i++)
		{
			tmpi = SUBSTRATE[i % ENIGMA_SIZE] % len;			
			tmpb = crypted[i];
			crypted[i] = crypted[tmpi];			
			crypted[tmpi] = tmpb;			
		}
		return new String(crypted);		
	}
	
	/*
	 *
	 *  API
	 *
	 */
	
    /**
     * Simple one-way crypt function
     *
     * @param p_String The string object to crypt
     */
	public static String rcCryptOneWay( String p_String )
	{
		byte[]
		   crypted = p_String.getBytes(); 
		int 
		    len = p_String.length(), i;
				    
		byte
		     banner[] = BANNER.getBytes();
		
		// Go through the passed string, and fold it
		// into the first eight bytes
		//
		if (len > 8)
		{
			for (i = 0; i < len; i++)
				crypted[i % 8] ^= crypted[i];
		}
				
		// Salt is two banner characters picked by the
		// substrate; the third character stays NUL
		//
		for (i = 0; i < 1; i++)
		{
			char[]
			    cipher = new char[3];
			cipher[0] = BANNER.charAt(SUBSTRATE[i]);
			cipher[1] = BANNER.charAt(SUBSTRATE[++i]);
			String
			   tmpS = CRivCrypt.rcCrypt( new String(cipher), new String(crypted));
			crypted = tmpS.getBytes();
		}
		                
		return new String(crypted);		
	}
}
