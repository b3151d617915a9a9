/*
 * Converts bytes to and from Base64 text. encode and decode hand the work to android.util.Base64
 * with DEFAULT flags. encodeWithAlphabet and decodeWithAlphabet do it by hand over a
 * caller-supplied 65-character alphabet whose last character marks padding. A matching encode and
 * decode pair must use the same alphabet and charset.
 */
package com.almetix.iapprevision_iwebrevision;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

class Base64Codec {
    /**
     * Index 64, the 65th character, is written for padding; the other 64 characters stand for the
     * digit values 0 to 63.
     */
    public static final String BASE64_ALPHABET ="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
    public static final String BASE64_ALPHABET_DEFAULT = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    public static String encode(byte[] src) {
		return Base64.encodeToString(src, Base64.DEFAULT);
    }

    public static String encodeLatin1(byte[] src) {
        return encodeWithAlphabet(src,"ISO8859-1",BASE64_ALPHABET);
    }

    /**
     * Each group of three input bytes becomes four 6-bit indices into the alphabet, and a short
     * last group is padded with index 64. For the bytes 0x4D 0x61 the indices are 19, 22, 4 and
     * 64, which the default alphabet turns into TWE=. Empty input gives an empty string, and an
     * unsupported charset gives null.
     */
    public static String encodeWithAlphabet(byte[] src,String charsetName,String alphabet){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if(alphabet==null || "".equalsIgnoreCase(alphabet)){
        	alphabet=BASE64_ALPHABET;
        }
        byte[] buf = new byte[4];
        try{
            int remain = 3;
            for(int i=0; i<src.length;){
                buf[0]= (byte)((src[i] & 0xfc)>>2);
                buf[1]= (byte)((src[i] & 0x03)<<4);
                i++;
                if(i<src.length){
                    buf[1] += (byte)((src[i] & 0xf0)>>4);
                    buf[2]= (byte)((src[i] & 0x0f)<<2);
                    i++;
                    if(i<src.length){
                        buf[2] += (byte)((src[i] & 0xc0)>>6);
                        buf[3]= (byte)(src[i] & 0x3f);
                        i++;
                    }else{
                        buf[3]= 64;
                    }
                }else{
                    buf[2] = 64;
                    buf[3] = 64;
                }
                for(int j=0; j<=remain; j++){
                	// Only the low byte of each alphabet character reaches the stream, and the
                	// bytes are then read back in charsetName. An alphabet shorter than 65
                	// characters makes charAt throw, and the characters written so far are
                	// returned.
                	bos.write(alphabet.charAt(buf[j]));
                }
            }
        }catch(StringIndexOutOfBoundsException e){
        }
        String result = null;
        if(bos!=null){
            try{
            	result = new String(bos.toByteArray(),charsetName);
            }catch(UnsupportedEncodingException e){
            	
            }
            try{
        	    bos.close();
            }catch(IOException e){
        	    
            }
        }
        return result;
    }

    public static byte[] decode(String src){
		return Base64.decode(src, Base64.DEFAULT);
    }
    
    /**
     * Reads four characters at a time, maps each to its alphabet index and rebuilds up to three
     * bytes. A character past the end counts as padding (64), and one not in the alphabet becomes
     * 65. TWE= gives indices 19, 22, 4 and 64, so the bytes 0x4D and 0x61; the padding in fourth
     * place stops the third byte.
     */
    public static byte[] decodeWithAlphabet(String src,String charsetName,String alphabet){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] result = null;
        byte[] buf = new byte[4];
        int index = 0;
        if(alphabet==null || "".equalsIgnoreCase(alphabet)){
        	alphabet=BASE64_ALPHABET;
        }
        try{
            int buf_index=0;
            byte[] b = null;
            try{
            	b = src.getBytes(charsetName);
            }catch(UnsupportedEncodingException e){
            	
            }
            for (int i = 0; i < b.length;) {
            	for(int j=0;j<=3;j++){
            		if (i>=b.length) {
            			buf[j]=(byte)64;
            		}else{
            			index=alphabet.indexOf(b[i]);
            			if(index<0){
            			    index = 65;
            			}
            			buf[j] = (byte)index;
            		}
            		i++;
            	}
            	bos.write((byte) (((buf[buf_index] & 0x3f) << 2)
            			+ ((buf[buf_index + 1] & 0x30) >> 4)));
                if(buf[buf_index + 2] != 64){
                	bos.write((byte) (((buf[buf_index + 1] & 0x0f) << 4)
            			+ ((buf[buf_index + 2] & 0x3c) >> 2)));
                	if (buf[buf_index + 3] != 64){
                		bos.write((byte) (((buf[buf_index + 2] & 0x03) << 6)
            				+ (buf[buf_index + 3] & 0x3f)));
                	}
                }
            }
        }catch(StringIndexOutOfBoundsException e){
        }
        if(bos!=null){
        	result=bos.toByteArray();
            try{
        	    bos.close();
            }catch(IOException e){
        	    
            }
        }
        return result;
    }

}
