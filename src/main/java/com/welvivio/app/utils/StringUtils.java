/*
 * Null-tolerant string helpers: emptiness tests, parsing with fallback defaults, and a
 * percent-encoder that escapes only non-ASCII characters for a browser URL.
 */
package com.welvivio.app.utils;

public class StringUtils {
    

	/**
	 * Maps a nibble value from 0 to 15 to its uppercase hex digit.
	 */
	private final static String HEX_STRING = "0123456789ABCDEF";
    
    public static boolean isEmpty(String input) {
        // Only null and the zero-length string count as empty, so " " is not empty.
        return input == null || "".equals(input);
    }

    public static boolean isNotEmpty(String input) {
        return !isEmpty(input);
    }

    /**
     * Null, empty or unparsable input returns defValue; "12" gives 12, while "12a", or a number
     * beyond int range, prints the exception and gives defValue.
     */
    public static int toInt(String str, int defValue) {
        int result = defValue;
        if (str != null && !"".equals(str)) {
            try{
                result = Integer.parseInt(str);
            }catch(NumberFormatException e){
                e.printStackTrace();
                result = defValue;
            }
        }
        return result;
    }
    /**
     * Boolean.parseBoolean does not throw, so any non-empty string other than "true" (in any case)
     * gives false, not defValue.
     */
    public static boolean toBoolean(String b,boolean defValue) {
        boolean result = defValue;
        if (b != null && !"".equals(b)) {
            try{
                result = Boolean.parseBoolean(b);
            }catch(Exception e){
                e.printStackTrace();
                result = defValue;
            }
        }
        return result;
    }
    
	/**
	 * A null word throws NullPointerException. The byte count equals the char count only when
	 * every char encodes to one byte in the default charset (UTF-8 on Android), and then word is
	 * returned unchanged. Otherwise ASCII chars, spaces included, pass through, and each run of
	 * other chars becomes %XX per byte; "a中b" gives "a%E4%B8%ADb".
	 */
	public static String toBrowserCode(String word){
    	byte[] bytes=word.getBytes();
    	//是否包含多字节字符
    	boolean hasMultiByteChars = bytes.length!=word.length();
        if(hasMultiByteChars){ //双字节utf-8，转换成url码后在交给浏览器解释
        	StringBuilder browserUrl=new StringBuilder();
        	//临时存储双字节字符串，直到碰到单字节再将此缓存中内容解码
        	String tempStr="";
        	for(int i=0;i<word.length();i++){
        		char currentChar=word.charAt(i);
        		if(currentChar < 128 ){ //单字节字符
        			//检查下有无需要解码的字符串
        			if(tempStr.length()>0){
        				byte[] cBytes=tempStr.getBytes();
        				for(int j=0;j<cBytes.length;j++) {
        					browserUrl.append('%');
        					// Masking before shifting keeps negative bytes from sign-extending;
        					// byte 0xE4 gives 'E' and then '4'.
        					browserUrl.append(HEX_STRING.charAt((cBytes[j] & 0xF0) >> 4));
        					browserUrl.append(HEX_STRING.charAt((cBytes[j] & 0xF) >> 0));
        				}
        				tempStr="";
        			}
        			browserUrl.append(currentChar);
        		}else{
        			// Buffering the whole run keeps a surrogate pair together, so it encodes as a
        			// single four-byte sequence.
        			tempStr+=currentChar;
        		}
        	}
        	//末尾剩余的双字节字符同样需要编码
        	if(tempStr.length()>0){
        		byte[] cBytes=tempStr.getBytes();
        		for(int j=0;j<cBytes.length;j++) {
        			browserUrl.append('%');
        			browserUrl.append(HEX_STRING.charAt((cBytes[j] & 0xF0) >> 4));
        			browserUrl.append(HEX_STRING.charAt((cBytes[j] & 0xF) >> 0));
        		}
        	}
        	word=browserUrl.toString();
        }
        return word;
    }
}
