/*
 * Reads a possibly localized string property of any object by calling its getter through
 * reflection. It tries a language-suffixed getter first and falls back to the plain getter.
 */
package com.bravovio.wm.client.util;

import com.bravovio.wm.client.GlobalValues;

public class ReflectUtil {

	/**
	 * `getDeclaredMethod` only finds getters declared on the object's own runtime class, not
	 * inherited ones. Order tried: "getXEn", then "getXEng" if that getter is missing or fails,
	 * then "getX". A blank localized value also falls back to "getX". If every attempt fails, the
	 * exception message is returned instead of being thrown.
	 */
	public static String ReflectToGetValue(Object obj,String valueStr){
		Class c = obj.getClass();
		try{
			//先查询当前语言下的value
			String result = c.getDeclaredMethod(getMethodName(valueStr,true,false)).invoke(obj).toString();
			if(result != null && result.trim().length() > 0){
				return result;
			}else {
				//如果当前语言下没有值，返回中文
				return  c.getDeclaredMethod(getMethodName(valueStr,false,false)).invoke(obj).toString();
			}
		}catch(Exception e){
				try{
					//先查询当前语言下的value,英文地址
					String result = c.getDeclaredMethod(getMethodName(valueStr,true,true)).invoke(obj).toString();
					if(result != null && result.trim().length() > 0){
						return result;
					}else {
						//如果当前语言下没有值，返回中文
						return  c.getDeclaredMethod(getMethodName(valueStr,false,false)).invoke(obj).toString();
					}
				}catch(Exception ee){
					try{
						return  c.getDeclaredMethod(getMethodName(valueStr,false,false)).invoke(obj).toString();
					}catch(Exception eee){
						return eee.getMessage();
					}
				}
		}
	}
	
	/**
	 * With `langType` other than 2, or with `needAppendLangValue` false, the result is the plain
	 * getter name. Example with "name": "getNameEn", "getNameEng" or "getName".
	 */
	private static String getMethodName(String fildeName,boolean needAppendLangValue,boolean isAddressEng){  
        if(needAppendLangValue) {
        	if(GlobalValues.instans.langType == 2) { //English
	        	if(isAddressEng) {
	        		return "get"+initcap(fildeName) + "Eng";
	        	}else {
	        		return "get"+initcap(fildeName) + "En";
	        	}
        	}else {
        		return "get"+initcap(fildeName);
        	} 
        }else {  
        	return "get"+initcap(fildeName);
        }
	}  
	
	/**
	 * Only an ASCII a–z first letter is uppercased, by subtracting 32 ("name" becomes "Name"); any
	 * other first character is kept as is.
	 */
	private static String initcap(String fieldName){
		char[] ch = fieldName.toCharArray();
		if(ch[0] >='a' && ch[0] <= 'z'){
			ch[0] = (char)(ch[0]-32);
		}
		return new String(ch);
	}

}
