/*
 * Turns a byte string into letter pairs and back using a 16-byte key. A random seed and then each
 * XOR result are written as a capital letter for the high nibble and a small letter for the low
 * one, and each result keys the next byte, so decoding must replay the bytes in order.
 */
package com.velleno.pushcore.pushcore;

import java.util.Arrays;
import java.util.Random;

public class WiPN_StringEncDec {
	public WiPN_StringEncDec(){		
	}
	
	public int iPN_StringEnc(byte[] byteKey, byte[] bytePlainSrc, byte[] byteDecDst, int nDstLen){
		int i, a, b, c;
		int byteKeyInt[] = new int[17];
		String strSrc = new String(bytePlainSrc);

		// Needs two letters per byte plus two seed letters and one more, e.g. 5 bytes need 13.
		if (nDstLen < ((bytePlainSrc.length<<1) + 3)) return -1;

		for (i=0; i<16; i++){
			byteKeyInt[i] = byteKey[i];
		}
		
		//播个随机种子码
		Random rm = new Random();
        rm.setSeed(System.currentTimeMillis());
		int nKeyIndicator = (rm.nextInt() & 0x7fffffff) % 256;

		Arrays.fill(byteDecDst, (byte) 0);

		//写入种子码
		byteDecDst[0] = (byte)(((nKeyIndicator&0xf0)>>4)+'A');
		byteDecDst[1] = (byte)((nKeyIndicator&0xf)+'a');
		
		for(i=0; i<bytePlainSrc.length; i++){
			a = i;

			//求得字节键值b
			b = (nKeyIndicator%23)*nKeyIndicator + a;
			// Key byte index: seed 60 gives (60%23)*60+0 = 840, and 840%16 = 8.
			b = byteKeyInt[b%16];

			//异或键码 常规加密
			c = (nKeyIndicator^b)^bytePlainSrc[a];				
			
			//16进制化const0xff
			byteDecDst[2+(i<<1)] = (byte)(((c&0xf0)>>4)+'A');
			byteDecDst[2+(i<<1)+1] = (byte)((c&0xf)+'a');

			nKeyIndicator = c;
		}

		String strDst = new String(byteDecDst);
		return 0;
	}
	
	public int iPN_StringDnc(byte[] byteKey, byte[] byteEncSrc, byte[] byteDecDst, int nDstLen){
		int nEncSrcLen ;
		int i, a = 0;
		int nKeyIndicator = 0, b = 0, c = 0;
		int byteKeyInt[] = new int[17];
		String strSrc = new String(byteEncSrc);
		
		for (nEncSrcLen=0; nEncSrcLen<byteEncSrc.length; nEncSrcLen++){
			if (byteEncSrc[nEncSrcLen] == 0) break;
		}
		
		// Length runs to the first zero byte or the array end; it must be even, and the
		// destination must hold half of it.
		if ((nDstLen < (nEncSrcLen>>1)) || ((nEncSrcLen&0x1) == 1)) return -1;
		
		for (i=0; i<16; i++){
			byteKeyInt[i] = byteKey[i];
		}

		Arrays.fill(byteDecDst, (byte) 0);
		
		nKeyIndicator = ((byteEncSrc[0]-'A')<<4) + (byteEncSrc[1]-'a');

		for(i=0; i<=(nEncSrcLen>>1)-2; i++){
			a = i;
			//求得字节键值b
			b = (nKeyIndicator%23)*nKeyIndicator + a;
			b = byteKeyInt[b%16];
			
			//异或键码 常规加密
			c = ((byteEncSrc[(i<<1)+2]-'A')<<4) + (byteEncSrc[(i<<1)+3]-'a');
			byteDecDst[i] = (byte)((nKeyIndicator^b)^c);
			// Bytes at or above 0x80 are negative here, so they fail too; bytes decoded before the
			// failing one stay written.
			if(byteDecDst[i] > 127 || byteDecDst[i] < 32){//避免处理非可视ascii码情况
				return -1;
			}

			nKeyIndicator = c;
		}

		String strDst = new String(byteDecDst);
		return 0;
	}
}
