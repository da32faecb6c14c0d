/*
 * Returns a random string of the requested length built from digits and ASCII letters; a zero or
 * negative length yields an empty string.
 */
package com.dorvozo.zhongchou28.util;

import java.util.Random;

public class RandomUtil {
	public static Random random = new Random();
	
	public RandomUtil() {
		
	}
	
	public static String getRandom(int length){
		StringBuilder ret = new StringBuilder();
		int n = 0;
		for(int i=0;i<length;i++){
			// Half the time a digit, otherwise an uppercase or lowercase letter with equal odds.
			if(random.nextInt(2)%2==0){
				n =(random.nextInt(2)%2==0) ? 65 : 97;
				ret.append((char)(n+random.nextInt(26)));
			}else{
				ret.append(Integer.toString(random.nextInt(10)));
			}
		}
		return ret.toString();
	}

}
